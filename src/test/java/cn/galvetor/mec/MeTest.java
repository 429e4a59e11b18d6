/*
 * Tests the "Me" screens against the local test server. A recording is first built on the server
 * by PUT-ing page audio and posting it; MyChuangZuoActivity is then driven through play, ranking,
 * share and delete. The review tests post a played word set and check RefresherActivity's waiting
 * dialog, downloads, group buttons and cached words. Download intents never run by themselves:
 * wordDownloads and nextService drain the started services, and runDownloads runs each
 * DownloadSerice. A test must therefore collect and run them before waiting on files or dialogs.
 * The network type is changed with useWifi and by clearing the active network.
 */
package cn.galvetor.mec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.galvetor.mec.activity.MyChuangZuoActivity;
import cn.galvetor.mec.activity.RankingActivity;
import cn.galvetor.mec.activity.RefresherActivity;
import cn.galvetor.mec.activity.WordCardListenLookActivity;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.cardhelper.cardstack.CardStack;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.SharedPreferencesUtils;

/** "Me": my recordings (play, rank, share, delete) and the word review cards. */
public class MeTest extends AppTest {

    @Test
    public void myRecordingPlaysRanksSharesAndDeletes() throws Exception {
        UserInfos user = signedIn("13800000015");
        useWifi();
        // Each audio source gets a 1000 ms duration and no preparation delay, so the shadow player
        // can prepare the recorded pages.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A recording made as the app makes it: each page's mp3 PUT to the file host, then /v1/book/diy.
        byte[] mp3 = Files.readAllBytes(new File("stubs/server/media/book_201_p1.mp3").toPath());
        // Both page files go under /diy/<uid>/ so they belong to this account; the same mp3 bytes
        // serve as both pages.
        String a0 = "/diy/" + user.getUid() + "/me15_0.mp3", a1 = "/diy/" + user.getUid() + "/me15_1.mp3";
        put(a0, mp3, user.getToken());
        put(a1, mp3, user.getToken());
        // The audios and their per-page scores are joined with '|' in page order, two of each for
        // two pages. The returned ubid is needed later to build the preference key.
        String ubid = call("POST", "/v1/book/diy", user.getToken(), "bookid", "201", "cid", "21", "scores", "6666",
                "stars", "3", "diy_audios", a0 + "|" + a1, "diy_scores", "3.5|3.2").getJSONObject("data").getString("ubid");

        MyChuangZuoActivity me = launch(MyChuangZuoActivity.class, null);
        ListView list = me.findViewById(R.id.listView);
        // One row is expected, for the one recording posted above.
        assertTrue(idleUntil(() -> list.getChildCount() == 1));
        assertTrue(visibleTexts(me).containsAll(java.util.Arrays.asList("My Cat", "Book Reading")));

        // Play: not downloaded yet, so /v1/book/diy/single and the download service.
        list.getChildAt(0).findViewById(R.id.imagePerch).performClick();
        // nextService takes whichever service was started first, without checking its class; here
        // the only one expected is the download.
        Intent download = nextService();
        Robolectric.buildService(DownloadSerice.class, download).create().startCommand(0, 1);
        String key = ubid + "_" + user.getUid();
        // The key is the ubid, an underscore and the uid. The test waits for a non-empty value
        // under it before the second click.
        assertTrue(idleUntil(() -> !SharedPreferencesUtils.getInstance().getString(key, "").isEmpty()));
        // The second page's file, me15_1.mp3, is checked because it is the last of the two.
        assertTrue(new File(MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/me15_1.mp3").isFile());
        list.getChildAt(0).findViewById(R.id.imagePerch).performClick();
        Intent play = nextStarted();
        // The play intent carries TYPE_NUMBER 3. The screen it opens shows "1/2", one page per
        // uploaded audio.
        assertEquals(3, play.getIntExtra("TYPE_NUMBER", 0));
        WordCardListenLookActivity look = launch(WordCardListenLookActivity.class, play);
        assertTrue(visibleTexts(look).contains("1/2"));
        assertTrue(visibleTexts(look).contains("This is my cat."));

        // Ranking of the book.
        list.getChildAt(0).findViewById(R.id.rankingImg).performClick();
        Intent rank = nextStarted();
        assertEquals(RankingActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals("201", rank.getStringExtra("bookid"));

        // Share through the share board.
        list.getChildAt(0).findViewById(R.id.shareImg).performClick();
        // The share board is an AlertDialog with a list. Item 3 is clicked, then the looper is
        // idled so the toast it posts exists before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());

        // Delete after the confirmation dialog.
        list.getChildAt(0).findViewById(R.id.closeImg).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Only the dialog's positive button deletes. The empty mybook list afterwards shows the
        // delete reached the server and not just the screen.
        confirm.findViewById(R.id.dialog_alert_positive).performClick();
        assertTrue(idleUntil(() -> list.getChildCount() == 0));
        assertEquals(0, call("GET", "/v2/book/mybook", user.getToken()).getJSONArray("data").length());
    }

    @Test
    public void reviewCardsShowTheWordsOfPlayedWordSets() throws Exception {
        UserInfos user = signedIn("13800000016");
        useWifi();
        // No words yet.
        RefresherActivity empty = launch(RefresherActivity.class, null);
        // Before any word set has been played, the screen shows its empty-state text.
        assertTrue(idleUntil(() -> visibleTexts(empty).contains("还没有要复习的单词")));
        empty.finish();

        // A played word set (Pets: cat, dog, pig) makes review words.
        call("POST", "/v1/words/played", user.getToken(), "wordsid", "401", "cid", "41");
        RefresherActivity review = launch(RefresherActivity.class, null);
        // peekNextStartedService looks without removing, so the download intents stay queued for
        // wordDownloads; settle(300) then gives the waiting dialog time to show.
        assertTrue(idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        settle(300);
        // The waiting dialog stays up while the words' pictures and audio download.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Three downloads are run, one per word, and the dialog is expected to close only after
        // them.
        runDownloads(wordDownloads(3));
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(new File(MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/word_pig.mp3").isFile());
        // Besides RANDOM, the buttons are the initials of the three words.
        assertTrue(visibleTexts(review).containsAll(Arrays.asList("RANDOM", "C", "D", "P")));

        // The group buttons put that group's word on the card stack.
        LinearLayout buttons = review.findViewById(R.id.viewGroup);
        // Child 2 is expected to give dog and, offline, child 3 gives pig. That matches index 0
        // being RANDOM, followed by C, D and P.
        buttons.getChildAt(2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CardStack stack = review.findViewById(R.id.container_anim);
        assertEquals(1, stack.getChildCount());
        assertEquals("dog", ((TextView) stack.getChildAt(0).findViewById(R.id.content)).getText().toString());

        // Offline: the cached words, under the same group buttons.
        review.finish();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so the relaunched screen has to
        // build its buttons from the words cached above.
        shadowOf(cm).setActiveNetworkInfo(null);
        RefresherActivity offline = launch(RefresherActivity.class, null);
        assertTrue(idleUntil(() -> visibleTexts(offline).containsAll(Arrays.asList("RANDOM", "C", "D", "P"))));
        settle(1100);
        ((LinearLayout) offline.findViewById(R.id.viewGroup)).getChildAt(3).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CardStack cached = offline.findViewById(R.id.container_anim);
        assertEquals("pig", ((TextView) cached.getChildAt(0).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void reviewWordsDownloadAgainUntilTheirWholeSetIsInAndOn4GOneAlertSaysWhyNot() throws Exception {
        UserInfos user = signedIn("13800000017");
        call("POST", "/v1/words/played", user.getToken(), "wordsid", "401", "cid", "41");
        // On 4G, where downloads are off: one alert for all three words, and its OK ends the waiting.
        launch(RefresherActivity.class, null);
        // The device is still on 4G. The shown dialogs reach 2: the waiting dialog and one alert.
        // After 300 ms more the count is still exactly 2, so the three words raised a single
        // alert.
        assertTrue(idleUntil(() -> ShadowDialog.getShownDialogs().size() >= 2));
        settle(300);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
        // Shown dialog 0 is the waiting dialog; the alert's OK must close it too.
        assertTrue(!ShadowDialog.getShownDialogs().get(0).isShowing());

        // On Wi-Fi only the last word's download ends: the set is not whole, so the next visit asks again.
        useWifi();
        launch(RefresherActivity.class, null);
        // Of the three requested downloads, only the third (subList(2, 3)) is run, leaving cat and
        // dog missing.
        runDownloads(wordDownloads(3).subList(2, 3));
        assertTrue(idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        launch(RefresherActivity.class, null);
        // The next visit asks for all 3 words again, including the one already fetched, so a
        // partial set is downloaded again as a whole.
        List<Intent> again = wordDownloads(3);
        assertEquals(3, again.size());
        runDownloads(again);
        assertTrue(idleUntil(() -> Arrays.stream(new String[]{"cat", "dog", "pig"}).allMatch(word ->
                new File(MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/word_" + word + ".mp3").isFile())));
        settle(1500); // the service reports each end within half a second
        RefresherActivity whole = launch(RefresherActivity.class, null);
        assertTrue(idleUntil(() -> visibleTexts(whole).contains("RANDOM")));
        // Once the full set is in, a new visit requests nothing. wordDownloads(0) drains the queue
        // once, and its size must be 0.
        assertEquals(0, wordDownloads(0).size());

        // Another child's set of as many other words is downloaded too.
        UserInfos other = signedIn("13800000018");
        // A different account's set, 403 in category 42, must again give 3 downloads, so the first
        // cached set does not stop another set.
        call("POST", "/v1/words/played", other.getToken(), "wordsid", "403", "cid", "42");
        launch(RefresherActivity.class, null);
        assertEquals(3, wordDownloads(3).size());
    }

    /** The downloads the screens asked the download service for, once there are at least count of them. */
    private static List<Intent> wordDownloads(int count) {
        List<Intent> downloads = new ArrayList<>();
        // Each pass drains every started service, keeps only DownloadSerice intents and drops the
        // rest. The condition holds once count intents are collected. The wait's result is
        // ignored, so fewer may be returned, which is why callers assert the size.
        idleUntil(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (DownloadSerice.class.getName().equals(i.getComponent().getClassName())) {
                    downloads.add(i);
                }
            }
            return downloads.size() >= count;
        });
        return downloads;
    }

    private static void runDownloads(List<Intent> downloads) {
        for (Intent download : downloads) {
            Robolectric.buildService(DownloadSerice.class, download).create().startCommand(0, 1);
        }
    }

    private static Intent nextService() {
        Intent[] next = new Intent[1];
        // The wait's result is ignored here too, so the method returns null if no service was
        // started.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        return next[0];
    }


    private void put(String path, byte[] body, String token) throws Exception {
        // Sends the request to the test server on the loopback address, with the user's token as a
        // header.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        c.setRequestMethod("PUT");
        c.setRequestProperty("token", token);
        c.setDoOutput(true);
        // try-with-resources closes the body stream before getResponseCode, which completes the
        // request and reads the status; any status other than 200 fails the test.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, c.getResponseCode());
    }
}
