/*
 * Pins down two FileUtils rules. Trimmed copies go beside the source as trimmed-NNN-name with the
 * lowest free index for that name. getRootSubFolder makes its folder under oneshot on mounted
 * external storage, otherwise in the app's cache directory.
 */
package com.alleno.video_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void targetFileNameTakesTheLowestFreeIndexForThatName() throws Exception {
        File source = folder.newFile("a.mp4");
        folder.newFile("trimmed-000-a.mp4");
        folder.newFile("trimmed-002-a.mp4");
        // Index 001 is taken here, but for another source name, so it must not block 001 for
        // a.mp4.
        folder.newFile("trimmed-001-b.mp4");

        // 000 and 002 are taken, so the gap at 001 is chosen rather than 003.
        assertEquals(new File(folder.getRoot(), "trimmed-001-a.mp4").getPath(),
                FileUtils.getTargetFileName(source.getPath()));
    }

    @Test
    public void rootSubFolderIsMadeInTheAppFolderOnMountedStorageElseInTheCache() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File mounted = new File(FileUtils.getRootSubFolder(context, "clips"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "oneshot/clips"), mounted);
        assertTrue(mounted.isDirectory());

        // Removed storage forces the cache fallback.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        File cached = new File(FileUtils.getRootSubFolder(context, "clips"));
        assertEquals(new File(context.getCacheDir(), "clips"), cached);
        assertTrue(cached.isDirectory());
    }
}
