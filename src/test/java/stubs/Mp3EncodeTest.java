package stubs;

import static org.junit.Assert.assertTrue;

import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;
import com.naman14.androidlame.WaveReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** The MP3 stand-in (AndroidLame over jump3r) turns a generated sine WAV into MP3 frames. */
@RunWith(RobolectricTestRunner.class)
public class Mp3EncodeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sineWavEncodesToMp3() throws Exception {
        int rate = 16000;
        int samples = rate;
        File wav = tmp.newFile("sine.wav");
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write("RIFF".getBytes("US-ASCII"));
        le32(b, 36 + samples * 2);
        b.write("WAVEfmt ".getBytes("US-ASCII"));
        le32(b, 16);
        le16(b, 1);
        le16(b, 1);
        le32(b, rate);
        le32(b, rate * 2);
        le16(b, 2);
        le16(b, 16);
        b.write("data".getBytes("US-ASCII"));
        le32(b, samples * 2);
        for (int i = 0; i < samples; i++) {
            le16(b, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(b.toByteArray());
        }

        // The same settings as CommonUtils.encode.
        WaveReader reader = new WaveReader(wav);
        reader.openWave();
        AndroidLame lame = new LameBuilder()
                .setInSampleRate(reader.getSampleRate())
                .setOutChannels(reader.getChannels())
                .setOutBitrate(12)
                .setOutSampleRate(reader.getSampleRate())
                .setQuality(9)
                .build();
        short[] buffer = new short[8192];
        byte[] mp3Buf = new byte[8192];
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        int read;
        while ((read = reader.read(buffer, buffer.length)) > 0) {
            mp3.write(mp3Buf, 0, lame.encode(buffer, buffer, read, mp3Buf));
        }
        mp3.write(mp3Buf, 0, lame.flush(mp3Buf));

        byte[] bytes = mp3.toByteArray();
        assertTrue("no MP3 bytes", bytes.length > 0);
        boolean frameSync = (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xe0) == 0xe0;
        boolean id3 = bytes[0] == 'I' && bytes[1] == 'D' && bytes[2] == '3';
        assertTrue("no MP3 frame sync or ID3 tag at the start", frameSync || id3);
    }

    private static void le16(ByteArrayOutputStream b, int v) {
        b.write(v);
        b.write(v >>> 8);
    }

    private static void le32(ByteArrayOutputStream b, int v) {
        le16(b, v);
        le16(b, v >>> 16);
    }
}
