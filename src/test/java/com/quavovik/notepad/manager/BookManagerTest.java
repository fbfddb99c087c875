/*
 * Checks BookManager's text, photo and audio notes against its store, which setUp empties before
 * each test because the manager is a shared singleton. Tests save notes and read them back through
 * findAllBooks(), which the assertions expect newest first. id() reads BookInfo's private id by
 * reflection to show that id numbering restarts.
 */
package com.quavovik.notepad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavovik.notepad.entity.BookInfo;
import com.quavovik.notepad.entity.BookType;
import com.quavovik.notepad.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookManagerTest {

    private BookManager books;

    @Before
    public void setUp() {
        x.Ext.init(RuntimeEnvironment.getApplication());
        books = BookManager.getInstance();
        books.deleteAllBooks();
    }

    @Test
    public void textBookTitleFollowsTheSeparatorRule() {
        // The expected titles work out as follows. " Hello, world" gives Hello: the leading space
        // is dropped and the text is cut at the first comma. Fourteen letters are cut to eleven.
        // Text made only of separators gives an empty title, and empty text gives a fixed prefix
        // plus 12 digits.
        assertEquals("Hello", books.saveTextBook(" Hello, world").getTitle());
        assertEquals("abcdefghijk", books.saveTextBook("abcdefghijklmn").getTitle());
        assertEquals("", books.saveTextBook("，。 \n").getTitle());
        assertTrue(books.saveTextBook("").getTitle().matches("文本\\d{12}"));
        assertEquals(4, books.getBooksCount());
    }

    @Test
    public void photoAndAudioBooksNeedAPath() throws Exception {
        // An empty photo path and a null audio path save nothing.
        books.savePhotoBook("");
        books.saveAudioBook(null, "00:03");
        assertEquals(0, books.getBooksCount());

        File audio = new File(FileUtils.getPcmFileAbsolutePath("kept"));
        audio.createNewFile();
        books.saveAudioBook(audio.getPath(), "00:03");
        Thread.sleep(5);
        books.saveAudioBook(FileUtils.getPcmFileAbsolutePath("gone"), "00:04");
        Thread.sleep(5);
        books.savePhotoBook("/photo.jpg");

        // The expected order is the photo, then the audio whose file is missing, then the kept
        // audio. The missing-file note shows a fixed damaged-file text instead of its time.
        List<BookInfo> all = books.findAllBooks();
        assertEquals(BookType.PHOTO, all.get(0).getBookType());
        assertTrue(all.get(0).getTitle().startsWith("照片"));
        assertEquals("文件被损坏", all.get(1).getAudioTime());
        assertEquals("00:03", all.get(2).getAudioTime());
        assertTrue(all.get(2).getTitle().startsWith("录音"));
    }

    @Test
    public void updateDeleteAndDeleteAllResetIds() throws Exception {
        BookInfo first = books.saveTextBook("first");
        first.setMessage("changed");
        books.updateBook(first);
        assertEquals("changed", books.findAllBooks().get(0).getMessage());
        assertEquals(1, books.getBooksCount());

        books.deleteBook(books.findAllBooks().get(0));
        assertEquals(0, books.getBooksCount());

        File audio = new File(FileUtils.getPcmFileAbsolutePath("all"));
        audio.createNewFile();
        books.saveAudioBook(audio.getPath(), "00:01");
        BookInfo before = books.saveTextBook("x");
        // deleteAllBooks must also delete the audio file on disk and restart ids. The next note
        // then gets id 1, while the note saved before had a larger id.
        books.deleteAllBooks();
        assertFalse(audio.exists());
        assertEquals(0, books.getBooksCount());
        assertEquals(1, id(books.saveTextBook("y")));
        assertTrue(id(before) > 1);
    }

    private static int id(BookInfo info) throws Exception {
        Field id = BookInfo.class.getDeclaredField("id");
        id.setAccessible(true);
        return id.getInt(info);
    }
}
