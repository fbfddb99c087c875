/*
 * Note kinds with the integer stored for each; valueOf(int) maps back and turns any unknown
 * number, such as 5, into TEXT.
 */
package com.quavovik.notepad.entity;

public enum BookType {

    TEXT(0),
    PHOTO(1),
    AUDIO(2);

    private final int value;

    BookType(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static BookType valueOf(int value) {
        switch (value) {
            case 0:
                return TEXT;
            case 1:
                return PHOTO;
            case 2:
                return AUDIO;
            default:
                return TEXT;
        }
    }
}
