// Stand-in for the AndroidLame MP3 encoder (not served by any registry): only what the app calls.
// Encodes 16-bit PCM to MP3, handed on to the jump3r encoder (de.sciss:jump3r, a Java LAME).
// jump3r picks the output sample rate itself from the input rate and the bitrate.
package com.naman14.androidlame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class AndroidLame {
    private final LameEncoder encoder;
    private final int channels;

    AndroidLame(LameBuilder builder) {
        channels = builder.outChannels == 1 ? 1 : 2;
        AudioFormat pcm = new AudioFormat(builder.inSampleRate, 16, channels, true, false);
        encoder = new LameEncoder(pcm, builder.outBitrate,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                builder.quality, false);
    }

    /**
     * Encodes samples frames (left only when mono, else left and right); returns the MP3 bytes
     * written into mp3buf.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int p = 0;
        for (int i = 0; i < samples; i++) {
            pcm[p++] = (byte) left[i];
            pcm[p++] = (byte) (left[i] >> 8);
            if (channels == 2) {
                pcm[p++] = (byte) right[i];
                pcm[p++] = (byte) (right[i] >> 8);
            }
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    /** Writes the last MP3 frames into mp3buf; returns their byte count. */
    public int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    /** Ends the encoder; it takes no more samples. */
    public void close() {
        encoder.close();
    }
}
