/*
 * Implements a trim bar: two draggable handle images (start and end) sit over a background view,
 * and their horizontal translation encodes a position between 0 and 1. On each touch, the handle
 * under the finger is found, moved by the finger's horizontal delta, clamped inside the view and
 * re-imaged if the two handles have crossed. After each change the selected handle's fraction goes
 * to the listener, and the ordered lower and upper fractions go to the background. The reveal
 * animation and the press and release animations share one animator field, so starting one cancels
 * any that is running. The view must be laid out before resetView, initAnimation or any position
 * read, because every position is derived from view widths.
 */
package com.alleno.video_editor;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class TrimTimeLineView extends RelativeLayout implements View.OnTouchListener {
    /**
     * Index 0 is the start handle and the last index is the end handle; other methods address the
     * handles by these indexes.
     */
    ArrayList<View> barArray = new ArrayList<>();
    /**
     * Last raw screen X of the touch, used to turn each move event into a delta.
     */
    float beforeX;
    float beforeY;
    /**
     * Index into barArray of the handle being dragged, or -1 when no handle is held.
     */
    int selectedView = -1;
    boolean targetCross = false;
    boolean isCross = false;
    boolean isAnimating = false;

    /**
     * Holds the reveal, press or release animator so that a new one can cancel the one before it.
     */
    ValueAnimator reaptAnimator;
    TrimTimeLineBGView bg;

    ImageView start;
    ImageView end;
    TrimTimeLineListener listener;
    /**
     * Reused on every hit test instead of allocating a rectangle and array per touch event.
     */
    Rect outRect = new Rect();
    int[] location = new int[2];

    public TrimTimeLineView(final Context context,
            AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_trim_time_line, this, true);
        bg = findViewById(R.id.bg);

        start = findViewById(R.id.start);
        end = findViewById(R.id.end);

        barArray.add(start);
        barArray.add(end);

        setOnTouchListener(this);
    }

    public void setTimeLineListener(TrimTimeLineListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the start handle at the left edge and the end handle at the right edge, where its
     * fraction becomes 1.
     */
    public void resetView() {
        if (barArray.size() > 0) {
            barArray.get(0).setTranslationX(0);
            barArray.get(barArray.size() - 1).setTranslationX(getWidth() - barArray.get(0).getWidth());

            notifyTimeLineChanged();
        }
    }

    /**
     * Reveal animation: after a 500 ms delay the end handle slides from the left edge to the right
     * edge over 900 ms. Both handles fade in as it moves.
     */
    public void initAnimation() {
        // Pixel travel of the end handle; with a view 1000 wide and a handle 40 wide the handle
        // ends at 960.
        final float target = getWidth() - barArray.get(0).getWidth();
        barArray.get(barArray.size() - 1).setAlpha(0);
        barArray.get(0).setAlpha(0);

        PropertyValuesHolder
                translationHolder = PropertyValuesHolder.ofFloat("current", 0, target);
        reaptAnimator = ValueAnimator.ofPropertyValuesHolder(translationHolder);
        reaptAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float current = (float) animation.getAnimatedValue("current");


                barArray.get(barArray.size() - 1).setTranslationX(current);
                // Opacity follows progress, so at 480 of 960 pixels both handles are half visible.
                barArray.get(barArray.size() - 1).setAlpha(current / target);
                barArray.get(0).setAlpha(current / target);
                bg.changeCurrentMinMax(current, currentPercent(0), currentPercent(1));
            }
        });
        reaptAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the final position and opacity explicitly, which also completes the layout
                // when a press cancels this animator mid-run, since cancelling a ValueAnimator
                // also ends it.
                barArray.get(barArray.size() - 1).setTranslationX(target);
                bg.changeCurrentMinMax(target, currentPercent(0), currentPercent(1));
                barArray.get(barArray.size() - 1).setAlpha(1);
                barArray.get(0).setAlpha(1);

                notifyTimeLineChanged();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        reaptAnimator.setStartDelay(500);
        reaptAnimator.setInterpolator(PathInterpolatorCompat.create(0.17f, 0.63f, 0.2f, 1.0f));
        reaptAnimator.setDuration(900);
        reaptAnimator.start();
    }

    /**
     * Passes the given value together with the two handle fractions to the background, ordered low
     * then high, because the handles may have crossed.
     */
    public void changeCurrentPlayBar(float value) {
        if (currentPercent(0) < currentPercent(1)) {
            bg.changeCurrentMinMax(value, currentPercent(0), currentPercent(1));
        } else {
            bg.changeCurrentMinMax(value, currentPercent(1), currentPercent(0));
        }
    }

    private void refreshBarColor() {
        for (int i = 0; i < barArray.size(); i++) {
            if (selectedView == i) {
            } else {
            }
        }

    }

    /**
     * Smallest handle fraction; the starting value is the view width, which is larger than any
     * fraction once the view is wider than 1 pixel.
     */
    public float getMinValue() {
        float min = getWidth();
        for (int i = 0; i < barArray.size(); i++) {
            if (min > currentPercent(i)) {
                min = currentPercent(i);
            }
        }
        return min;
    }

    /**
     * Largest handle fraction, starting from 0 because fractions are never negative once
     * translation is clamped.
     */
    public float getMaxValue() {
        float max = 0;
        for (int i = 0; i < barArray.size(); i++) {
            if (max < currentPercent(i)) {
                max = currentPercent(i);
            }
        }
        return max;
    }

    public void changeCurrent(float target) {
    }

    /**
     * Converts a handle's translation into a fraction of its travel range, the view width minus
     * the handle width. For example, with a view 1000 wide and a handle 40 wide, a translation of
     * 480 gives 480 / 960 = 0.5. If the view is no wider than the handle, the float division
     * yields infinity or NaN.
     */
    public float currentPercent(int index) {
        float totalWidth = getWidth() - (barArray.get(index).getWidth());
        float currentX = barArray.get(index).getTranslationX();
        return (currentX / totalWidth);
    }

    /**
     * dx is the previous X minus the current X, so subtracting it moves the handle with the
     * finger. For example, a handle at 100 with the finger moving from 300 to 320 gets dx = -20
     * and a target of 120.
     */
    public void refreshPosition(float dx) {
        if (selectedView != -1) {
            View tempView = barArray.get(selectedView);

            float width = tempView.getWidth();
            float current = tempView.getTranslationX();

            float targetX = current - dx;
            // Clamps the target to the range from 0 to the view width minus the handle width, so
            // the handle never leaves the view.
            if (targetX < 0) {
                targetX = 0;
            }

            if (targetX > (getWidth() - width)) {
                targetX = (getWidth() - width);
            }
            tempView.setTranslationX(targetX);

            // Swap the handle images when the bars cross each other
            if (start.getTranslationX() > end.getTranslationX()) {
                start.setImageResource(R.drawable.right);
                end.setImageResource(R.drawable.left);
            } else {
                end.setImageResource(R.drawable.right);
                start.setImageResource(R.drawable.left);
            }
        }
    }

    /**
     * Mirrors the start handle by animating its horizontal scale between 1 and -1 whenever the
     * crossed state differs from targetCross.
     */
    private void checkCrossAnimation() {
        if (isAnimating == false) {
            isAnimating = true;

            if (isCross != targetCross) {
                isCross = targetCross;
            } else {
                return;
            }

            PropertyValuesHolder
                    flipHolder = PropertyValuesHolder.ofFloat("current", 1, -1);
            final ValueAnimator flipAnimator = ValueAnimator.ofPropertyValuesHolder(flipHolder);
            flipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float current = (float) animation.getAnimatedValue("current");
                    // When crossing, the scale runs from 1 to -1; when uncrossing, the negation
                    // runs it from -1 back to 1.
                    if (isCross) {
                        barArray.get(0).setScaleX(current);
                    } else {
                        barArray.get(0).setScaleX(-current);
                    }
                }
            });
            flipAnimator.addListener(new ValueAnimator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isCross) {
                        barArray.get(0).setScaleX(-1);
                    } else {
                        barArray.get(0).setScaleX(1);
                    }
                    isAnimating = false;
                    // targetCross may have changed during the 200 ms flip, so the method runs
                    // again to catch up to it.
                    if (isCross != targetCross) {
                        checkCrossAnimation();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            flipAnimator.setInterpolator(PathInterpolatorCompat.create(0.17f, 0.63f, 0.2f, 1.0f));
            flipAnimator.setDuration(200);
            flipAnimator.start();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Raw screen coordinates are used because the hit test compares them against on-screen
        // handle rectangles.
        final int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        float currentX = ev.getRawX();
        float currentY = ev.getRawY();
        // Returning true on ACTION_DOWN is what makes the later MOVE and UP (or CANCEL) events
        // arrive here.
        if (action == MotionEvent.ACTION_DOWN) {
            Log.d("log", "down = " + currentX + "," + currentY);
            // -1 when the press lands on neither handle; later move events then leave both handles
            // in place.
            selectedView = findTouchView(currentX, currentY);
            beforeX = currentX;
            beforeY = currentY;

            refreshBarColor();
            // Reports the pressed handle's fraction straight away, before any movement.
            notifyTimeLineChanged();

            if (selectedView != -1) {
                touchDownAnimation(barArray.get(selectedView));
            }
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Only the horizontal delta is used; the Y values are stored but never affect the
            // handle position.
            float dx = beforeX - currentX;
            refreshPosition(dx);
            refreshBarColor();
            notifyTimeLineChanged();
            // Moving the reference point each event makes every delta relative to the previous
            // event rather than to the press.
            beforeX = currentX;
            beforeY = currentY;

            return true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {

            if (selectedView != -1) {
                touchUpAnimation(barArray.get(selectedView));
            }

            // Clearing the selection ends the drag, so no handle moves until the next press hits
            // one.
            selectedView = -1;
            refreshBarColor();
            notifyTimeLineChanged();
            return true;
        }

        return false;
    }

    /**
     * Does nothing without a listener or a held handle. The held handle's fraction is sent first,
     * then the listener's current value and the ordered fractions go to the background. For
     * example, with start at 0.7 and end at 0.3, the background receives 0.3 as the minimum and
     * 0.7 as the maximum.
     */
    private void notifyTimeLineChanged() {
        if (listener != null && selectedView != -1) {
            listener.changeCurrent(currentPercent(selectedView));
            if (currentPercent(0) < currentPercent(1)) {
                bg.changeCurrentMinMax(listener.getCurrent(), currentPercent(0), currentPercent(1));
            } else {
                bg.changeCurrentMinMax(listener.getCurrent(), currentPercent(1), currentPercent(0));
            }
        }
    }

    /**
     * The start handle is tested first, so when the handles overlap a press picks the start
     * handle.
     */
    private int findTouchView(float x, float y) {
        for (int i = 0; i < barArray.size(); i++) {
            if (isViewInBounds(barArray.get(i), (int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }

    private boolean isViewInBounds(View view, int x, int y) {
        // The drawing rectangle is in the view's own coordinates; offsetting it by the view's
        // screen location puts it in the same frame as the raw touch point.
        view.getDrawingRect(outRect);
        view.getLocationOnScreen(location);
        outRect.offset(location[0], location[1]);
        return outRect.contains(x, y);
    }

    private void touchUpAnimation(final View target) {
        // Any running press or fade-in animation is cancelled, which ends it, so that two
        // animators do not drive the same properties.
        if (reaptAnimator != null && reaptAnimator.isRunning()) {
            reaptAnimator.cancel();
        }
        PropertyValuesHolder
                scaleHolder = PropertyValuesHolder.ofFloat("current", target.getScaleX(), 1);
        reaptAnimator = ValueAnimator.ofPropertyValuesHolder(scaleHolder);
        reaptAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float current = (float) animation.getAnimatedValue("current");

                target.setScaleX(current);
                // Opacity is tied to scale, so the handle returns to fully opaque when it reaches
                // full size.
                target.setAlpha(current);
                target.setScaleY(current);
            }
        });
        reaptAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        reaptAnimator.setInterpolator(PathInterpolatorCompat.create(0.17f, 0.63f, 0.2f, 1.0f));
        reaptAnimator.setDuration(100);
        reaptAnimator.start();
    }

    /**
     * Press feedback: over 100 ms the held handle shrinks to 0.8 scale and 0.8 opacity, starting
     * from whatever scale it currently has.
     */
    private void touchDownAnimation(final View target) {
        if (reaptAnimator != null && reaptAnimator.isRunning()) {
            reaptAnimator.cancel();
        }
        PropertyValuesHolder
                scaleHolder = PropertyValuesHolder.ofFloat("current", target.getScaleX(), 0.8f);
        reaptAnimator = ValueAnimator.ofPropertyValuesHolder(scaleHolder);
        reaptAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float current = (float) animation.getAnimatedValue("current");
                target.setScaleX(current);
                target.setAlpha(current);
                target.setScaleY(current);
            }
        });
        reaptAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        reaptAnimator.setInterpolator(PathInterpolatorCompat.create(0.17f, 0.63f, 0.2f, 1.0f));
        reaptAnimator.setDuration(100);
        reaptAnimator.start();
    }
}
