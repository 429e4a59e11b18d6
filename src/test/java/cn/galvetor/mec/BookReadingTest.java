/*
 * Drives the Book Reading list of category 21 against the in-process server. One test buys a
 * locked book with stars and downloads it; the other downloads a free book and reads its two
 * pages. animals() opens the list and waits until the second item shows, and clicks on items open
 * dialogs whose positive button the tests press. A click that starts a download only queues a
 * DownloadSerice intent, so download() starts that service by hand and waits for the "cid_bookid"
 * preference. Audio is checked through the queued MusicService intents, and stars and reading
 * sessions through the server's HTML report.
 */
package cn.galvetor.mec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.galvetor.mec.activity.CustomPassActivity;
import cn.galvetor.mec.activity.WordCardListenLookActivity;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.SharedPreferencesUtils;

/** Book Reading: the book list (stars, lock), unlock, download, and reading a book with its audio. */
public class BookReadingTest extends AppTest {

    @Before
    public void onWifi() {
        // Downloads on a mobile network are off by default (the 4G rule): the device is on Wi-Fi.
        useWifi();
        // Every data source gets a 1000 ms length and no preparation delay, so Robolectric's media
        // player can prepare the page audio the reader hands it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * The star arithmetic: "My Cat" earned 3 stars, too few for the 5-star book; 4 more make 7,
     * and paying 5 leaves the 2 that the report shows.
     */
    @Test
    public void aLockedBookIsBoughtWithStarsThenDownloaded() throws Exception {
        String token = signedIn("13800000011").getToken();
        call("POST", "/v1/book/diy", token, "bookid", "201", "cid", "21", "scores", "6000", "stars", "3",
                "diy_audios", "/diy/a_0.mp3|/diy/a_1.mp3", "diy_scores", "3|3");   // "My Cat" read earlier: 3 stars earned
        CustomPassActivity list = animals();
        // Child i of containStar is star i + 1, so the third star shows and the fourth does not.
        android.view.ViewGroup stars = item(list, 0).findViewById(R.id.containStar);
        assertEquals(View.VISIBLE, stars.getChildAt(2).getVisibility());
        assertEquals(View.INVISIBLE, stars.getChildAt(3).getVisibility());
        View big = item(list, 1);     // "The Big Dog", cost 5
        assertEquals(View.VISIBLE, big.findViewById(R.id.upDownBackground).getVisibility());

        // Not enough stars: the server refuses and the child sees its message; the book stays locked.
        big.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
        // The purchase reply arrives on a worker thread, and the toast appears only once the main
        // looper runs its callback, hence the wait.
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("you have 3"));

        server.grantStars("13800000011", 4);
        big.performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) buy.findViewById(R.id.dialog_alert_message)).getText().toString().contains("5"));
        buy.findViewById(R.id.dialog_alert_positive).performClick();
        ImageView arrow = big.findViewById(R.id.imageUpdate);   // the lock turns into the download arrow
        // Robolectric records which resource a drawable was created from, and that is the only way
        // to tell the lock and arrow icons apart here.
        assertTrue(idleUntil(() -> shadowOf(arrow.getDrawable()).getCreatedFromResId() == R.mipmap.btn_down_list));
        // The trailing "<" keeps the 2 from matching the start of a larger number such as 20.
        assertTrue(report(token).contains("Stars: 2<"));

        big.performClick();  // unlocked now: fetch the pages and download them
        download("21_202");
        assertTrue(new File(MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/book_202_p3.mp3").isFile());
        assertEquals(View.INVISIBLE, big.findViewById(R.id.upDownBackground).getVisibility());
        assertEquals(View.VISIBLE, big.findViewById(R.id.imagRanking).getVisibility());
    }

    @Test
    public void aDownloadedBookIsReadPageByPageWithItsAudio() throws Exception {
        String token = signedIn("13800000012").getToken();
        CustomPassActivity list = animals();
        View cat = item(list, 0);     // "My Cat", free: downloads at once
        cat.performClick();
        download("21_201");

        cat.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
        // idleFor moves the looper's clock forward by 2 s, so the delayed start runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the book opens after 2 s
        Intent read = nextStarted();
        assertEquals(WordCardListenLookActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra("TYPE_NUMBER", 0));

        // The controller is kept rather than only the activity, so the reader can be paused,
        // stopped and destroyed at the end.
        org.robolectric.android.controller.ActivityController<WordCardListenLookActivity> reader =
                Robolectric.buildActivity(WordCardListenLookActivity.class, read).setup();
        settle(800);
        assertTrue(visibleTexts(reader.get()).contains("This is my cat."));
        assertTrue(visibleTexts(reader.get()).contains("1/2"));
        // playedAudio drains the started-service queue, so each call sees only the requests made
        // since the previous call.
        String audio = playedAudio();
        assertTrue(audio, audio.endsWith("/cn.galvetor.mec/cacheAudio/book_201_p1.mp3") && new File(audio).isFile());

        View card = reader.get().findViewById(R.id.imageCard);   // swipe left: the next page
        // A 300-pixel drag to the left, from x 400 to x 100 within 60 ms; the asserts below expect
        // it to turn to the next page.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 100, 100, 0));
        settle(800);
        assertTrue(visibleTexts(reader.get()).contains("My cat likes milk."));
        assertTrue(visibleTexts(reader.get()).contains("2/2"));
        assertTrue(playedAudio().endsWith("/cn.galvetor.mec/cacheAudio/book_201_p2.mp3"));

        reader.pause().stop().destroy();
        assertTrue(idleUntil(() -> report(token).contains("Reading sessions: 1 (1 books")));   // the log/start + log/end pair
    }

    /** The parents' study report the server makes from what it holds. */
    private String report(String token) {
        try {
            return new String(new URL("http://127.0.0.1:" + server.getPort() + "/apphtml/report.html?token=" + token)
                    .openStream().readAllBytes(), "UTF-8");
        } catch (Exception e) {
            // The exception is wrapped so that report() can run inside the lambdas passed to
            // idleUntil.
            throw new RuntimeException(e);
        }
    }

    private CustomPassActivity animals() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPassActivity.class);
        intent.putExtra("cid", "21");
        intent.putExtra("type", "3");
        intent.putExtra("title", "Animals");
        intent.putExtra("one_title", "Book Reading");
        CustomPassActivity list = launch(CustomPassActivity.class, intent);
        assertTrue(idleUntil(() -> list.findViewById(R.id.item2) != null
                && list.findViewById(R.id.item2).getVisibility() == View.VISIBLE));
        return list;
    }

    private static View item(CustomPassActivity list, int i) {
        // Any index other than 0 gives the second item.
        return list.findViewById(i == 0 ? R.id.item1 : R.id.item2);
    }

    /** Runs the download service the list started, until the book is marked downloaded. */
    private static void download(String key) {
        Intent[] service = new Intent[1];
        assertTrue(idleUntil(() -> (service[0] = nextService(DownloadSerice.class)) != null));
        // Robolectric only records started services, so the service is built from the captured
        // intent and given one start command.
        Robolectric.buildService(DownloadSerice.class, service[0]).create().startCommand(0, 1);
        // The empty default keeps this false until the key is stored with its own name as its
        // value.
        assertTrue(idleUntil(() -> key.equals(SharedPreferencesUtils.getInstance().getString(key, ""))));
    }

    /**
     * Intents of other services met on the way are consumed and lost; null means that no intent
     * for this class was queued yet.
     */
    private static Intent nextService(Class<?> type) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }
}
