/*
 * Stream helpers: one drains and closes a stream, one closes and only logs failures, and one does
 * a buffered copy whose listener can stop it before 75% progress.
 */
package com.baidu.platformsdk.image;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {

    public interface CopyListener {
        /** @return <b>true</b> - if copying should be continued; <b>false</b> - if copying should be interrupted */
        boolean onBytesCopied(int current, int total);
    }

    /** Reads all data from incoming stream and close it silently */
    public static void consumeStream(InputStream stream) {
        final int BUFFER_SIZE = 32 * 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            while (true) {
                // Bytes are read and discarded until the end of the stream; an IOException is
                // logged and the stream is still closed.
                int count = stream.read(buffer, 0, BUFFER_SIZE);
                if (count == -1) {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeSilently(stream);
        }
    }

    /**
     * <p>closeable外部将不能再使用</p>
     */
    public static void closeSilently(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean copyStream(InputStream in, OutputStream os, CopyListener listener, int bufferSize) throws IOException {
        int current = 0;
        // available() is only an estimate; 0 or below becomes 512000 so the percentage in
        // shouldStopCopy has a nonzero divisor.
        int total = in.available();
        if (total <= 0) {//获取输入流大小
            total = 512000;
        }

        byte[] bytes = new byte[bufferSize];
        // The listener is asked once at 0, before any read.
        if (shouldStopCopy(listener, current, total)) {//判断是否需要取消本次加载（已加载75%以上时取消无效）
            return false;
        }
        int count;
        while ((count = in.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            if (shouldStopCopy(listener, current, total)) {
                return false;
            }
        }
        // Flushes only after a full copy; neither stream is closed here.
        os.flush();
        return true;
    }
    /** @return <b>true</b> - if listener interrupted copying and less than 75% was copied */
    private static boolean shouldStopCopy(CopyListener listener, int current, int total) {
        // Stops only when the listener returns false and progress is under 75%; 300000 of 400000
        // is exactly 75, so a refusal at that point is ignored.
        return listener != null
                && !listener.onBytesCopied(current, total)
                && current * 100 / total < 75;
    }
}
