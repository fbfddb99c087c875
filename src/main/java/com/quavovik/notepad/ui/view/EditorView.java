/*
 * An EditText that, while not in edit state, paints a square grid behind its text: onDraw fills
 * the view with a flat colour, then draws vertical and horizontal lines spaced 60 dp apart, and
 * the normal text drawing runs on top afterwards. setEidtState turns the grid off or on and asks
 * for a redraw only when the value actually changes.
 */
package com.quavovik.notepad.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class EditorView extends EditText{
    private final float SIDE_LENGTH = 60f;
    private Paint mPaintBackground,mPaintLine;
    private boolean eidtState = false;


    public EditorView(Context context) {
        this(context, null);
    }

    public EditorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaintBackground = new Paint();
        mPaintBackground.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintBackground.setColor(Color.parseColor("#e2e4e5"));

        mPaintLine = new Paint();
        mPaintLine.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintLine.setStrokeWidth(3);
        mPaintLine.setColor(Color.parseColor("#eff0f1"));
    }

    /**
     * Rounds up, so 60 dp at density 2.625 gives ceil(157.5) = 158 px.
     */
    public int dpToPixels(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) Math.ceil(dp * density);
    }

    public void setEidtState(boolean state){
        boolean changed = eidtState!=state;
        eidtState = state;
        if(changed){
            invalidate();
        }
    }

    public boolean isEidtState(){
        return eidtState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!eidtState) {
            canvas.drawColor(Color.parseColor("#e2e4e5"));
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            int sideLength = dpToPixels(SIDE_LENGTH);
            int count = width / sideLength;
            // The leftover width is split evenly so the vertical lines sit centred: width 1000 and
            // side 158 give count 6, end (1000 - 948) / 2 = 26, and lines at 26, 184, ... 974. The
            // same horizontal offset is also reused for the horizontal lines.
            int end = (int) ((width - sideLength * count) / 2f);

            for (int i = 0; i <= count; i++) {
                canvas.drawLine(sideLength * i + end, 0, sideLength * i + end, height, mPaintLine);
            }
            count = height / sideLength;
            for (int i = 0; i <= count; i++) {
                canvas.drawLine(0, sideLength * i + end, width, sideLength * i + end, mPaintLine);
            }
        }
        super.onDraw(canvas);
    }
}
