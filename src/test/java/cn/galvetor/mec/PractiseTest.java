package cn.galvetor.mec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.galvetor.mec.activity.CustomPassActivity;
import cn.galvetor.mec.activity.NewResultActivity;
import cn.galvetor.mec.activity.RankingActivity;
import cn.galvetor.mec.activity.WordCardActivity;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.service.MusicService;
import cn.galvetor.mec.utils.PermissionUtils;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import cn.galvetor.mec.utils.SpeechEvaluation.SpeechManager;

/** Practising a book by voice: record each page, get a score, upload, see the result and the ranking. */
public class PractiseTest extends AppTest {

    private UserInfos user;
    private ServiceController<MusicService> music;
    private volatile double voice;
    private volatile long micReads;
    private long lastTap;

    @Before
    public void setUp() throws Exception {
        useWifi();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        user = signedIn("13800000120");
        music = Robolectric.buildService(MusicService.class).create();
        SpeechManager.getInstance().setContext(RuntimeEnvironment.getApplication());  // as the home screen does
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> mics = new ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> mics.computeIfAbsent(record, r -> mic()));
        // Robolectric's AudioRecord.getMinBufferSize ignores the channel count: 44100 Hz stereo gives 22050
        // bytes, not a whole number of 4-byte frames, and the permission check's AudioRecord then throws.
        PermissionUtils.sampleRateInHz = 48000;
    }

    @After
    public void clearVoice() {
        ShadowAudioRecord.clearSource();
        PermissionUtils.sampleRateInHz = 44100;
    }

    @Test
    public void aDownloadedBookIsPractisedUploadedAndRanked() throws Exception {
        WordCardActivity card = practise();
        voice = 1.2;                                  // 1.2 s of voice for 4 words: overall 87 each page
        assertTrue(run(10, () -> !badge(card, 1).isEmpty()));
        assertEquals("87", badge(card, 1));
        page(card, 2);
        assertTrue(run(10, () -> !badge(card, 2).isEmpty()));

        card.findViewById(R.id.roundUpLoad).performClick();
        Intent result = nextStarted();
        assertEquals(3, result.getIntExtra("tag", 0));
        Activity shown = Robolectric.buildActivity(NewResultActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));                       // the stars fly in
        assertEquals(List.of("打败了", "100", "的小朋友", "你的排名", "1", "你的得分", "87.00"), visibleTexts(shown));
        assertEquals(4, stars(shown));
        shown.findViewById(R.id.new_result_ranking_btn).performClick();
        assertEquals(RankingActivity.class.getName(), nextStarted().getComponent().getClassName());

        JSONObject rank = call("GET", "/v1/book/rank", user.getToken(), "bookid", "201").getJSONObject("data");
        assertEquals("8700", rank.getJSONArray("all_rank").getJSONObject(0).getString("scores"));
        JSONObject mine = call("GET", "/v2/book/mybook", user.getToken()).getJSONArray("data").getJSONObject(0);
        assertEquals("My Cat", mine.getString("title"));
        String[] takes = call("GET", "/v1/book/diy/single", user.getToken(), "ubid", mine.getString("ubid"),
                "uid", user.getUid()).getJSONObject("data").getString("diy_audio").split("\\|");
        assertEquals(2, takes.length);
        for (int i = 0; i < 2; i++) {                 // each take is the page's mp3, served back as uploaded
            assertTrue(takes[i], takes[i].endsWith("_201_" + i + ".mp3"));
            byte[] local = Files.readAllBytes(new File(MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/"
                    + takes[i].substring(takes[i].lastIndexOf('/') + 1)).toPath());
            assertTrue(local.length > 1000);
            assertArrayEquals(local, new URL("http://127.0.0.1:" + server.getPort() + takes[i]).openStream().readAllBytes());
        }
    }

    /**
     * A page's score is overall/20, kept only when it beats the page's best; three failed evaluations or three
     * low scores in a row grant the pass mark (35 for up to five words); the upload sends the average x 20 in
     * hundredths and stars = average rounded.
     */
    @Test
    public void scoresGracePassesAverageAndStars() throws Exception {
        WordCardActivity card = practise();
        voice = -1;                                   // a microphone that gives nothing: the scorer answers an error
        for (int k = 1; k <= 3; k++) {                // LLS fails, iFlytek (after 203) fails, LLS fails
            if (k > 1) {
                tapMic(card);
            }
            int toasts = k;
            assertTrue(run(300, () -> ShadowToast.shownToastCount() == toasts));
            assertEquals(k < 3 ? "" : "35", badge(card, 1));
        }
        tap(card, R.id.imagReStart);                  // "hear my take": the granted page's take is named as any other
        String url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("url");
        String dir = MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/";
        assertTrue(url, url.startsWith(dir) && url.substring(dir.length()).matches("audiorecord_[^/]*_201_0\\.mp3"));
        tapMic(card);                                 // after a failure the next try goes to iFlytek, failing here
        assertTrue(run(300, () -> ShadowToast.shownToastCount() == 4));
        voice = 1.2;                                  // 87 beats the granted 35
        tapMic(card);
        attempt(card, 10);
        assertEquals("87", badge(card, 1));
        voice = 0.2;                                  // overall 35 (0.2 s of voice for 1.6 s): not better, 87 kept
        tapMic(card);
        attempt(card, 10);
        assertEquals("87", badge(card, 1));

        page(card, 2);
        voice = 0;                                    // silence scores 0: three times, then the pass mark
        for (int k = 1; k <= 3; k++) {
            if (k > 1) {
                tapMic(card);
            }
            attempt(card, 300);
            assertEquals(k < 3 ? "" : "35", badge(card, 2));
        }

        card.findViewById(R.id.roundUpLoad).performClick();
        Intent result = nextStarted();
        assertEquals("61.00", result.getStringExtra("score"));                // (87 + 35) / 2
        assertEquals(3, result.getIntExtra("star", 0));                         // (4.35 + 1.75) / 2 = 3.05
        JSONObject rank = call("GET", "/v1/book/rank", user.getToken(), "bookid", "201").getJSONObject("data");
        assertEquals("6100", rank.getString("user_scores"));
    }

    /** From the book list: download "My Cat", then "practise" in the read-or-practise dialog; the countdown. */
    private WordCardActivity practise() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CustomPassActivity.class)
                .putExtra("cid", "21").putExtra("type", "3").putExtra("title", "Animals").putExtra("one_title", "Book Reading");
        CustomPassActivity pass = launch(CustomPassActivity.class, in);
        assertTrue(idleUntil(() -> pass.findViewById(R.id.item1) != null
                && pass.findViewById(R.id.item1).getVisibility() == View.VISIBLE));
        pass.findViewById(R.id.item1).performClick();
        Intent[] service = new Intent[1];
        assertTrue(idleUntil(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && DownloadSerice.class.getName().equals(service[0].getComponent().getClassName())));
        Robolectric.buildService(DownloadSerice.class, service[0]).create().startCommand(0, 1);
        assertTrue(idleUntil(() -> "21_201".equals(SharedPreferencesUtils.getInstance().getString("21_201", ""))));
        pass.findViewById(R.id.item1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_negative).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = nextStarted();
        assertEquals(WordCardActivity.class.getName(), next.getComponent().getClassName());
        WordCardActivity card = Robolectric.buildActivity(WordCardActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return card;
    }

    /** One recording: it starts, ends and its result comes. */
    private void attempt(WordCardActivity card, int step) {
        assertTrue(run(step, () -> recording(card)));
        assertTrue(run(step, () -> !recording(card) && !ShadowDialog.getLatestDialog().isShowing()));
    }

    private void tapMic(WordCardActivity card) throws InterruptedException {
        tap(card, R.id.imagMic);
    }

    /** The screen takes a tap only 2 s (real time) after the last one it took. */
    private void tap(WordCardActivity card, int id) throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 2100 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        card.findViewById(id).performClick();
    }

    /** Taps the badge of a page (1-based): its sample plays, then recording starts. */
    private static void page(WordCardActivity card, int page) {
        ViewGroup badge = card.findViewById(page);
        badge.getChildAt(badge.getChildCount() - 2).performClick();
    }

    private static String badge(WordCardActivity card, int page) {
        ViewGroup v = card.findViewById(page);
        return ((TextView) v.getChildAt(v.getChildCount() - 1)).getText().toString();
    }

    private static boolean recording(WordCardActivity card) {
        return card.findViewById(R.id.imgMicShowOrHint).getVisibility() != View.VISIBLE;
    }

    private static int stars(Activity shown) {
        int n = 0;
        for (int id : new int[]{R.id.new_result_star_first, R.id.new_result_star_second, R.id.new_result_star_third,
                R.id.new_result_star_fourth, R.id.new_result_star_fifth}) {
            n += shown.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    /**
     * Lets the screen run as a person waits, until done or 60 s (real time) pass: plays what it asks MusicService
     * to play (the completion starts the recording). The clock keeps pace with real time, and moves step ms a turn
     * while the microphone is read, so that the screen's countdown can end a recording only once it runs.
     */
    private boolean run(int step, BooleanSupplier done) {
        long last = System.currentTimeMillis();
        long end = last + 60_000;
        long reads = micReads;
        for (int i = 0; last < end; i++) {
            Intent s;
            while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (MusicService.class.getName().equals(s.getComponent().getClassName())) {
                    music.withIntent(s).startCommand(0, i);
                }
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(micReads != reads ? step : Math.min(step, now - last)));
            reads = micReads;
            last = now;
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** The microphone of one recording: voice seconds of a loud tone, then silence; nothing at all if voice < 0. */
    private ShadowAudioRecord.AudioRecordSource mic() {
        double seconds = voice;
        return new ShadowAudioRecord.AudioRecordSource() {
            long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                micReads++;
                if (seconds < 0) {
                    return 0;
                }
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    short v = sample < seconds * 16000 ? (short) (8000 * Math.sin(sample * 0.2)) : 0;
                    data[i] = (byte) v;
                    data[i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        };
    }
}
