/*
 * Drives the main note screen under Robolectric: each test builds a MainActivity through its
 * lifecycle with main(), clicks views by id, then checks visibility, text, started intents and
 * what the BookManager singleton has stored. setUp empties the note store and replaces
 * TestServers.APP.appupdate with a reply whose version_code is 0, and tearDown puts back the value
 * held in the appupdate field, so no test sees notes or an update reply left by another. Dialog
 * and started-intent checks go through the shared Screens helpers.
 */
package com.quavovik.notepad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavovik.notepad.NotepadApp;
import com.quavovik.notepad.R;
import com.quavovik.notepad.TestServers;
import com.quavovik.notepad.manager.BookManager;
import com.quavovik.notepad.ui.activity.BooksActivity;
import com.quavovik.notepad.ui.activity.EditNoteActivity;
import com.quavovik.notepad.ui.activity.MainActivity;
import com.quavovik.notepad.ui.activity.SettingActivity;
import com.quavovik.notepad.utils.SPHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Read when JUnit constructs the instance for each test, which happens before setUp overwrites
     * the reply, so tearDown restores the class's own value.
     */
    private final String appupdate = TestServers.APP.appupdate;

    @BeforeClass
    public static void servers() {
        // The result is discarded; reading the static APP field only forces TestServers to be
        // initialised before any activity is built.
        TestServers.APP.getClass();
    }

    @Before
    public void setUp() {
        TestServers.APP.appupdate = "{\"version_code\": 0}";
        // Notes live in a singleton that outlasts each test, so the store is emptied first; the
        // counter value "1" and index 0 below rely on starting from zero.
        BookManager.getInstance().deleteAllBooks();
    }

    @After
    public void tearDown() {
        TestServers.APP.appupdate = appupdate;
    }

    private static MainActivity main() {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity's
        // views are attached and respond to clicks.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity main, int id) {
        // The id must name a TextView or a subclass such as EditText; toString turns the
        // CharSequence into a String for assertEquals.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void typingAndSavingStoresTheNoteAndTheCounterShowsIt() {
        MainActivity main = main();
        View pen = main.findViewById(R.id.penEt);
        // Recorded before the pen tab opens the text bar, so the height after layout can be
        // compared with it.
        int height = pen.getHeight();
        main.findViewById(R.id.tabbarPenLl).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabBarTextRl).getVisibility());
        // Idling the main looper runs the pending layout pass; without it the heights and edges
        // read next would still be the old ones.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pen.getHeight() >= height);
        // The text bar must start exactly where the bottom banner container ends: its top equals
        // the container's bottom.
        assertEquals(main.findViewById(R.id.tabBarTextRl).getTop(), main.findViewById(R.id.bannerBottomContainer).getBottom());
        ((EditText) pen).setText("Hello world");
        // Saving "Hello world" is expected to store a note titled with the first word, "Hello",
        // set the counter to "1", empty the editor and bring the tab bar back.
        main.findViewById(R.id.titleRightLl).performClick();
        assertEquals("1", text(main, R.id.bookMarkTv));
        assertEquals("Hello", BookManager.getInstance().findAllBooks().get(0).getTitle());
        assertEquals("", text(main, R.id.penEt));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabbarRl).getVisibility());
    }

    @Test
    public void discardingAsksFirstOnlyWhenTheNoteIsNotEmpty() {
        MainActivity main = main();
        main.findViewById(R.id.tabbarPenLl).performClick();
        // With the editor still empty, the left title button must close it without showing any
        // dialog.
        main.findViewById(R.id.titleLeftLl).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabbarRl).getVisibility());

        main.findViewById(R.id.highLightTv).performClick();
        ((EditText) main.findViewById(R.id.penEt)).setText("draft");
        // Back is sent straight to onKeyDown; with "draft" in the editor it must ask first, and
        // confirming clears the text and stores nothing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("确实要放弃更改吗", shadowOf((android.app.AlertDialog) Screens.latestDialog()).getTitle());
        Screens.confirm();
        assertEquals("", text(main, R.id.penEt));
        assertEquals(0, BookManager.getInstance().getBooksCount());
    }

    @Test
    public void aSharedTextOpensTheEditorWithIt() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words");
        // The share intent is given at build time, so it is the activity's launch intent during
        // onCreate.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, share).setup();
        MainActivity main = controller.get();
        assertEquals("shared words", text(main, R.id.penEt));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabBarTextRl).getVisibility());
        // newIntent hands a second share to the running activity; its text is appended, so "shared
        // words" plus " again" gives "shared words again".
        controller.newIntent(new Intent(share).putExtra(Intent.EXTRA_TEXT, " again"));
        assertEquals("shared words again", text(main, R.id.penEt));
    }

    @Test
    public void theCounterAndSettingsLeadToTheirScreensAndSettingsClearsAllNotes() {
        // Two notes exist before the screen opens, so the settings screen has something to clear.
        BookManager.getInstance().saveTextBook("one");
        BookManager.getInstance().saveTextBook("two");
        MainActivity main = main();
        // With the editor closed, the left title button leads to settings rather than discarding.
        main.findViewById(R.id.titleLeftLl).performClick();
        assertEquals(SettingActivity.class.getName(), Screens.nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.bookMarkLl).performClick();
        assertEquals(BooksActivity.class.getName(), Screens.nextStarted(main).getComponent().getClassName());

        // Settings is built on its own; its clear button shows a confirmation, and accepting it
        // must remove both notes.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.clearNotesTv).performClick();
        Screens.confirm();
        assertEquals(0, BookManager.getInstance().getBooksCount());
    }

    @Test
    public void bothBannerContainersOnGetABannerEach() {
        // Waits until the app has stored its AD_SWITCH setting, then forces both banner flags on
        // before any screen is built.
        TestServers.waitFor(() -> SPHelper.hasString(NotepadApp.getInstane(), "AD_SWITCH"));
        NotepadApp.getInstane().switchBean.setTopBanner(true);
        NotepadApp.getInstane().switchBean.setBottomBanner(true);
        // Each of the three screens is built fresh and must fill both of its banner containers.
        for (Class<? extends android.app.Activity> screen : new Class[]{MainActivity.class, EditNoteActivity.class, BooksActivity.class}) {
            android.app.Activity activity = Robolectric.buildActivity(screen).setup().get();
            ViewGroup top = activity.findViewById(R.id.bannerTopContainer);
            ViewGroup bottom = activity.findViewById(R.id.bannerBottomContainer);
            assertEquals(1, top.getChildCount());
            assertEquals(1, bottom.getChildCount());
            // Compares identity: the two containers must hold two different view objects, not the
            // same banner placed twice.
            assertFalse(top.getChildAt(0) == bottom.getChildAt(0));
        }
    }
}
