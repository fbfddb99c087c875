/* Stand-in for Baidu's OCR SDK (served by no registry): one recognised line. */
package com.baidu.ocr.sdk.model;

public class WordSimple {

    private final String words;

    public WordSimple(String words) {
        this.words = words;
    }

    public String getWords() {
        return words;
    }
}
