/*
 * Exercises voice input, the recorder screen, the audio player, and the low-level recorder and
 * player against real speech. The class setup renders "one two three" to 16 kHz 16-bit mono PCM
 * with espeak-ng and sox. setUp installs a microphone source that replays those bytes at real pace
 * to each new AudioRecord, so recording, recognition and playback all run on known audio. Tests
 * give server threads real time with TestServers.idleFor and move the main looper's clock with
 * shadowOf(...).idleFor. They read note state back through BookManager.
 */
package com.quavovik.notepad.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cleveroad.audiovisualization.DbmHandler;
import com.quavovik.notepad.R;
import com.quavovik.notepad.TestServers;
import com.quavovik.notepad.entity.BookInfo;
import com.quavovik.notepad.entity.BookType;
import com.quavovik.notepad.manager.BookManager;
import com.quavovik.notepad.manager.audio.AudioRecorderActivity;
import com.quavovik.notepad.ui.activity.AudioPlayerActivity;
import com.quavovik.notepad.ui.activity.MainActivity;
import com.quavovik.notepad.utils.AudioRecorder;
import com.quavovik.notepad.utils.AudioTrackPlayer;
import com.quavovik.notepad.utils.FileUtils;
import com.quavovik.notepad.utils.WavEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /** "one two three", spoken by espeak-ng and made 16 kHz 16-bit mono PCM by sox. */
    private static byte[] speech;

    @BeforeClass
    public static void speech() throws Exception {
        // Reading APP runs TestServers' static setup before any screen starts.
        TestServers.APP.getClass();
        File wav = File.createTempFile("speech", ".wav");
        File raw = File.createTempFile("speech", ".raw");
        // Both tools must be on the PATH. sox converts the speech to 16 kHz mono 16-bit signed raw
        // samples and pads 0.5 s of silence at each end.
        run("espeak-ng", "-v", "en-us", "-s", "120", "-w", wav.getPath(), "one two three");
        run("sox", wav.getPath(), "-r", "16000", "-c", "1", "-b", "16", "-e", "signed-integer", "-t", "raw", raw.getPath(), "pad", "0.5", "0.5");
        speech = Files.readAllBytes(raw.toPath());
    }

    private static void run(String... command) throws Exception {
        // inheritIO shows the tools' output in the test log, and a non-zero exit code fails the
        // class setup.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @Before
    public void setUp() {
        // Notes are cleared because BookManager is a shared singleton.
        Screens.grantPermissions();
        BookManager.getInstance().deleteAllBooks();
        // the microphone: each recording hears the speech at its real pace, then silence
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            private Object recording;
            private int position;

            @Override
            public ShadowAudioRecord.AudioRecordSource get(android.media.AudioRecord record) {
                // A new AudioRecord restarts the speech at byte 0, while further reads from the
                // same record carry on where the last read stopped.
                if (record != recording) {
                    recording = record;
                    position = 0;
                }
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                        try {
                            // At 16 kHz and 2 bytes per sample, 32000 bytes make one second, so a
                            // 3200-byte read sleeps 100 ms.
                            Thread.sleep(size * 1000L / 32000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                        for (int i = 0; i < size; i++, position++) {
                            // Past the end of the speech, reads return zeros, which is silence,
                            // and every read reports the full requested size.
                            data[offset + i] = position < speech.length ? speech[position] : 0;
                        }
                        return size;
                    }
                };
            }
        });
    }

    @After
    public void tearDown() {
        // Clearing the source keeps this test's provider from feeding later tests.
        ShadowAudioRecord.clearSource();
    }

    /**
     * Writes the speech bytes to the app's PCM path for the given name.
     */
    private static File pcm(String name) throws Exception {
        File file = new File(FileUtils.getPcmFileAbsolutePath(name));
        Files.write(file.toPath(), speech);
        return file;
    }

    @Test
    public void holdingTheVoiceButtonAppendsTheRecognisedWords() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabbarPenLl).performClick();
        EditText pen = main.findViewById(R.id.penEt);
        pen.setText("words:");
        Screens.touch(main.findViewById(R.id.btnAiVoice), MotionEvent.ACTION_DOWN);
        // The button is held for the speech's duration plus 300 ms; for example, 64000 bytes give
        // a 2300 ms hold.
        TestServers.idleFor(speech.length * 1000L / 32000 + 300);
        Screens.touch(main.findViewById(R.id.btnAiVoice), MotionEvent.ACTION_UP);
        TestServers.waitFor(() -> pen.getText().length() > "words:".length());
        // The typed prefix must survive, and the recognised text must include the last word.
        assertTrue(pen.getText().toString(), pen.getText().toString().startsWith("words:") && pen.getText().toString().contains("three"));
    }

    @Test
    public void aRecordingOfASecondOrLessIsDeletedUnrecognised() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabbarPenLl).performClick();
        Screens.touch(main.findViewById(R.id.btnAiVoice), MotionEvent.ACTION_DOWN);
        // A 400 ms hold falls under the one-second length the test expects to be rejected.
        TestServers.idleFor(400);
        Screens.touch(main.findViewById(R.id.btnAiVoice), MotionEvent.ACTION_UP);
        TestServers.waitFor(() -> "语音太短，无法识别".equals(ShadowToast.getTextOfLatestToast()));
        TestServers.idleFor(300);
        assertEquals("", ((TextView) main.findViewById(R.id.penEt)).getText().toString());
        // No PCM file may remain in SAVE_FILE_PATH after the short recording is discarded.
        assertEquals(0, new File(FileUtils.SAVE_FILE_PATH).listFiles((dir, name) -> name.endsWith(".pcm")).length);
    }

    /** The visualizer's levels seen while recording. */
    private final Set<Float> levels = new HashSet<>();

    /** Starts the recorder from the main screen's tab and records for a little over a second. */
    private AudioRecorderActivity record(MainActivity main) throws Exception {
        main.findViewById(R.id.tabbarMicrophoneLl).performClick();
        Intent recorderIntent = Screens.nextStarted(main);
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class, recorderIntent).setup().get();
        // The visualizer's level array is private, so it is read by reflection from the activity's
        // handler on every round.
        Field handler = AudioRecorderActivity.class.getDeclaredField("visualizerHandler");
        Field dBm = DbmHandler.class.getDeclaredField("dBmArray");
        handler.setAccessible(true);
        dBm.setAccessible(true);
        recorder.findViewById(R.id.recordTv).performClick();
        // Each of the 13 rounds gives the recording 100 ms of real time and advances the main
        // looper 100 ms, 1.3 s in all, then samples the first level.
        for (int i = 0; i < 13; i++) {
            TestServers.idleFor(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            levels.add(((float[]) dBm.get(handler.get(recorder)))[0]);
        }
        return recorder;
    }

    @Test
    public void theRecorderScreenGivesAnAudioNoteOrOnCancelNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AudioRecorderActivity recorder = record(main);
        // The set must hold 0 and at least one other level, which shows the visualizer moved while
        // recording.
        assertTrue(levels.toString(), levels.contains(0f) && levels.size() > 1);
        // 100 ms more brings the looper to 1.4 s, so the timer shows one whole second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00:00:01", ((TextView) recorder.findViewById(R.id.timerTv)).getText().toString());
        recorder.findViewById(R.id.doneTv).performClick();
        TestServers.waitFor(recorder::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals("00:00:01", result.getStringExtra("audioTime"));
        // Robolectric does not route results between separately built activities, so the result is
        // handed to main explicitly.
        shadowOf(main).receiveResult(recorder.getIntent(), Activity.RESULT_OK, result);
        BookInfo note = BookManager.getInstance().findAllBooks().get(0);
        assertEquals(BookType.AUDIO, note.getBookType());
        assertEquals(result.getStringExtra("filePath"), note.getFilePath());
        // The file must exceed 32000 bytes, which is one second's worth of 16 kHz 16-bit mono
        // audio.
        assertTrue(new File(note.getFilePath()).length() > 32000);

        AudioRecorderActivity cancelled = record(main);
        // Back cancels with RESULT_CANCELED but still names the file. That file must be gone once
        // main has handled the cancel, and the note count stays at 1.
        cancelled.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        String cancelledPath = shadowOf(cancelled).getResultIntent().getStringExtra("filePath");
        TestServers.idleFor(200);
        shadowOf(main).receiveResult(cancelled.getIntent(), Activity.RESULT_CANCELED, shadowOf(cancelled).getResultIntent());
        assertFalse(new File(cancelledPath).exists());
        assertEquals(1, BookManager.getInstance().getBooksCount());
    }

    @Test
    public void thePlayerPlaysSharesTranscribesRenamesAndDeletes() throws Exception {
        // The player receives the saved BookInfo itself as its info extra.
        BookManager.getInstance().saveAudioBook(pcm("note").getPath(), "00:00:03");
        BookInfo note = BookManager.getInstance().findAllBooks().get(0);
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, new Intent().putExtra("info", note)).setup().get();

        View play = player.findViewById(R.id.audioStateIv);
        TextView timer = player.findViewById(R.id.audioTimerTv);
        // Setting 00:00:09 first makes it visible whether playback rewrites the timer.
        timer.setText("00:00:09");
        play.performClick();
        assertEquals(R.mipmap.audio_stop_bg, shadowOf(play.getBackground()).getCreatedFromResId());
        // The stop image shows during playback, and the play image returns when playback
        // completes.
        TestServers.waitFor(() -> shadowOf(play.getBackground()).getCreatedFromResId() == R.mipmap.audio_play_bg);
        // The first tick and the completion race to the main looper, so either count may show.
        assertTrue(timer.getText().toString(), Arrays.asList("00:00:00", "00:00:01").contains(timer.getText().toString()));

        player.findViewById(R.id.btnShare).performClick();
        // The started intent carries the share intent in EXTRA_INTENT, and that intent holds the
        // WAV file's Uri in EXTRA_STREAM.
        Intent share = Screens.nextStarted(player).getParcelableExtra(Intent.EXTRA_INTENT);
        byte[] wav = Files.readAllBytes(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
        ByteBuffer header = ByteBuffer.wrap(wav, 0, 44).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // The 44-byte little-endian header is checked field by field. The RIFF size is the data
        // length plus 36. Format 1 is PCM, at 16000 Hz, with a byte rate of 32000 (16000 × 1
        // channel × 2 bytes) and 16 bits per sample. The data size follows, and the body must be
        // the speech bytes unchanged.
        assertEquals(speech.length + 36, header.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        assertEquals(32000, header.getInt(28));
        assertEquals(16, header.getShort(34));
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        assertEquals(speech.length, header.getInt(40));
        assertArrayEquals(speech, Arrays.copyOfRange(wav, 44, wav.length));

        player.findViewById(R.id.btnExchange).performClick();
        TextView transcript = player.findViewById(R.id.tvExchangeText);
        assertEquals(View.VISIBLE, player.findViewById(R.id.scrollView).getVisibility());
        // The transcript area shows at once, but the recognised text only arrives later, so the
        // test waits for it.
        TestServers.waitFor(() -> transcript.getText().toString().contains("three"));

        player.findViewById(R.id.btnRight).performClick();
        ((EditText) Screens.latestDialog().findViewById(R.id.etName)).setText("Numbers");
        // The name typed into the dialog is saved as the note's title.
        Screens.latestDialog().findViewById(R.id.btnSure).performClick();
        assertEquals("Numbers", BookManager.getInstance().findAllBooks().get(0).getTitle());

        player.findViewById(R.id.btnDelete).performClick();
        // Deleting asks for confirmation before the note is removed.
        Screens.confirm();
        assertEquals(0, BookManager.getInstance().getBooksCount());
    }

    @Test
    public void aPlayerStoppedWhilePausedOrGivenAMissingFileStillCompletes() throws Exception {
        // The file is never written, yet the player must still end playback and show the play
        // image again.
        BookManager.getInstance().saveAudioBook(new File(FileUtils.SAVE_FILE_PATH, "missing.pcm").getPath(), "00:00:03");
        AudioPlayerActivity missing = Robolectric.buildActivity(AudioPlayerActivity.class,
                new Intent().putExtra("info", BookManager.getInstance().findAllBooks().get(0))).setup().get();
        View play = missing.findViewById(R.id.audioStateIv);
        play.performClick();
        TestServers.waitFor(() -> shadowOf(play.getBackground()).getCreatedFromResId() == R.mipmap.audio_play_bg);

        File paused = File.createTempFile("paused", ".pcm");
        Files.write(paused.toPath(), speech);
        AudioTrackPlayer player = new AudioTrackPlayer();
        player.prepare(paused.getPath());
        CountDownLatch completed = new CountDownLatch(1);
        player.setOnCompletionListener(mp -> completed.countDown());
        // Pausing before play and stopping after 200 ms must still call the completion listener
        // within 2 s; the latch lets the test wait for that call.
        player.onPause();
        player.play();
        Thread.sleep(200);
        player.stop();
        assertTrue(completed.await(2, TimeUnit.SECONDS));
    }

    @Test
    public void releasingTheRecorderBeforeOrWhileRecordingCrashesNothing() {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler collects uncaught exceptions from any thread into crashes, and the
        // earlier handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            AudioRecorder recorder = new AudioRecorder(null, new WavEncoder());
            // release() is called both before startRecord and during recording, each time followed
            // by 300 ms so that any thread the recorder started has time to fail.
            recorder.release();
            recorder.startRecord();
            TestServers.idleFor(300);
            recorder.release();
            TestServers.idleFor(300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing with an empty list prints every collected throwable if the test fails.
        assertEquals(Collections.emptyList(), crashes);
    }
}
