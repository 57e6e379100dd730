/*
 * Reads a child process stream to its end on its own thread, so the process never blocks on a
 * full pipe. What it reads is discarded.
 */
package app.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class StreamDrainer implements Runnable {
    private final InputStream inputStream;
    private final String name;

    public StreamDrainer(InputStream inputStream, String name) {
        this.inputStream = inputStream;
        this.name = name;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        try {
            while (inputStream.read(buffer) != -1) {
                ;
            }
        } catch (IOException e) {
            Log.e("gamesec", name + ": " + Log.getStackTraceString(e));
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                Log.e("gamesec", name + ": " + Log.getStackTraceString(e));
            }
        }
    }
}
