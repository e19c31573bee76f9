/*
 * Checks one CircleModel run on Robolectric's paused main looper. After four simulated seconds the
 * circle is finished and fully faded, and it has moved by exactly targetDx and targetDy, each
 * within 50 px. Starting a finished circle again moves it no further.
 */
package com.alleno.video_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleModelTest {

    @Test
    public void fadesOutOnceWhileDriftingAtMostFiftyPixelsFromWhereItStarted() {
        CircleModel circle = new CircleModel();
        circle.alpha = 1f;
        circle.cx = 100f;
        circle.cy = 200f;
        circle.startAnimation();
        shadowMainLooper().idleFor(Duration.ofSeconds(4));

        assertTrue(circle.isFinished);
        assertEquals(0f, circle.alpha, 0f);
        assertEquals(100f + circle.targetDx, circle.cx, 0.01f);
        assertEquals(200f + circle.targetDy, circle.cy, 0.01f);
        assertTrue(Math.abs(circle.targetDx) <= 50f && Math.abs(circle.targetDy) <= 50f);

        // Saved so the second run can be shown to leave the circle where it is.
        float cx = circle.cx;
        circle.startAnimation();
        shadowMainLooper().idleFor(Duration.ofSeconds(4));
        assertEquals(cx, circle.cx, 0f);
    }
}
