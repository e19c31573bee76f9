/*
 * Holds the position, color and opacity of one circle and, once started, fades it to zero over one
 * to four seconds while it drifts up to 50 units per axis from where it stood. Callers read the
 * public fields; the animator rewrites alpha, cx and cy on each update, and isFinished turns true
 * when the fade ends.
 */
package com.alleno.video_editor;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;

public class CircleModel {
    public int color;
    public int colorOrigin;
    public float alpha;
    public float radius;
    public float baseCx;
    public float baseCy;
    public float cx;
    public float cy;
    boolean isFinished = false;
    boolean isStarted = false;
    public float[] hsl = new float[3];
    public boolean isOverlay;

    float targetDx;
    float targetDy;

    public void startAnimation() {
        // A second call is ignored, so each model runs its fade only once.
        if (isStarted) return;
        isStarted = true;
        // The duration falls between 1000 and 4000 ms, because Math.random() is in [0, 1).
        long duration = (long) (1000.0 + 3000.0 * Math.random());
        float maxDistance = 50;
        targetDx = (float) (Math.random() * maxDistance);
        targetDy = (float) (Math.random() * maxDistance);
        // The cast of random*2 yields 0 or 1, so each axis flips sign with even odds; for example,
        // a targetDx of 30 becomes -30 on a 0.
        int xPlusMinus = (int) (Math.random() * 2);
        if (xPlusMinus % 2 == 0) {
            targetDx *= -1;
        }
        int yPlusMinus = (int) (Math.random() * 2);
        if (yPlusMinus % 2 == 0) {
            targetDy *= -1;
        }

        // The base is captured here so the drift is measured from the start point rather than from
        // the moving cx.
        baseCx = cx;
        baseCy = cy;

        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("current", alpha, 0f);

        ValueAnimator fadeAnimator = ValueAnimator.ofPropertyValuesHolder(alphaHolder);

        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float current = (float) animation.getAnimatedValue("current");
                alpha = current;
                // The offset grows as alpha drops. At current 0.25 the circle is 0.75 of targetDx
                // from its base, and it reaches the full offset when current hits 0.
                cx = baseCx + targetDx * (1f - current);
                cy = baseCy + targetDy * (1f - current);

            }
        });
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                alpha = 0;
                isFinished = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeAnimator.setDuration(duration);
        fadeAnimator.start();
    }

}
