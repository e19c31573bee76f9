/*
 * Draws a trimming timeline background: 21 evenly spaced blue tick lines, dark shading outside the
 * kept range, and a red line at the current position. changeCurrentMinMax stores three fractions
 * of the view's width and requests a redraw.
 */
package com.alleno.video_editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TrimTimeLineBGView extends View {

    float max;
    float min;
    float current;
    boolean haveFirstDraw = false;

    Paint paint = new Paint();
    Paint coverPaint;

    public TrimTimeLineBGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        coverPaint = new Paint();
        coverPaint.setColor(Color.parseColor("#000000"));
        coverPaint.setStyle(Paint.Style.FILL);
        coverPaint.setAlpha(150);
    }

    public void changeCurrentMinMax(float current, float min, float max) {
        this.max = max;
        this.min = min;
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (max > 0) {
            haveFirstDraw = true;
        }

        int blocks = 20;
        // This is integer division: at a width of 1000 the ticks sit 50 px apart and the 21st
        // lands at 1000; at 1010 the last tick is still at 1000, leaving 10 px after it.
        int barwidth = w / blocks;
        paint.setColor(Color.parseColor("#5d96c6"));
        for (int i = 0; i < blocks + 1; i++) {
            // Even ticks are drawn at alpha 220 and odd ticks at 120, so strong and faint lines
            // alternate.
            if (i % 2 == 0) {
                paint.setAlpha(220);
            } else {
                paint.setAlpha(120);
            }
            canvas.drawLine(i * barwidth, 0, i * barwidth, h, paint);
        }

        // min, max and current are fractions of the width, so a min of 0.2 shades from 0 to 0.2w.
        canvas.drawRect(0, 0, min * w, h, coverPaint);
        canvas.drawRect(max * w, 0, w, h, coverPaint);

        paint.setColor(Color.parseColor("#ff0000"));

        canvas.drawLine(w * current, 0, w * current, h, paint);

    }
}
