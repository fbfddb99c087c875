/*
 * Runs text recognition end to end. printedText draws "HELLO 2026" in black on a white 900 by 240
 * image, writes it to a temporary PNG and puts its path in the ocr.camera.image system property.
 * Before each test, permissions are granted, the test waits until NotepadApp.hasGotToken is true
 * and the store is emptied; after it, the flag is set back to true because one test clears it.
 * Recognition results arrive asynchronously, so tests poll with TestServers.waitFor instead of
 * asserting at once.
 */
package com.quavovik.notepad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.quavovik.notepad.NotepadApp;
import com.quavovik.notepad.R;
import com.quavovik.notepad.TestServers;
import com.quavovik.notepad.manager.BookManager;
import com.quavovik.notepad.ui.activity.EditNoteActivity;
import com.quavovik.notepad.ui.activity.MainActivity;
import com.quavovik.notepad.utils.RecognizeService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class OcrTest {

    /**
     * Static because the picture is made once in the class setup and reused by every test.
     */
    private static File image;

    @BeforeClass
    public static void printedText() throws Exception {
        TestServers.APP.getClass();
        // Headless mode lets the AWT drawing below run without a display.
        System.setProperty("java.awt.headless", "true");
        BufferedImage picture = new BufferedImage(900, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 900, 240);
        g.setColor(Color.BLACK);
        // A 110-point bold font with its baseline at y = 160 keeps the large text inside the
        // 240-pixel-high image.
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 110));
        g.drawString("HELLO 2026", 40, 160);
        g.dispose();
        image = File.createTempFile("ocr", ".png");
        ImageIO.write(picture, "png", image);
        System.setProperty("ocr.camera.image", image.getPath());
    }

    @Before
    public void signedIn() {
        Screens.grantPermissions();
        // The token flag is set asynchronously, so the test waits for it rather than reading it
        // once.
        TestServers.waitFor(() -> NotepadApp.hasGotToken);
        BookManager.getInstance().deleteAllBooks();
    }

    @After
    public void signInAgain() {
        // Runs even when a test fails, so clearing the flag in one test cannot leak into the next.
        NotepadApp.hasGotToken = true;
    }

    /** Presses the OCR button, lets the stand-in camera take the picture and hands its result back. */
    private static void takeAPictureOfText(Activity screen) {
        screen.findViewById(R.id.btnAiPicture).performClick();
        Intent camera = Screens.nextStarted(screen);
        // Only create() runs; the library's camera activity must already have set RESULT_OK by
        // then.
        Activity shot = Robolectric.buildActivity(CameraActivity.class, camera).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(shot).getResultCode());
        // Delivers the camera's result to the screen that asked for it, starting the recognition.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void theMainScreenAppendsTheTextOfAPhoto() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabbarPenLl).performClick();
        EditText pen = main.findViewById(R.id.penEt);
        pen.setText("note");
        takeAPictureOfText(main);
        // The recognised text is appended after a newline, so waiting for "note\n" waits for the
        // result to arrive.
        TestServers.waitFor(() -> pen.getText().toString().startsWith("note\n"));
        // The current text is the failure message, so a wrong recognition shows what was read.
        assertTrue(pen.getText().toString(), pen.getText().toString().contains("HELLO 2026"));
    }

    @Test
    public void theEditorSavesTheNoteWithTheTextOfAPhoto() {
        EditNoteActivity edit = Robolectric.buildActivity(EditNoteActivity.class,
                new Intent().putExtra("info", BookManager.getInstance().saveTextBook("note"))).setup().get();
        takeAPictureOfText(edit);
        // The wait itself is the check: it ends only once the stored note's message contains the
        // recognised text.
        TestServers.waitFor(() -> BookManager.getInstance().findAllBooks().get(0).getMessage().contains("HELLO 2026"));
    }

    @Test
    public void withoutTheSignInTheButtonOnlyTellsSo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabbarPenLl).performClick();
        // Cleared after the editor is open, so the click meets the missing-sign-in branch: a toast
        // and no started screen.
        NotepadApp.hasGotToken = false;
        main.findViewById(R.id.btnAiPicture).performClick();
        assertEquals("Token还未成功获取", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted(main));
    }

    @Test
    public void anUnreadableFileReachesOnOcrError() throws Exception {
        // A new empty temporary file with a .jpg name, which holds no image data.
        File notAnImage = File.createTempFile("ocr", ".jpg");
        // A one-element array lets the anonymous listener hand back a value; onResult prefixes
        // "result: " so an unexpected success shows in the failure message.
        String[] error = new String[1];
        RecognizeService.recGeneralBasic(RuntimeEnvironment.getApplication(), notAnImage.getPath(), new RecognizeService.ServiceListener() {
            @Override
            public void onResult(String result) {
                error[0] = "result: " + result;
            }

            @Override
            public void onOcrError(String message) {
                error[0] = message;
            }
        });
        TestServers.waitFor(() -> error[0] != null);
        // The error text must say the file can't be read; the message itself is printed on
        // failure.
        assertTrue(error[0], error[0].contains("can't be read"));
    }
}
