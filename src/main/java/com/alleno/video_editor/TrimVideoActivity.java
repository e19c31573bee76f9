package com.alleno.video_editor;

import android.content.ContentValues;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the video at extra "srcPath" and saves the part between the timeline's two handles beside
 * it, as FileUtils.getTargetFileName names it.
 */
public class TrimVideoActivity extends BaseActivity implements TrimTimeLineListener {
    private static final String TAG = TrimVideoActivity.class.getSimpleName();
    String srcPath;
    VideoView videoView;
    TrimTimeLineView timeLine;
    /* The video's length in ms, known once the player is prepared */
    int length;
    Handler handler = new Handler();

    // Moves the red line along with playback.
    Runnable playBarTick = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                timeLine.changeCurrentPlayBar(getCurrent());
            }
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_trim_video;
    }

    @Override
    protected void onCreateAfterPermission(boolean isGranted) {
        if (!isGranted) {
            finish();
            return;
        }
        srcPath = getIntent().getStringExtra("srcPath");
        videoView = findViewById(R.id.videoView);
        timeLine = findViewById(R.id.timeLine);
        timeLine.setTimeLineListener(this);
        // initAnimation reads the timeline's width, so it waits until the timeline is laid out.
        timeLine.post(new Runnable() {
            @Override
            public void run() {
                timeLine.initAnimation();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                length = mp.getDuration();
            }
        });
        videoView.setVideoPath(srcPath);
        videoView.start();
        handler.post(playBarTick);

        findViewById(R.id.trim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trim(timeLine.getMinValue() * length / 1000.0, timeLine.getMaxValue() * length / 1000.0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(playBarTick);
        super.onDestroy();
    }

    @Override
    public float getCurrent() {
        return length > 0 ? (float) videoView.getCurrentPosition() / length : 0;
    }

    @Override
    public void changeCurrent(float current) {
        videoView.seekTo((int) (current * length));
    }

    /**
     * Cuts off the UI thread; on success the new file goes into the media store and the screen
     * closes with RESULT_OK, otherwise a message shows and the screen stays.
     */
    private void trim(final double start, final double end) {
        final String targetPath = FileUtils.getTargetFileName(srcPath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean isSaved = cut(srcPath, targetPath, start, end);
                if (isSaved) {
                    addToMediaStore(new File(targetPath));
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSaved) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(context, R.string.trim_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Writes the part from start to end (in seconds) of an MP4 to targetPath. The cut begins at the
     * key frame at or before start, since a video track can only be decoded from a key frame. On
     * failure no file is left.
     */
    private static boolean cut(String srcPath, String targetPath, double start, double end) {
        File target = new File(targetPath);
        try {
            if (!isMp4(srcPath)) {
                throw new IOException("not an MP4");
            }
            Movie movie = MovieCreator.build(srcPath);
            List<Track> tracks = movie.getTracks();
            if (tracks.isEmpty()) {
                throw new IOException("no tracks");
            }
            for (Track track : tracks) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    start = keyFrameAtOrBefore(track, start);
                    break;
                }
            }
            movie.setTracks(new ArrayList<Track>());
            for (Track track : tracks) {
                movie.addTrack(new CroppedTrack(track, sampleAt(track, start), sampleAt(track, end)));
            }
            FileOutputStream out = new FileOutputStream(target);
            try {
                new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
            } finally {
                out.close();
            }
            for (Track track : tracks) {
                track.close();
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "cannot trim " + srcPath, e);
            target.delete();
            return false;
        }
    }

    /* An MP4 begins with its ftyp box; mp4parser would read on forever in a file that is not one. */
    private static boolean isMp4(String path) throws IOException {
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(path)) {
            return in.read(head) == head.length && new String(head, 4, 4, "US-ASCII").equals("ftyp");
        }
    }

    private static double keyFrameAtOrBefore(Track track, double seconds) {
        long[] durations = track.getSampleDurations();
        // Sync sample numbers start at 1.
        long[] keyFrames = track.getSyncSamples();
        double timescale = track.getTrackMetaData().getTimescale();
        double time = 0;
        double keyFrame = 0;
        for (int i = 0; i < durations.length && time <= seconds; i++) {
            if (Arrays.binarySearch(keyFrames, i + 1) >= 0) {
                keyFrame = time;
            }
            time += durations[i] / timescale;
        }
        return keyFrame;
    }

    /* The index of the first sample that starts at or after seconds */
    private static long sampleAt(Track track, double seconds) {
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double time = 0;
        int i = 0;
        while (i < durations.length && time < seconds) {
            time += durations[i++] / timescale;
        }
        return i;
    }

    private void addToMediaStore(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getPath());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, file.lastModified());
        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
