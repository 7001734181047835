package com.melveren.utillibrary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void lockedWriteLeavesTheFileWholeUntilItHoldsTheLock() throws Exception {
        File file = File.createTempFile("settings", ".json");
        file.deleteOnExit();
        FileUtil.stringToFileLocked("{\"a\":1}", file);

        // A reader holds the lock: the writer must not have emptied the file yet.
        try (RandomAccessFile reader = new RandomAccessFile(file, "rw"); FileLock lock = reader.getChannel().lock()) {
            try {
                FileUtil.stringToFileLocked("{}", file);
            } catch (OverlappingFileLockException sameProcess) {
                // In one process the lock is refused instead of waited for.
            }
            // Whether the second write waited or was refused, the first content must be intact. A
            // write that emptied the file before locking would fail here.
            assertEquals("{\"a\":1}", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
    }
}
