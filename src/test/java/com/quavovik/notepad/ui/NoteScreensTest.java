/*
 * Exercises the screens that list, show, edit, share and capture notes. Each test starts from an
 * empty store, saves notes directly through BookManager, then builds a screen, either plainly or
 * with open(), which passes the note as the serializable "info" extra. GraphicsMode NATIVE makes
 * Robolectric draw with real native graphics, so the picture made from a note's text has real
 * content. The helpers rename, grid and longPress drive the rename dialog, force a layout of the
 * grid and time a held touch.
 */
package com.quavovik.notepad.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovik.notepad.R;
import com.quavovik.notepad.TestServers;
import com.quavovik.notepad.entity.BookInfo;
import com.quavovik.notepad.entity.BookType;
import com.quavovik.notepad.manager.BookManager;
import com.quavovik.notepad.ui.activity.AllNoteActivity;
import com.quavovik.notepad.ui.activity.AudioPlayerActivity;
import com.quavovik.notepad.ui.activity.BooksActivity;
import com.quavovik.notepad.ui.activity.CameraPhotoActivity;
import com.quavovik.notepad.ui.activity.EditNoteActivity;
import com.quavovik.notepad.ui.activity.PreviewPhotoActivity;
import com.quavovik.notepad.ui.activity.ShowPhotoActivity;
import com.quavovik.notepad.ui.activity.SsqyCameraActivity;
import com.quavovik.notepad.utils.FileUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteScreensTest {

    @BeforeClass
    public static void servers() {
        TestServers.APP.getClass();
    }

    @Before
    public void setUp() {
        BookManager.getInstance().deleteAllBooks();
    }

    private static <T extends Activity> T open(Class<T> screen, BookInfo info) {
        // The screens receive the note under the extra key "info", the same key the list and grid
        // are checked to send.
        return Robolectric.buildActivity(screen, new Intent().putExtra("info", info)).setup().get();
    }

    private static BookInfo only() {
        // Tests that call this keep exactly one note in the store, so index 0 is that note.
        return BookManager.getInstance().findAllBooks().get(0);
    }

    /** Opens the rename dialog with the given button and answers it with the name. */
    private static void rename(Activity screen, int button, String name) {
        screen.findViewById(button).performClick();
        Dialog dialog = Screens.latestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText(name);
        dialog.findViewById(R.id.btnSure).performClick();
    }

    @Test
    public void theNoteListOpensEachTypeInItsScreen() throws Exception {
        BookManager.getInstance().saveTextBook("text note");
        // The pauses keep the three saves apart in time; both the list and the grid are expected
        // in reverse save order, audio at 0, photo at 1 and text at 2.
        Thread.sleep(5);
        BookManager.getInstance().savePhotoBook("/photo.jpg");
        Thread.sleep(5);
        BookManager.getInstance().saveAudioBook("/audio.pcm", "00:00:02");
        AllNoteActivity list = Robolectric.buildActivity(AllNoteActivity.class).setup().get();
        ListView notes = list.findViewById(R.id.noteLv);
        Class<?>[] screens = {AudioPlayerActivity.class, ShowPhotoActivity.class, EditNoteActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Clicks position i with id i and no row view, then checks which screen was started
            // and which note it was given.
            notes.performItemClick(null, i, i);
            Intent next = Screens.nextStarted(list);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Passes only if BookType declares its constants in save order, text, photo, audio:
            // values()[2 - i] walks them backwards, so i = 0 gives the third constant for the
            // audio note.
            assertEquals(BookType.values()[2 - i], ((BookInfo) next.getSerializableExtra("info")).getBookType());
        }
    }

    /** The all-notes grid, laid out so that its cells exist. */
    private static RecyclerView grid(BooksActivity books) {
        RecyclerView grid = books.findViewById(R.id.booksRv);
        // A measure and layout at 320 by 480 makes the grid create and bind its cells now, so
        // getChildAt returns them instead of null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 480);
        return grid;
    }

    @Test
    public void theBooksGridOpensEachNoteInItsScreenAndZoomsAPhoto() throws Exception {
        BookManager.getInstance().saveTextBook("text note");
        Thread.sleep(5);
        BookManager.getInstance().savePhotoBook("/photo.jpg");
        Thread.sleep(5);
        BookManager.getInstance().saveAudioBook("/audio.pcm", "00:00:02");
        BooksActivity books = Robolectric.buildActivity(BooksActivity.class).setup().get();
        RecyclerView grid = grid(books);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Cells follow the same order as the list: 0 is the audio note, 1 the photo, 2 the text.
        grid.getChildAt(0).performClick();
        assertEquals(AudioPlayerActivity.class.getName(), Screens.nextStarted(books).getComponent().getClassName());
        grid.getChildAt(2).performClick();
        Intent text = Screens.nextStarted(books);
        assertEquals(EditNoteActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("text note", ((BookInfo) text.getSerializableExtra("info")).getMessage());
        // A photo cell opens the zoom view inside the grid screen itself, so no other screen may
        // start.
        grid.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, books.findViewById(R.id.parent).getVisibility());
        assertNull(Screens.nextStarted(books));
    }

    /** Holds the finger on the view past the long-press timeout, then lifts it. */
    private static void longPress(View view) {
        Screens.touch(view, MotionEvent.ACTION_DOWN);
        // Advancing the clock past the long-press timeout with a 200 ms margin lets the view's
        // pending long-press check fire while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        // Lifting after a long press must not count as a click, which the caller checks by seeing
        // that no screen starts.
        Screens.touch(view, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLongPressAsksBeforeDeletingAndOpensNothing() {
        BookManager.getInstance().saveTextBook("a");
        BooksActivity books = Robolectric.buildActivity(BooksActivity.class).setup().get();
        RecyclerView grid = grid(books);
        longPress(grid.getChildAt(0));
        assertNull(Screens.nextStarted(books));
        ((AlertDialog) Screens.latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, BookManager.getInstance().getBooksCount());
        // Pressed again and this time confirmed, which removes the note, empties the adapter and
        // shows the empty-state view.
        longPress(grid.getChildAt(0));
        Screens.confirm();
        assertEquals(0, BookManager.getInstance().getBooksCount());
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, books.findViewById(R.id.emptyBooksRl).getVisibility());
    }

    @Test
    public void theEditorSavesChangesRenamesAndDeletes() {
        EditNoteActivity edit = open(EditNoteActivity.class, BookManager.getInstance().saveTextBook("first"));
        EditText pen = edit.findViewById(R.id.penEt);
        // The editor stores each change with no save button; setting "" afterwards must leave the
        // stored message at "changed", so an empty edit is not written.
        pen.setText("changed");
        pen.setText("");
        assertEquals("changed", only().getMessage());

        // An empty name is refused with a toast and the title stays "first".
        rename(edit, R.id.btnRight, "");
        assertEquals("输入的名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("first", only().getTitle());
        // The trailing space is trimmed, and both the stored note and the title view show "New
        // name".
        rename(edit, R.id.btnRight, "New name ");
        assertEquals("New name", only().getTitle());
        assertEquals("New name", ((TextView) edit.findViewById(R.id.tvTitle)).getText().toString());

        edit.findViewById(R.id.btnDelete).performClick();
        Screens.confirm();
        assertEquals(0, BookManager.getInstance().getBooksCount());
        // Deleting after confirmation also closes the editor.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void sharingAsAPictureOpensThePreviewWithAJpegOfTheText() throws Exception {
        EditNoteActivity edit = open(EditNoteActivity.class, BookManager.getInstance().saveTextBook("line one\nline two"));
        edit.findViewById(R.id.btnShare).performClick();
        // The share dialog offers sending as a picture; choosing it starts the preview with the
        // written file's path in "filePath".
        Screens.latestDialog().findViewById(R.id.btnSendByPicture).performClick();
        Intent preview = Screens.nextStarted(edit);
        assertEquals(PreviewPhotoActivity.class.getName(), preview.getComponent().getClassName());
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(preview.getStringExtra("filePath"))) {
            in.read(head);
        }
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the written file must be a JPEG.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
        PreviewPhotoActivity shown = Robolectric.buildActivity(PreviewPhotoActivity.class, preview).setup().get();
        ViewGroup.LayoutParams size = shown.findViewById(R.id.showPhotoIv).getLayoutParams();
        // The preview sizes its image view from the picture, so both dimensions must be positive.
        assertTrue(size.width > 0 && size.height > 0);
    }

    @Test
    public void thePhotoScreenRenamesAndDeletes() {
        BookManager.getInstance().savePhotoBook("/photo.jpg");
        // The photo screen is opened with the stored note, which carries the path "/photo.jpg".
        ShowPhotoActivity photo = open(ShowPhotoActivity.class, only());
        rename(photo, R.id.btnRenamePhoto, "Beach");
        assertEquals("Beach", only().getTitle());
        photo.findViewById(R.id.btnDelete).performClick();
        Screens.confirm();
        assertEquals(0, BookManager.getInstance().getBooksCount());
    }

    /** The device's media store, asked to scan the camera's file:// output: it finds nothing to convert. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Every method name gets an empty Bundle; queries return no cursor and inserts, deletes
         * and updates change nothing.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded, so Robolectric can register it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void aPhotoFromTheCameraIsSavedAsAPhotoNote() throws Exception {
        // Registered under the MediaStore authority, so media-store calls made by the camera
        // screens land on this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        SsqyCameraActivity camera = Robolectric.buildActivity(SsqyCameraActivity.class).setup().get();
        // The capture request is started during setup, before any click.
        Intent capture = Screens.nextStarted(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The private filePath field holds the path the camera screen chose for the capture
        // output; reflection reads it because no accessor is used.
        Field output = SsqyCameraActivity.class.getDeclaredField("filePath");
        output.setAccessible(true);
        File photo = new File((String) output.get(camera));
        // An empty file is created at that path so it exists as if the camera had written it.
        new FileOutputStream(photo).close();
        // RESULT_OK comes back with no data intent, so the screen must rely on its own remembered
        // path.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        Intent result = Screens.nextStarted(camera);
        assertEquals(photo.getPath(), result.getStringExtra("filePath"));
        assertTrue(camera.isFinishing());

        // The forwarded intent carries the photo path; the right title button saves a photo note
        // and must open the all-notes list while leaving the file in place.
        CameraPhotoActivity save = Robolectric.buildActivity(CameraPhotoActivity.class, result).setup().get();
        save.findViewById(R.id.titleRightLl).performClick();
        List<BookInfo> notes = BookManager.getInstance().findAllBooks();
        assertEquals(BookType.PHOTO, notes.get(0).getBookType());
        assertEquals(photo.getPath(), notes.get(0).getFilePath());
        assertEquals(AllNoteActivity.class.getName(), Screens.nextStarted(save).getComponent().getClassName());
        assertTrue(FileUtils.fileIsExists(photo.getPath()));
    }
}
