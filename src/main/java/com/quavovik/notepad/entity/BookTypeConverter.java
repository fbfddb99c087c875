/*
 * xUtils column converter that stores a BookType as an INTEGER column holding its value() and
 * reads it back through BookType.valueOf(int), so stored numbers outside 0 to 2 load as TEXT.
 */
package com.quavovik.notepad.entity;

import android.database.Cursor;

import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.sqlite.ColumnDbType;

public class BookTypeConverter implements ColumnConverter<BookType> {
    @Override
    public BookType getFieldValue(Cursor cursor, int index) {
        int dbValue = cursor.getInt(index);
        return   BookType.valueOf(dbValue);
    }

    @Override
    public Object fieldValue2DbValue(BookType fieldValue) {
        return  fieldValue.value();
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
