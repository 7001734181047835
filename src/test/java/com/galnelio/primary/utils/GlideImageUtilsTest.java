/*
 * Checks that looking up a cover's cache file through GlideImageUtils five times leaves no
 * descriptor of this process open under the image_manager_disk_cache directory. It finds open
 * descriptors by reading the link targets under /proc/self/fd.
 */
package com.galnelio.primary.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class GlideImageUtilsTest {

    @Test
    public void cacheLookupsLeaveNoJournalOpen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String cover = "http://vod.media-host.example/cover/TB0701SX.jpg";
        for (int i = 0; i < 5; i++) {
            new GlideImageUtils(context).getCacheFile(cover);
        }
        assertEquals(0, openFilesUnder(new File(context.getCacheDir(), "image_manager_disk_cache")));
    }

    /**
     * Counts the open descriptors whose link target starts with the directory's canonical path; it
     * needs /proc, so it only works on Linux-like systems.
     */
    private static long openFilesUnder(File dir) throws Exception {
        String prefix = dir.getCanonicalPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString().startsWith(prefix);
                } catch (Exception gone) {
                    return false;
                }
            }).count();
        }
    }
}
