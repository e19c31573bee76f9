/*
 * Shows the device's videos in a grid backed by a media store cursor, and lets the user open one
 * for trimming or delete it after confirming. Once permission is granted it runs the query, binds
 * the cursor to the grid and wires tap and long-press handlers. Returning from the trim screen or
 * confirming a delete requeries the cursor and scrolls to the top. A touch listener on a cover
 * view shrinks the icon while a press that began over it is held and springs it back on release;
 * both steps use one shared animator that writes currentScale.
 */
package com.alleno.video_editor;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class MainActivity extends BaseActivity implements View.OnTouchListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /* Display the video on the grid */
    Cursor videocursor;
    GridView gridView;
    VideoCursorAdapter resourceCursorAdapter;
    View cover;
    View icon;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreateAfterPermission(boolean isGranted) {
        if (isGranted) {
            // Query the videos on external storage, newest first
            String[] proj = {MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.DATE_ADDED};

            // managedQuery lets the activity manage this cursor across its lifecycle. Rows come
            // newest first by DATE_TAKEN, and refreshData later requeries this same cursor.
            videocursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");
            gridView = findViewById(R.id.gridView);
            cover = findViewById(R.id.cover);
            icon = findViewById(R.id.mainIcon);
            // Touches go to the cover view, not to the icon; checkTouch decides in screen
            // coordinates whether a press hit the icon.
            cover.setOnTouchListener(this);

            resourceCursorAdapter = new VideoCursorAdapter(context, context, R.layout.video_preview, videocursor);
            gridView.setAdapter(resourceCursorAdapter);
            gridView.setOnItemClickListener(videogridlistener);
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The adapter item is the cursor moved to row i, so its DATA column gives that
                    // video's file path.
                    Cursor c = (Cursor) adapterView.getItemAtPosition(i);
                    int pathIndex = c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    final String filePath = c.getString(pathIndex);
                    confirmDelete(filePath);
                    // Returning true consumes the long press, so the item click does not also
                    // fire.
                    return true;
                }
            });
        } else {
            // 권한이 없으므로 그냥 finish();
            finish();
        }
    }

    private void confirmDelete(final String filePath) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(R.string.l_text_delete);
        alertDialog.setMessage(R.string.will_delete);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(R.string.l_text_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The delete runs on the UI thread, and refreshData then requeries so the removed
                // row drops out of the grid.
                dialog.dismiss();
                FileUtils.deleteFile(context, filePath);
                refreshData();
            }
        });

        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    private AdapterView.OnItemClickListener videogridlistener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            Cursor cursor = (Cursor) parent.getItemAtPosition(position);
            int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            String fname = cursor.getString(pathIndex);

            Intent intent = new Intent(context, TrimVideoActivity.class);
            intent.putExtra("srcPath", fname);
            // Request code 10 is never checked; onActivityResult refreshes on any result,
            // including a cancel.
            startActivityForResult(intent, 10);
        }
    };

    private void refreshData() {
        // requery reloads the rows into the same cursor so the grid reflects files added or
        // removed, and the view then scrolls back to the newest entry.
        videocursor.requery();
        resourceCursorAdapter.changeCursor(videocursor);
        gridView.smoothScrollToPosition(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshData();
    }

    float beforeX;
    float beforeY;
    ValueAnimator reaptAnimator;
    boolean isSelected = false;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean result = true;
        int action = motionEvent.getActionMasked() & MotionEvent.ACTION_MASK;

        // Raw coordinates are relative to the screen, which matches the screen rectangle that
        // checkTouch builds for the icon.
        float x = motionEvent.getRawX();
        float y = motionEvent.getRawY();

        if (action == MotionEvent.ACTION_DOWN) {
            Log.d("log", "down = " + x + "," + y);
            beforeX = x;
            beforeY = y;
            // Only a press that starts on the icon animates. The matching UP may land anywhere, or
            // the press may be cancelled, and either still releases it.
            isSelected = checkTouch(icon, (int) x, (int) y);
            if (isSelected) {
                touchDownAnimation();
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            beforeX = x;
            beforeY = y;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (isSelected) {
                touchUpAnimation();
            }
        } else {
            // Other actions return false, for example ACTION_POINTER_DOWN from a second finger.
            result = false;
        }

        return result;
    }

    /**
     * currentScale carries the icon's live scale between animators, so each new animator starts
     * wherever the previous one was cut off.
     */
    float currentScale = 1f;

    private void touchUpAnimation() {

        // Stop the running animator before replacing it, otherwise two animators would write
        // currentScale at once. It is cancelled, not paused, so that it ends and is let go.
        if (reaptAnimator != null && reaptAnimator.isRunning()) {
            reaptAnimator.cancel();
        }

        // The icon returns from its current scale to 1 over 300 ms; released at 0.85, it travels
        // from 0.85 to 1.
        PropertyValuesHolder scaleHolder = PropertyValuesHolder.ofFloat("current", currentScale, 1f);

        reaptAnimator = ValueAnimator.ofPropertyValuesHolder(scaleHolder);

        reaptAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScale = (float) animation.getAnimatedValue("current");
                refreshScale();
            }
        });
        reaptAnimator.addListener(new Animator.AnimatorListener() {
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
        // This cubic curve with control points (0.17, 0.63) and (0.2, 1) rises fast and then eases
        // into the target.
        reaptAnimator.setInterpolator(PathInterpolatorCompat.create(0.17f, 0.63f, 0.2f, 1f));
        reaptAnimator.setDuration(300);
        reaptAnimator.start();
    }

    /**
     * Both axes get the same factor, so the icon scales evenly about its pivot.
     */
    private void refreshScale() {
        icon.setScaleX(currentScale);
        icon.setScaleY(currentScale);
    }

    private void touchDownAnimation() {
        // Cancelling first keeps a single animator writing currentScale. A press during a release
        // animation therefore continues from the in-between value.
        if (reaptAnimator != null && reaptAnimator.isRunning()) {
            reaptAnimator.cancel();
        }

        // The icon shrinks to 0.7 over 200 ms, faster than the 300 ms release.
        PropertyValuesHolder scaleHolder = PropertyValuesHolder.ofFloat("current", currentScale, 0.7f);

        reaptAnimator = ValueAnimator.ofPropertyValuesHolder(scaleHolder);

        reaptAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentScale = (float) animation.getAnimatedValue("current");
                refreshScale();
            }
        });
        reaptAnimator.addListener(new Animator.AnimatorListener() {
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
        reaptAnimator.setInterpolator(PathInterpolatorCompat.create(0.17f, 0.63f, 0.2f, 1f));
        reaptAnimator.setDuration(200);
        reaptAnimator.start();
    }

    /**
     * These buffers are reused, so a touch check allocates nothing.
     */
    Rect outRect = new Rect();
    int[] location = new int[2];

    private boolean checkTouch(View view, int x, int y) {
        // getDrawingRect returns local bounds offset by the scroll position; shifting them by the
        // on-screen location makes them comparable to getRawX and getRawY.
        view.getDrawingRect(outRect);

        view.getLocationOnScreen(location);
        outRect.offset(location[0], location[1]);

        if (outRect.contains(x, y)) {
            return true;
        } else {
            return false;
        }
    }
}
