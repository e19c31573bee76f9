package com.alleno.video_editor;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

/**
 * One grid cell a video: its thumbnail, loaded through ImageLoaderHelper, and its name.
 */
public class VideoCursorAdapter extends ResourceCursorAdapter {
    private final Context imageContext;

    public VideoCursorAdapter(Context context, Context imageContext, int layout, Cursor c) {
        // With FLAG_REGISTER_CONTENT_OBSERVER the adapter registers an observer for changes to the
        // cursor's content.
        super(context, layout, c, FLAG_REGISTER_CONTENT_OBSERVER);
        this.imageContext = imageContext;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // getColumnIndexOrThrow throws if the cursor was queried without the DATA column.
        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
        ImageLoaderHelper.getInstance(imageContext).displayImage("file://" + path,
                (ImageView) view.findViewById(R.id.thumbnail));
        ((TextView) view.findViewById(R.id.name)).setText(
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
    }
}
