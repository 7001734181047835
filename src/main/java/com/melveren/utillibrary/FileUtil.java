/*
 * Synchronous file helpers on java.io and NIO channels: UTF-8 string reads and writes of streams
 * and whole files, regex replacement inside a file, copies by channel transfer or buffered loop,
 * recursive delete and readable sizes. Every method that takes streams closes them, so callers
 * hand over ownership. fileToStringLocked and stringToFileLocked pair a process-wide monitor with
 * an OS file lock, so readers and writers that both use them do not interleave on one file.
 * Failures mostly come back as false or null rather than exceptions.
 */
package com.melveren.utillibrary;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;

/**
 * @ClassName: FileUtil
 * @Description: 操作同步读写文件工具类
 */
public class FileUtil {
    private static final String TAG = Log.TAG + FileUtil.class.getSimpleName();
    /**
     * Serializes the two locked methods within this process; without it a second thread would get
     * OverlappingFileLockException from channel.lock(), an unchecked exception the retry loops do
     * not catch, while the FileLock itself coordinates with other processes.
     */
    private static final Object sFileLock = new Object();

    /**
     * Decodes as UTF-8 the bytes from one read() into a buffer sized by available(); the stream is
     * closed before returning, and an IOException yields null.
     */
    public static String toString(InputStream is) {
        try {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            return new String(buffer, Charset.forName("UTF-8"));
        } catch (IOException ex) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }
        return null;
    }

    /**
     * Returns false only if write or flush throws IOException; os is closed afterwards either way,
     * so it cannot be reused.
     */
    public static boolean writeString(OutputStream os, String s) {
        try {
            os.write(s.getBytes(Charset.forName("UTF-8")));
            os.flush();
            return true;
        } catch (IOException ex) {
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * read whole file to str
     */
    public static String readFileString(File file) {
        try {
            return toString(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * str replace str
     */
    public static boolean replaceFileContent(File file, String src, String targ) {
        String str = readFileString(file);
        // An unreadable or empty file is left untouched rather than rewritten, and false returned.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // src is a regular expression and targ a replacement pattern, so '.', '$' and '\' keep
        // their regex meaning; every match is replaced.
        str = str.replaceAll(src, targ);
        try {
            // Opening the stream truncates the file before the new text is written; writeString
            // then closes it.
            return writeString(new FileOutputStream(file), str);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据字符流【文件通道拷贝文件】拷贝文件
     *
     * @param src  源文件路径
     * @param dest 目标文件路径
     */
    public static boolean copyFileWithFileChannel(String src, String dest) {
        return copyFileWithFileChannel(new File(src), new File(dest));
    }

    /**
     * 根据字符流【文件通道拷贝文件】拷贝文件
     *
     * @param src  源文件路径
     * @param dest 目标文件路径
     */
    public static boolean copyFileWithFileChannel(File src, File dest) {
        // Throws if dest has no parent directory.
        dest.getParentFile().mkdirs();
        //当所要读取的文件不存在时，函数不会把原文件覆盖
        FileInputStream input = null;
        FileOutputStream output;
        try {
            input = new FileInputStream(src);
            // Opening the output truncates dest, so it is opened only after the source opened
            // without error.
            output = new FileOutputStream(dest);
        } catch (FileNotFoundException e1) {
            // Only input can be open here, since output is the last assignment in the try; it is
            // closed so its descriptor does not leak.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            return false;
        }
        return copyFileWithFileChannel(input, output);
    }

    /**
     * 【文件通道拷贝文件】
     */
    public static boolean copyFileWithFileChannel(FileInputStream input, FileOutputStream output) {
        boolean result = true;
        //通过这个通道使文件之间建立连通，传递数据
        try {
            FileChannel inChannel = input.getChannel();
            FileChannel outChannel = output.getChannel();
            // transferFrom writes into the output file from offset 0, reading from the input's
            // current position, and asks for the source's size in bytes.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (IOException e) {
            result = false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 使用文件流【普通方法】拷贝文件
     */
    public static boolean copyFile(InputStream input, FileOutputStream output) {
        boolean result = true;
        try {
            // Copies through an 8096-byte buffer until read() returns -1 at end of stream; the
            // input may be any InputStream, not only a file.
            byte[] buf = new byte[8096];
            int len = 0;
            while ((len = input.read(buf, 0, 8096)) >= 0) {
                output.write(buf, 0, len);
            }
            output.flush();
        } catch (IOException e) {
            result = false;
        } finally {
            try {
                input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the whole file as UTF-8 under an exclusive OS lock, returning null on IOException. The
     * "rw" mode is needed because an exclusive lock() requires a writable channel, and it creates
     * the file when missing.
     */
    public static String fileToStringLocked(File file) {
        synchronized (sFileLock) {
            FileChannel channel = null;
            RandomAccessFile raf = null;
            FileLock lock = null;
            try {
                raf = new RandomAccessFile(file, "rw");
                channel = raf.getChannel();
                // lock() blocks while another process holds the file; if it throws IOException the
                // loop sleeps 50 ms and retries with no limit.
                do {
                    try {
                        lock = channel.lock();
                    } catch (IOException e) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                } while (lock == null);
                // The buffer spans the whole file, its size cast to int, and a single read fills
                // it; the string decodes the full buffer array.
                ByteBuffer buff = ByteBuffer.allocate((int) channel.size());
                if (channel.read(buff) != -1) {
                    return new String(buff.array(), Charset.forName("UTF-8"));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing raf closes the channel, which releases the lock, so the later release()
                // may throw ClosedChannelException, an IOException swallowed here.
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (IOException e) {
                    }
                }
            }
            return null;
        }
    }

    /**
     * Replaces the file's contents with content in UTF-8 under the same monitor and OS lock as
     * fileToStringLocked, creating parent directories and the file as needed; returns false for a
     * null target or any IOException.
     */
    public static boolean stringToFileLocked(String content, File targetFile) {
        synchronized (sFileLock) {
            if(targetFile == null) return false;
            FileOutputStream fos = null;
            FileChannel channel = null;
            FileLock lock = null;

            try {
                targetFile.getParentFile().mkdirs();
                if (!targetFile.exists()) {
                    targetFile.createNewFile();
                }
                // Opened to append, so nothing is truncated before the lock is taken; the file is
                // emptied once the lock is held.
                fos = new FileOutputStream(targetFile, true);
                channel = fos.getChannel();

                do {
                    try {
                        lock = channel.lock();
                    } catch (IOException e) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                } while (lock == null);
                // In append mode each write goes to the end of the file, which after truncate(0)
                // is offset 0; force(true) pushes data and metadata to storage before the lock is
                // dropped.
                channel.truncate(0);
                channel.write(ByteBuffer.wrap(content.getBytes(Charset.forName("UTF-8"))));
                channel.force(true);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (IOException e) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
            return true;
        }
    }

    public static void delete(String file) {
        delete(new File(file));
    }

    /**
     * Children are deleted first because File.delete() removes only empty directories; a null from
     * listFiles() skips straight to deleting the directory itself, and no failure is reported.
     */
    public static void delete(File file) {
        if(file == null) return;
        if (file.isDirectory()) {
            File[] fs = file.listFiles();
            if (fs != null) {
                for (File f : fs) {
                    delete(f);
                }
            }
        }
        file.delete();
    }


    /**
     * Each step divides by 1024 and truncates to one decimal with ROUND_DOWN, starting from the
     * previous truncated value; e.g. 1536 gives "1.5 KB", 1572864 gives "1.5 MB", and 500 gives
     * "500.0 B" since bytes print as a double.
     */
    public static String getFileSize(long size) {
        if (size < 1024) {
            return (double) size + " B";
        } else {
            double kb = new BigDecimal((double) size / 1024)
                    .setScale(1, BigDecimal.ROUND_DOWN).doubleValue();

            if (kb < 1024) {
                return kb + " KB";
            } else {
                double mb = new BigDecimal(kb / 1024)
                        .setScale(1, BigDecimal.ROUND_DOWN).doubleValue();
                if (mb < 1024) {
                    return mb + " MB";
                } else {
                    return new BigDecimal(mb / 1024)
                            .setScale(1, BigDecimal.ROUND_DOWN)
                            .doubleValue()
                            + " GB";
                }

            }
        }
    }

    public static boolean isSymbolicLink(File file) {
        // Always reports that the file is not a symbolic link
        return false;
    }
}
