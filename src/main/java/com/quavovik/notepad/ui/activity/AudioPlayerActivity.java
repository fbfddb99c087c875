/*
 * Plays back one saved recording, received as a BookInfo extra, and offers renaming, deletion,
 * sharing as WAV and speech-to-text on the same file. The play button chooses startPlaying or
 * stopPlaying from isPlaying. startPlaying builds a new AudioTrackPlayer and a one-second Timer
 * whose ticks hop to the UI thread to advance playerSecondsElapsed. stopPlaying is reached from
 * the button, from playback completion, from onPause and before deletion. Recognized text arrives
 * through appendVoidMsg, which keeps adding to the text view after btnExchange has cleared it.
 */
package com.quavovik.notepad.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavovik.notepad.R;
import com.quavovik.notepad.entity.BookInfo;
import com.quavovik.notepad.manager.BookManager;
import com.quavovik.notepad.manager.audio.AudioUtil;
import com.quavovik.notepad.ui.view.CopyTextView;
import com.quavovik.notepad.utils.AudioTrackPlayer;
import com.quavovik.notepad.utils.FileUtils;
import com.quavovik.notepad.utils.WavEncoder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayerActivity extends AiVoiceActivity implements View.OnClickListener {

    /**
     * Read from the "info" extra in initIntentData; initTitle dereferences it right after, so the
     * activity needs that extra to start.
     */
    private BookInfo mBookInfo;
    //音频播放
    private AudioTrackPlayer player;
    /**
     * Seconds shown on audioTimerTv; set to 0 in startPlaying and raised by one per timer tick
     * only while isPlaying() is true.
     */
    private int playerSecondsElapsed;
    /**
     * Non-null only between startTimer and stopTimer; a new one is made each time because a
     * cancelled java.util.Timer cannot schedule tasks again.
     */
    private Timer timer;
    /**
     * Read on the Timer's thread by the task in startTimer; while true, ticks skip updateTimer so
     * the counter stands still.
     */
    private boolean isPaused = false;
    private TextView tvTitle;
    private TextView audioTimerTv;
    private CopyTextView tvExchangeText;
    private ImageView audioStateIv;
    private ScrollView scrollView;
    private LinearLayout layoutTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        // Order matters: mBookInfo must be set before initTitle reads its title.
        initIntentData();
        initTitle();
        initView();
    }

    private void initIntentData() {
        mBookInfo = (BookInfo) getIntent().getSerializableExtra("info");
    }

    private void initTitle() {
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(mBookInfo.getTitle());
        findViewById(R.id.btnLeft).setOnClickListener(this);
        findViewById(R.id.btnRight).setVisibility(View.VISIBLE);
        // The right title button opens the rename dialog through onClick.
        findViewById(R.id.btnRight).setOnClickListener(this);
    }

    private void initView() {
        audioStateIv = findViewById(R.id.audioStateIv);
        audioStateIv.setOnClickListener(this);
        audioTimerTv = findViewById(R.id.audioTimerTv);
        tvExchangeText = findViewById(R.id.tvExchangeText);
        scrollView = findViewById(R.id.scrollView);
        layoutTips = findViewById(R.id.layoutTips);
        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
        findViewById(R.id.btnExchange).setOnClickListener(this);
    }


    /**************************************音频播放*****************************************/
    private void startPlaying() {
        try {
            // A fresh player is built on every start. Any exception below is printed and
            // swallowed, and the steps after the failing one are skipped, so the button image and
            // timer stay as they were if prepare or play throws.
            player = new AudioTrackPlayer();
            player.reset();
            player.prepare(mBookInfo.getFilePath());
            player.setOnCompletionListener(new AudioTrackPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(AudioTrackPlayer mp) {
                    // runOnUiThread makes stopPlaying, which changes views, run on the UI thread
                    // whatever thread the completion callback arrives on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopPlaying();
                        }
                    });
                }
            });
            player.play();
            // Display and counter are reset only after play() has returned without throwing.
            audioTimerTv.setText(R.string.default_timer);
            audioStateIv.setBackgroundResource(R.mipmap.audio_stop_bg);
            playerSecondsElapsed = 0;
            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void togglePause() {

        // The flag is read back from the player rather than flipped locally, so isPaused matches
        // the player's own state.
        player.togglePause();
        isPaused = player.isPaused();
        if (isPaused) {
            audioStateIv.setBackgroundResource(R.mipmap.audio_play_bg);
        } else {
            audioStateIv.setBackgroundResource(R.mipmap.audio_stop_bg);
        }
    }

    private void stopPlaying() {
        // The button goes back to the play image first, so the UI shows stopped even if stop() or
        // reset() throws.
        audioStateIv.setBackgroundResource(R.mipmap.audio_play_bg);
        if (player != null) {
            try {
                player.stop();
                player.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Outside the try, so the timer is cancelled whether or not the player calls succeeded.
        stopTimer();
    }

    private boolean isPlaying() {
        boolean isPlaying;
        try {
            // A null player means nothing was started; any exception from the player also counts
            // as not playing, so the play button then takes the startPlaying branch.
            isPlaying = player != null && player.isPlaying();
        } catch (Exception e) {
            isPlaying = false;
        }
        return isPlaying;
    }

    private void startTimer() {
        // Cancels any earlier timer so only one ticks at a time.
        stopTimer();

        timer = new Timer();
        // Delay 0 and period 1000 ms, so the first tick runs at once. Example: if the player
        // reports playing at each tick, ticks at 0, 1 and 2 s take the counter 0→1→2→3, so 3 is
        // shown at the two-second mark.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!isPaused) {
                    updateTimer();
                }
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void updateTimer() {
        // The TimerTask runs on the Timer's own thread, and views may only be changed on the UI
        // thread. isPlaying is checked when the post runs, so a tick landing after playback ended
        // changes nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPlaying()) {
                    playerSecondsElapsed++;
                    audioTimerTv.setText(AudioUtil.formatSeconds(playerSecondsElapsed));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.audioStateIv/*AudioPlayButton*/:
                if (isPlaying()) {
                    stopPlaying();
                } else {
                    startPlaying();
                }
                break;
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
                dialogEditText();
                break;
            case R.id.btnDelete:
                showDeleteDialog();
                break;
            case R.id.btnShare:
                // Converts the recording to a WAV file, then offers it through an ACTION_SEND
                // chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                WavEncoder encoder = new WavEncoder();
                String destinationFile = FileUtils.removeExtension(mBookInfo.getFilePath());
                // The title is appended directly to the path returned by removeExtension, with no
                // separator, followed by ".wav".
                destinationFile = destinationFile + mBookInfo.getTitle() + ".wav";
                encoder.init(16000, 16, 1, destinationFile);
                encoder.encode(mBookInfo.getFilePath());
                // Encoding runs synchronously on the UI thread before the chooser opens; the Uri
                // comes from getDestFile(), not from destinationFile.
                Uri uri = Uri.fromFile(new File(encoder.getDestFile()));
                intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_title));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("audio/*");
                startActivity(Intent.createChooser(intent, "发送"));
                break;
            case R.id.btnExchange:
                layoutTips.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                // Cleared so that text from this recognition run is not added to earlier output.
                tvExchangeText.setText("");
                toggleRecognize(mBookInfo.getFilePath());
                break;
        }
    }

    @Override
    protected void appendVoidMsg(String msg) {
        // Concatenating "" turns the CharSequence into a String; each msg is added to the end, so
        // text accumulates across calls until btnExchange clears it.
        String text = tvExchangeText.getText() + "";
        text += msg;
        tvExchangeText.setText(text);
    }

    @Override
    protected void onRecognizeDone() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sound and timer whenever the activity leaves the foreground; play must be pressed
        // again afterwards.
        stopPlaying();
    }


    private void dialogEditText() {
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_name, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
        builder.setView(view);
        builder.create();
        // The buttons below dismiss the Dialog returned by show().
        final Dialog dialog = builder.show();

        final EditText etName = view.findViewById(R.id.etName);
        etName.setText(mBookInfo.getTitle());
        view.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptiness check is on the trimmed text, so a name of only spaces is refused.
                if (!TextUtils.isEmpty(etName.getText().toString().trim())) {
                    dialog.dismiss();
                    // The trimmed name is saved on the BookInfo, persisted through BookManager and
                    // then shown in the title bar.
                    mBookInfo.setTitle(etName.getText().toString().trim());
                    BookManager.getInstance().updateBook(mBookInfo);
                    tvTitle.setText(mBookInfo.getTitle());
                } else {
                    showToast("输入的名称不能给为空");
                }
            }
        });
    }


    private void showDeleteDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("确实要删除吗");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Playback and the timer are stopped before the record is deleted and the activity
                // closes.
                stopPlaying();
                BookManager.getInstance().deleteBook(mBookInfo);
                finish();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
}
