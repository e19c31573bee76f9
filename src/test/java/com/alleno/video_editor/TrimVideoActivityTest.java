/*
 * Checks the trim screen on one known clip: handle fade-in, a play bar that follows playback,
 * seeking by drag, crossed handles, saving a range beside the source with a re-listing in the
 * grid, and the failure message. Each test reaches the screen through Launcher and a grid tap.
 * open then hands the VideoView's prepared listener a shadow player that reports 2,000 ms. Drags
 * are in pixels, and here 150 px moves a handle by 0.5.
 */
package com.alleno.video_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrimVideoActivityTest {
    /* src/test/data/clip.mp4 lasts 2 s at 10 frames a second, with a key frame every 0.5 s */
    private static final int LENGTH = 2000;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File clip;

    @Before
    public void video() throws Exception {
        // The only video in the folder, so the grid tap at position 0 opens it.
        clip = MainActivityTest.video(folder.getRoot(), "clip.mp4", 1_000_000L);
    }

    @Test
    public void handlesFadeInThePlayBarFollowsPlaybackAndDraggingAHandleSeeks() throws Exception {
        TrimVideoActivity trim = open(tapTheVideo(Launcher.start(folder.getRoot(), true)));
        TrimTimeLineView timeLine = trim.timeLine;
        assertEquals(1f, timeLine.start.getAlpha(), 0f);
        assertEquals(1f, timeLine.end.getAlpha(), 0f);
        assertEquals(1f, timeLine.currentPercent(1), 0.001f);

        trim.videoView.seekTo(500);
        shadowMainLooper().idleFor(Duration.ofMillis(200));
        // 500 of 2,000 ms is 0.25; the 200 ms idle lets the 100 ms play-bar tick copy it across.
        assertEquals(0.25f, timeLine.bg.current, 0.001f);

        // Moving 150 px left takes the end handle from 1 to 0.5, which also seeks to 0.5 × 2,000 =
        // 1,000 ms.
        drag(timeLine, timeLine.end, -150);
        assertEquals(0.5f, timeLine.currentPercent(1), 0.001f);
        assertEquals(1000, trim.videoView.getCurrentPosition());
        assertEquals(0.5f, timeLine.bg.current, 0.001f);
        assertEquals(0.5f, timeLine.bg.max, 0.001f);
    }

    @Test
    public void crossedHandlesSwapImagesTheRangeStaysOrderedAndResetSpansAll() throws Exception {
        TrimTimeLineView timeLine = open(tapTheVideo(Launcher.start(folder.getRoot(), true))).timeLine;
        // The end handle goes from 1 to 0.2 (240 px), then the start handle goes from 0 past it to
        // 0.5 (150 px), so the two cross.
        drag(timeLine, timeLine.end, -240);
        drag(timeLine, timeLine.start, 150);

        // After crossing, the handle named start holds the upper value and shows the right image,
        // while end shows the left.
        assertEquals(R.drawable.right, shadowOf(timeLine.start.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.left, shadowOf(timeLine.end.getDrawable()).getCreatedFromResId());
        assertEquals(0.2f, timeLine.getMinValue(), 0.001f);
        assertEquals(0.5f, timeLine.getMaxValue(), 0.001f);
        assertEquals(0.2f, timeLine.bg.min, 0.001f);
        assertEquals(0.5f, timeLine.bg.max, 0.001f);

        // Far past the left edge it clamps at 0 and, as the lower handle again, shows the left
        // image.
        drag(timeLine, timeLine.start, -1000);
        assertEquals(0f, timeLine.currentPercent(0), 0f);
        assertEquals(R.drawable.left, shadowOf(timeLine.start.getDrawable()).getCreatedFromResId());

        timeLine.resetView();
        assertEquals(0f, timeLine.currentPercent(0), 0f);
        assertEquals(1f, timeLine.currentPercent(1), 0f);
    }

    @Test
    public void trimSavesTheRangeBesideTheSourceAndTheGridListsIt() throws Exception {
        MainActivity main = Launcher.start(folder.getRoot(), true);
        Intent intent = tapTheVideo(main);
        TrimVideoActivity first = open(intent);
        // 90 px is 0.3, so the end handle ends at 0.7 and the start handle at 0.3.
        drag(first.timeLine, first.timeLine.end, -90);
        drag(first.timeLine, first.timeLine.start, 90);
        trim(first);
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        // 0.6 s to 1.4 s, begun at the key frame before 0.6 s
        double seconds = seconds(new File(folder.getRoot(), "trimmed-000-clip.mp4"));
        // Starting at the 0.5 s key frame makes the copy 0.9 s long; the bounds accept 0.8 s up to
        // one key-frame interval more.
        assertTrue("" + seconds, seconds >= 0.8 && seconds <= 0.8 + 0.5);

        // The same intent opens a fresh screen whose handles span all 2 s, and this copy takes the
        // next free index, 001.
        trim(open(intent));
        assertEquals(LENGTH / 1000.0, seconds(new File(folder.getRoot(), "trimmed-001-clip.mp4")), 0.001);

        // The result makes the main screen query again; both copies are in the store because the
        // trim screen inserted them.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(MainActivityTest.listed((GridView) main.findViewById(R.id.gridView)).containsAll(Arrays.asList(
                clip.getPath(), folder.getRoot() + "/trimmed-000-clip.mp4", folder.getRoot() + "/trimmed-001-clip.mp4")));
    }

    @Test
    public void aFileThatCannotBeCutGivesAMessageAndLeavesNoFile() throws Exception {
        // Text has no ftyp box, so the cut fails before anything is written.
        Files.write(clip.toPath(), "not a video".getBytes());
        TrimVideoActivity trim = open(tapTheVideo(Launcher.start(folder.getRoot(), true)));
        trim(trim);

        assertEquals(trim.getString(R.string.trim_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(trim.isFinishing());
        assertEquals(Arrays.asList("clip.mp4"), Arrays.asList(folder.getRoot().list()));
    }

    private static Intent tapTheVideo(MainActivity main) {
        GridView grid = main.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /* Starts the trim screen, lets the player report the length and the handles fade in */
    private static TrimVideoActivity open(Intent intent) throws Exception {
        TrimVideoActivity trim = Robolectric.buildActivity(TrimVideoActivity.class, intent).setup().get();
        String path = intent.getStringExtra("srcPath");
        // The shadow player reports 2,000 ms for this path; the prepared listener then stores that
        // as the activity's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        shadowOf(trim.videoView).getOnPreparedListener().onPrepared(player);
        // Lets the timeline's posted initAnimation run and the handles fade in.
        shadowMainLooper().idleFor(Duration.ofSeconds(2));
        return trim;
    }

    private static void drag(TrimTimeLineView timeLine, View handle, float dx) {
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        timeLine.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        timeLine.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        timeLine.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y, 0));
        shadowMainLooper().idleFor(Duration.ofMillis(200));
    }

    private static void trim(TrimVideoActivity trim) throws InterruptedException {
        trim.findViewById(R.id.trim).performClick();
        // cut runs on a real thread, so this polls for up to about 10 s, idling the main looper
        // each time so runOnUiThread's work runs. It stops when the screen finishes or a toast
        // shows.
        for (int i = 0; i < 1000 && !trim.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowMainLooper().idle();
        }
    }

    private static double seconds(File video) throws Exception {
        // Sums the first track's sample durations and divides by its timescale to get seconds.
        Track track = MovieCreator.build(video.getPath()).getTracks().get(0);
        long total = 0;
        for (long duration : track.getSampleDurations()) {
            total += duration;
        }
        return (double) total / track.getTrackMetaData().getTimescale();
    }
}
