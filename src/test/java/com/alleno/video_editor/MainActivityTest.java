/*
 * Drives MainActivity through Launcher, which fills the media store stub from a temporary folder
 * holding three copies of one test clip and answers the storage request. The tests cover grid
 * order and cells, closing on refusal, and opening the trim screen for a result with a re-query on
 * any result. They also cover confirming before a delete and the press feedback on the main icon.
 * Each step idles Robolectric's main looper so posted work and animations end before the asserts.
 */
package com.alleno.video_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File oldest;
    File middle;
    File newest;

    @Before
    public void videos() throws IOException {
        // Copied out of both name order and time order, so only a sort by time gives newest,
        // middle, oldest.
        middle = video(folder.getRoot(), "b.mp4", 2_000_000L);
        newest = video(folder.getRoot(), "c.mp4", 3_000_000L);
        oldest = video(folder.getRoot(), "a.mp4", 1_000_000L);
    }

    static File video(File dir, String name, long lastModified) throws IOException {
        File file = new File(dir, name);
        Files.copy(new File("src/test/data/clip.mp4").toPath(), file.toPath());
        // The stub stores this as date-added seconds (1,000, 2,000, 3,000) and as date-taken
        // milliseconds.
        file.setLastModified(lastModified);
        return file;
    }

    static List<String> listed(GridView grid) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            Cursor c = (Cursor) grid.getItemAtPosition(i);
            paths.add(c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
        }
        return paths;
    }

    @Test
    public void grantedStartListsVideosNewestFirstWithThumbnailAndName() {
        MainActivity activity = Launcher.start(folder.getRoot(), true);
        GridView grid = activity.findViewById(R.id.gridView);

        assertEquals(Arrays.asList(newest.getPath(), middle.getPath(), oldest.getPath()), listed(grid));
        View cell = grid.getChildAt(0);
        assertEquals("c.mp4", ((TextView) cell.findViewById(R.id.name)).getText().toString());
        String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) cell.findViewById(R.id.thumbnail));
        assertTrue(loading, loading.startsWith("file://" + newest.getPath()));
    }

    @Test
    public void refusedPermissionClosesTheScreen() {
        assertTrue(Launcher.start(folder.getRoot(), false).isFinishing());
    }

    @Test
    public void tapOpensTrimScreenAndAnyReturnRequeries() {
        MainActivity activity = Launcher.start(folder.getRoot(), true);
        GridView grid = activity.findViewById(R.id.gridView);

        // Position 1 is the middle video in the newest-first order.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TrimVideoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(middle.getPath(), started.intent.getStringExtra("srcPath"));
        // 10 is the request code MainActivity is expected to use for the trim screen.
        assertEquals(10, started.requestCode);

        // Emptying the store before a cancelled result shows that even RESULT_CANCELED makes the
        // grid query again. Without that query the count would stay 3.
        activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, grid.getCount());
    }

    @Test
    public void longPressCancelKeepsTheVideoAndDeleteRemovesIt() {
        MainActivity activity = Launcher.start(folder.getRoot(), true);
        GridView grid = activity.findViewById(R.id.gridView);

        longPressAndAnswer(grid, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(newest.exists());
        assertEquals(3, grid.getCount());

        // Position 0 is still the newest video, so confirming deletes that file and its row and
        // keeps the rest in order.
        longPressAndAnswer(grid, DialogInterface.BUTTON_POSITIVE);
        assertFalse(newest.exists());
        assertTrue(middle.exists());
        assertEquals(Arrays.asList(middle.getPath(), oldest.getPath()), listed(grid));
    }

    private static void longPressAndAnswer(GridView grid, int button) {
        // Calls the listener directly instead of simulating a touch, so no long-press timing is
        // involved.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowMainLooper().idle();
    }

    @Test
    public void pressOnTheIconShrinksItUntilReleaseAndAPressBesideItDoesNothing() {
        MainActivity activity = Launcher.start(folder.getRoot(), true);
        View cover = activity.findViewById(R.id.cover);
        View icon = activity.findViewById(R.id.mainIcon);
        int[] at = new int[2];
        icon.getLocationOnScreen(at);
        float y = at[1] + icon.getHeight() / 2f;

        // One pixel left of the icon, so the cover must hit-test the icon rather than react to any
        // touch.
        press(cover, MotionEvent.ACTION_DOWN, at[0] - 1, y);
        assertEquals(1f, icon.getScaleX(), 0f);
        press(cover, MotionEvent.ACTION_UP, at[0] - 1, y);

        press(cover, MotionEvent.ACTION_DOWN, at[0] + icon.getWidth() / 2f, y);
        // A press inside the icon shrinks it to 0.7 on both axes once press has idled 400 ms for
        // the animation.
        assertEquals(0.7f, icon.getScaleX(), 0.001f);
        assertEquals(0.7f, icon.getScaleY(), 0.001f);
        // The release lands 50 px outside the icon and still restores scale 1.
        press(cover, MotionEvent.ACTION_UP, at[0] - 50, y);
        assertEquals(1f, icon.getScaleX(), 0.001f);
    }

    private static void press(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowMainLooper().idleFor(Duration.ofMillis(400));
    }
}
