// Stand-in for the AndroidLame MP3 encoder (not served by any registry): only what the app calls.
// Reads 16-bit PCM samples from a WAV file.
package com.naman14.androidlame;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class WaveReader {
    private final File file;
    private DataInputStream in;
    private int sampleRate;
    private int channels;
    /** PCM bytes still to read; -1 when the header gives no size (read to the end). */
    private long remaining;

    public WaveReader(File file) {
        this.file = file;
    }

    /** Opens the file and reads its header up to the start of the PCM data. */
    public void openWave() throws IOException {
        in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        byte[] id = new byte[4];
        in.readFully(id);
        if (!"RIFF".equals(new String(id, "US-ASCII"))) {
            throw new IOException("not a RIFF file: " + file);
        }
        readIntLE();
        in.readFully(id);
        if (!"WAVE".equals(new String(id, "US-ASCII"))) {
            throw new IOException("not a WAVE file: " + file);
        }
        while (true) {
            in.readFully(id);
            String chunk = new String(id, "US-ASCII");
            long size = readIntLE() & 0xffffffffL;
            if ("fmt ".equals(chunk)) {
                int format = readShortLE();
                channels = readShortLE();
                sampleRate = readIntLE();
                readIntLE();
                readShortLE();
                int bits = readShortLE();
                if (format != 1 || bits != 16) {
                    throw new IOException("not 16-bit PCM: " + file);
                }
                skip(size - 16 + (size & 1));
            } else if ("data".equals(chunk)) {
                remaining = size == 0 || size == 0xffffffffL ? -1 : size;
                return;
            } else {
                skip(size + (size & 1));
            }
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    /** Reads up to count stereo frames into left and right; returns the frames read, 0 at the end. */
    public int read(short[] left, short[] right, int count) throws IOException {
        int n = 0;
        try {
            while (n < count && more()) {
                left[n] = readSample();
                right[n] = readSample();
                n++;
            }
        } catch (EOFException end) {
            remaining = 0;
        }
        closeAtEnd(n);
        return n;
    }

    /** Reads up to count mono samples; returns the samples read, 0 at the end. */
    public int read(short[] buffer, int count) throws IOException {
        int n = 0;
        try {
            while (n < count && more()) {
                buffer[n] = readSample();
                n++;
            }
        } catch (EOFException end) {
            remaining = 0;
        }
        closeAtEnd(n);
        return n;
    }

    public void closeWaveFile() throws IOException {
        if (in != null) {
            in.close();
            in = null;
        }
    }

    private boolean more() {
        return in != null && remaining != 0;
    }

    private void closeAtEnd(int n) throws IOException {
        if (n == 0 && in != null) {
            in.close();
            in = null;
        }
    }

    private short readSample() throws IOException {
        short sample = (short) readShortLE();
        if (remaining > 0) {
            remaining = Math.max(0, remaining - 2);
        }
        return sample;
    }

    private int readShortLE() throws IOException {
        int lo = in.readUnsignedByte();
        return lo | in.readUnsignedByte() << 8;
    }

    private int readIntLE() throws IOException {
        return readShortLE() | readShortLE() << 16;
    }

    private void skip(long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                throw new EOFException();
            }
            n -= s;
        }
    }
}
