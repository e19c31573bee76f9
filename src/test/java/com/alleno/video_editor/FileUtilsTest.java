package com.alleno.video_editor;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void targetFileNameTakesTheLowestFreeIndexForThatName() throws Exception {
        File source = folder.newFile("a.mp4");
        folder.newFile("trimmed-000-a.mp4");
        folder.newFile("trimmed-002-a.mp4");
        folder.newFile("trimmed-001-b.mp4");

        assertEquals(new File(folder.getRoot(), "trimmed-001-a.mp4").getPath(),
                FileUtils.getTargetFileName(source.getPath()));
    }
}
