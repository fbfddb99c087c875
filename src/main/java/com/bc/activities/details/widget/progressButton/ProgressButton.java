/*
 * Draws a rounded download button whose background, fill and label follow one of seven states set
 * through setState. Colors and corner radius come from styled attributes, with fixed defaults.
 * onDraw paints the background, adds a progress fill for the downloading, paused and pending
 * states, then lets TextView draw the label on top.
 */
package com.bc.activities.details.widget.progressButton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.bc.loader.R;

/**
 * 下载按钮：状态 0 下载、1 下载中（进度）、2 等待、3 重试、4 已暂停、5 安装、6 打开
 */
public class ProgressButton extends TextView {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PENDING = 2;
    public static final int STATE_RETRY = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_DOWNLOADED = 5;
    public static final int STATE_INSTALLED = 6;

    /**
     * Label per state, indexed by state; the downloading entry is 0 because that state shows the
     * percentage instead.
     */
    private static final int[] TEXTS = {R.string.bcad_download_status_start, 0, R.string.bcad_pending,
            R.string.bcad_re_try, R.string.bcad_button_continue, R.string.bcad_install, R.string.bcad_open};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int normalColor, unDownloadColor, downloadedColor, completeColor, retryColor, textColor, textCoverColor;
    private final float radius;
    /**
     * state must be 0–6 because it indexes TEXTS; progress is a percentage from 0 to 100.
     */
    private int state;
    private int progress;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.bcad_ProgressButton);
        normalColor = a.getColor(R.styleable.bcad_ProgressButton_bcad_normalColor, Color.parseColor("#1E88E5"));
        unDownloadColor = a.getColor(R.styleable.bcad_ProgressButton_bcad_unDownloadColor, Color.parseColor("#BBDEFB"));
        downloadedColor = a.getColor(R.styleable.bcad_ProgressButton_bcad_downloadedColor, Color.parseColor("#1E88E5"));
        completeColor = a.getColor(R.styleable.bcad_ProgressButton_bcad_completeColor, Color.parseColor("#43A047"));
        retryColor = a.getColor(R.styleable.bcad_ProgressButton_bcad_retryColor, Color.parseColor("#E53935"));
        textColor = a.getColor(R.styleable.bcad_ProgressButton_bcad_textColor, Color.parseColor("#0D47A1"));
        textCoverColor = a.getColor(R.styleable.bcad_ProgressButton_bcad_textCoverColor, Color.WHITE);
        radius = a.getDimension(R.styleable.bcad_ProgressButton_bcad_pbRadius, 0);
        a.recycle();
        setGravity(Gravity.CENTER);
        setState(STATE_NORMAL, 0);
    }

    public int getState() {
        return state;
    }

    public void setState(int state, int progress) {
        this.state = state;
        this.progress = progress;
        // e.g. setState(STATE_DOWNLOADING, 42) shows "42%"; every other state looks up its string
        // resource.
        setText(state == STATE_DOWNLOADING ? progress + "%" : getContext().getString(TEXTS[state]));
        // The three progress states draw on the light track color, so they use textColor; the rest
        // sit on a solid background and use textCoverColor.
        setTextColor(state == STATE_DOWNLOADING || state == STATE_PAUSED || state == STATE_PENDING ? textColor : textCoverColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        boolean track = state == STATE_DOWNLOADING || state == STATE_PAUSED || state == STATE_PENDING;
        // Precedence: progress states use unDownloadColor, retry uses retryColor, downloaded and
        // installed (5 and 6) use completeColor, and normal uses normalColor.
        paint.setColor(track ? unDownloadColor : state == STATE_RETRY ? retryColor
                : state >= STATE_DOWNLOADED ? completeColor : normalColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (track) {
            // Fill width is the progress share of the full width, e.g. 300 px at 40 → 120 px,
            // drawn in downloadedColor over the track.
            rect.right = getWidth() * progress / 100f;
            paint.setColor(downloadedColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        // Called last so the text is painted over both rectangles.
        super.onDraw(canvas);
    }
}
