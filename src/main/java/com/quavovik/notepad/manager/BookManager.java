/*
 * Stores notes of three kinds (text, photo, audio) as BookInfo rows in a local xUtils database
 * named "book", and offers create, update, delete and query operations through one lazily created
 * shared instance. The static block registers a converter for BookType before any database is
 * opened. Each database method catches and logs exceptions and returns 0, null, an empty list or
 * nothing instead of throwing. deleteAllBooks reuses findAllBooks and deleteBook before it drops
 * the table.
 */
package com.quavovik.notepad.manager;

import android.text.TextUtils;

import com.quavovik.notepad.entity.BookInfo;
import com.quavovik.notepad.entity.BookType;
import com.quavovik.notepad.entity.BookTypeConverter;
import com.quavovik.notepad.utils.FileUtils;
import com.quavovik.notepad.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.x;

/**
 * 数据操作类
 */
public final class BookManager {

    static {
        // Runs in the static initializer, so the converter is in place before the constructor
        // opens the database and any BookInfo row is read or written.
        ColumnConverterFactory.registerColumnConverter(BookType.class, new BookTypeConverter());
    }

    private final DbManager db;

    private BookManager() {
        DbManager.DaoConfig config = new DbManager.DaoConfig()
                .setDbName("book")
                .setDbVersion(2);
        db = x.getDb(config);
    }

    /**
     * volatile is needed for the double-checked locking below, so that another thread cannot see a
     * partly built manager.
     */
    private static volatile BookManager instance = null;

    public static BookManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating a manager.
        if (instance == null) {
            synchronized (BookManager.class) {
                if (instance == null) {
                    instance = new BookManager();
                }
            }
        }
        return instance;
    }

    /**
     * 书籍数量
     *
     * @return 书籍数量
     */
    public long getBooksCount() {
        try {
            return db.selector(BookInfo.class).count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the count query throws, so callers cannot tell a failure from an empty
        // table.
        return 0;
    }

    /**
     * 插入文本书
     *
     * @param message 书籍信息
     */
    public BookInfo saveTextBook(String message) {
        try {
            BookInfo info = new BookInfo(BookType.TEXT);
            info.setCreateTime(String.valueOf(System.currentTimeMillis()));
            info.setMessage(message);
            String title = "";
            if (TextUtils.isEmpty(message)) {
                // A null or empty message gets a time-stamped default title instead.
                title = "文本" + TimeUtils.getCurrentTimeMinute();
            } else {
                //暂时标题长度为11
                for (int i = 0; i < message.length(); i++) {
                    char temp = message.charAt(i);
                    //排除符号
                    if (temp == '\n' || temp == '\r' || temp == '。' || temp == ' ' || temp == ',' || temp == '，') {
                        // Leading separators are skipped, and the first separator after some text
                        // ends the title. For example, "\n Hello, world" gives "Hello", while a
                        // message made only of separators leaves the title empty.
                        if (!TextUtils.isEmpty(title)) {
                            break;
                        } else {
                            continue;
                        }
                    }
                    title = title + temp;
                    // This caps the title at 11 characters. For example, "abcdefghijklmnop"
                    // becomes "abcdefghijk".
                    if (title.length() >= 11) {
                        break;
                    }
                }
            }
            info.setTitle(title);
            // saveBindingId writes the row and sets the generated id on info, so the returned
            // object can later be passed to updateBook or deleteBook.
            db.saveBindingId(info);
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned only when saving failed.
        return null;
    }

    /**
     * 更新书籍
     */
    public void updateBook(BookInfo info) {
        try {
            db.saveOrUpdate(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入图片书
     *
     * @param filePath 全路径名称
     */
    public void savePhotoBook(String filePath) {
        // With no file path there is nothing to store, so no row is created.
        if (TextUtils.isEmpty(filePath)) return;
        try {
            BookInfo info = new BookInfo(BookType.PHOTO);
            info.setCreateTime(String.valueOf(System.currentTimeMillis()));
            info.setFilePath(filePath);
            info.setTitle("照片" + TimeUtils.getCurrentTimeMinute());
            db.saveBindingId(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入录音书
     *
     * @param filePath 全路径名称
     */
    public void saveAudioBook(String filePath, String audioTime) {
        if (TextUtils.isEmpty(filePath)) return;
        try {
            BookInfo info = new BookInfo(BookType.AUDIO);
            info.setCreateTime(String.valueOf(System.currentTimeMillis()));
            info.setFilePath(filePath);
            info.setAudioTime(audioTime);
            info.setTitle("录音" + TimeUtils.getCurrentTimeMinute());
            db.saveBindingId(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除书籍
     *
     * @param info 书籍
     */
    public void deleteBook(BookInfo info) {
        try {
            db.delete(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取所有书籍
     *
     * @return 所有书籍
     */
    public List<BookInfo> findAllBooks() {
        List<BookInfo> list = new ArrayList<>();
        try {
            // The true flag sorts by createTime in descending order, so the newest book comes
            // first.
            list = db.selector(BookInfo.class).orderBy("createTime", true).findAll();
            // findAll can yield null when there are no rows. It is replaced here so callers always
            // get a list.
            if (list == null) {
                list = new ArrayList<>();
            } else {
                for (BookInfo bookInfo : list) {
                    // This only changes the returned objects. The stored row keeps its audioTime
                    // unless the object is later passed to updateBook.
                    if (bookInfo.getBookType() == BookType.AUDIO && !FileUtils.fileIsExists(bookInfo.getFilePath())) {
                        bookInfo.setAudioTime("文件被损坏");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * 删除所有的书籍,重置ID
     */
    public void deleteAllBooks() {
        try {
            List<BookInfo> bookInfos = findAllBooks();
            for (BookInfo info : bookInfos) {
                //删除该书籍关联的文件
                try {
                    // The inner try means a failed file deletion still lets the row be deleted and
                    // the loop continue.
                    FileUtils.delFile(info.getFilePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deleteBook(info);
            }
            // Dropping the table, and not only deleting its rows, discards the id sequence, so ids
            // start over.
            db.dropTable(BookInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
