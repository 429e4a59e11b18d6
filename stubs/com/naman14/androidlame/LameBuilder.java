// Stand-in for the AndroidLame MP3 encoder (not served by any registry): only what the app calls.
// Collects the encoder settings and builds the AndroidLame.
package com.naman14.androidlame;

public class LameBuilder {
    int inSampleRate = 44100;
    int outChannels = 2;
    int outBitrate = 128;
    int outSampleRate;
    int quality = 5;

    public LameBuilder setInSampleRate(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    public LameBuilder setOutChannels(int outChannels) {
        this.outChannels = outChannels;
        return this;
    }

    /** In kbit/s. */
    public LameBuilder setOutBitrate(int outBitrate) {
        this.outBitrate = outBitrate;
        return this;
    }

    public LameBuilder setOutSampleRate(int outSampleRate) {
        this.outSampleRate = outSampleRate;
        return this;
    }

    /** 0 (best) to 9 (fastest). */
    public LameBuilder setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public AndroidLame build() {
        return new AndroidLame(this);
    }
}
