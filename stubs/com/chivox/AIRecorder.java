// Stand-in for the Chivox recorder (not served by any registry): only what the app calls.
// Records the microphone through android.media.AudioRecord (16 kHz, mono, 16 bit) on its own
// thread into a WAV file and hands each buffer read to the Callback.
package com.chivox;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AIRecorder {
    private static final String TAG = "AIRecorder";
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNELS = 1;
    private static final int BITS = 16;

    public interface Callback {
        void onStarted();

        void onStopped();

        void onData(byte[] data, int size);
    }

    private volatile boolean running;
    private Thread thread;

    public boolean isRunning() {
        return running;
    }

    /** Starts recording into the WAV file at path; a recording still going is stopped first. */
    public void start(final String path, final Callback callback) {
        stop();
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(path, callback);
            }
        }, TAG);
        thread.start();
    }

    /** Stops recording and waits until the WAV file is complete. */
    public void stop() {
        running = false;
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
    }

    private void record(String path, Callback callback) {
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10 * 2);
        AudioRecord audioRecord = null;
        RandomAccessFile wav = null;
        try {
            wav = new RandomAccessFile(path, "rw");
            wav.setLength(0);
            wav.write(wavHeader(0));
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            audioRecord.startRecording();
            callback.onStarted();
            byte[] buffer = new byte[size];
            int dataSize = 0;
            long startTime = System.currentTimeMillis();
            while (running) {
                int n = audioRecord.read(buffer, 0, buffer.length);
                if (n <= 0) {
                    Thread.sleep(10);
                    continue;
                }
                wav.write(buffer, 0, n);
                dataSize += n;
                byte[] data = new byte[n];
                System.arraycopy(buffer, 0, data, 0, n);
                callback.onData(data, n);
                // A microphone gives its data in real time; keep that pace where reads return at once.
                long ahead = dataSize * 1000L / (SAMPLE_RATE * CHANNELS * BITS / 8)
                        - (System.currentTimeMillis() - startTime);
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
            wav.seek(0);
            wav.write(wavHeader(dataSize));
        } catch (Exception e) {
            Log.e(TAG, "recording failed", e);
        } finally {
            running = false;
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                }
                audioRecord.release();
            }
            if (wav != null) {
                try {
                    wav.close();
                } catch (IOException ignored) {
                }
            }
        }
        callback.onStopped();
    }

    /** The 44-byte RIFF/WAVE header of PCM data of the given size. */
    private static byte[] wavHeader(int dataSize) {
        int byteRate = SAMPLE_RATE * CHANNELS * BITS / 8;
        byte[] h = new byte[44];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, 36 + dataSize);
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, CHANNELS);
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        putShort(h, 32, CHANNELS * BITS / 8);
        putShort(h, 34, BITS);
        putAscii(h, 36, "data");
        putInt(h, 40, dataSize);
        return h;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int off, int v) {
        putShort(b, off, v);
        putShort(b, off + 2, v >>> 16);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >>> 8);
    }
}
