/*
 * Builds paths for trimmed output files and for the app's storage folders, and removes a video
 * from disk and from the media store. getTargetFileName picks the first unused numbered "trimmed-"
 * name in the input's folder. The folder helpers create any missing directory before they return
 * its path.
 */
package com.alleno.video_editor;

import android.content.Context;
import android.provider.MediaStore;
import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.List;

public class FileUtils {
    public static final String app_name = "oneshot";

    public static String getTargetFileName(String inputFileName) {

        File inputFilePath = new File(inputFileName).getAbsoluteFile();
        final String inputFileNameOnly = inputFilePath.getName();
        // Only names with the "trimmed-" prefix that end in the input's name are listed, which is
        // enough to test each candidate for a collision.
        String[] filelist = inputFilePath.getParentFile().list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename != null &&
                        filename.startsWith("trimmed-") &&
                        filename.endsWith(inputFileNameOnly);
            }
        });
        int i = 0;
        String candidate;
        List<String> fileNames = Arrays.asList(filelist);
        while (true) {
            // The counter starts at 000 and is zero-padded to three digits. With trimmed-000-a.mp4
            // and trimmed-001-a.mp4 present, the loop settles on trimmed-002-a.mp4.
            candidate = "trimmed-" + String.format("%03d", i++) + "-" + inputFileNameOnly;
            if (!fileNames.contains(candidate)) break;
        }
        return new File(inputFilePath.getParent(), candidate).getPath();
    }

    /**
     * Deletes the file and its media store row, so that a requery no longer lists it.
     */
    public static boolean deleteFile(Context context, String filePath) {
        // The media store row is matched by a DATA column equal to the exact path. The return
        // value reflects only whether the file itself was deleted.
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + " = ?", new String[]{filePath});
        return new File(filePath).delete();
    }

    public static String getRootSubFolder(Context context, String child) {
        return getRootSubFolder(context, child, false);
    }

    public static String getRootFolder(Context context) {
        File root;
        // When external storage is mounted, the root is a named folder on it; otherwise the app's
        // cache directory is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            root = new File(Environment.getExternalStorageDirectory(), app_name);
        } else {
            root = context.getCacheDir();
        }

        if (!root.exists()) {
            root.mkdirs();
        }
        return root.getPath();
    }

    public static String getRootSubFolder(Context context, String child, boolean hideFromScan) {

        String path = getRootFolder(context) + "/" + child;

        File subFolder = new File(path);

        if (!subFolder.exists()) {
            subFolder.mkdirs();
        }

        return subFolder.getPath();
    }
}
