/*
 * Drives the ranking screen of book 201 against the local test server. The recording helper
 * registers another child, PUTs that child's page mp3s to the server and posts the reading through
 * /v1/book/diy, so the ranking holds exactly one row. A second user then signs in, opens
 * RankingActivity and taps that row's like and listen buttons. One test checks a repeated like is
 * counted once, on screen and in /v1/book/rank, and that listening opens the reader playing a
 * byte-identical copy of the upload. The other uploads no page files and checks both a refused
 * second like and a download that fails on every tap.
 */
package cn.galvetor.mec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.galvetor.mec.activity.RankingActivity;
import cn.galvetor.mec.activity.WordCardListenLookActivity;

/** Rankings of a book: another child's recording is liked once and listened to. */
public class RankingTest extends AppTest {

    @Test
    public void aRankedRecordingIsLikedOnceAndListenedTo() throws Exception {
        // These bytes are uploaded as both pages and later compared with the file the reader
        // plays, so equality proves the played file is the downloaded upload.
        byte[] page1 = Files.readAllBytes(new File("stubs/server/media/book_201_p1.mp3").toPath());
        JSONObject amy = recording("13800000021", "Amy", page1);
        // Signing in after the recording makes this second user the one the screen acts for; Amy's
        // reading stays the only ranked row.
        String token = signedIn("13800000022").getToken();
        // Besides Wi-Fi, every media source reports a 1000 ms duration with no preparation delay,
        // so playback can prepare.
        onWifi();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingActivity.class);
        intent.putExtra("bookid", "201");
        intent.putExtra("title", "Book Reading");
        RankingActivity ranking = launch(RankingActivity.class, intent);
        ListView list = ranking.findViewById(R.id.listView);
        assertTrue(idleUntil(() -> list.getChildCount() == 1));
        View row = list.getChildAt(0);
        // "87.50" is the uploaded scores 8750 in hundredths divided by 100; "0" is the like count
        // before any tap.
        assertTrue(visibleTexts(ranking).containsAll(Arrays.asList("Amy", "87.50", "0")));

        // Like: the count goes up once; a second tap is not counted again.
        row.findViewById(R.id.praiseClick).performClick();
        TextView likes = row.findViewById(R.id.textPraiseNumber);
        assertTrue(idleUntil(() -> likes.getText().toString().equals("1")));
        row.findViewById(R.id.praiseClick).performClick();
        // Time for a second like request to land, if one was sent; the count must still read 1
        // afterwards.
        settle(300);
        assertEquals("1", likes.getText().toString());
        // Asked with this viewer's token, so is_gooded reflects whether this viewer has liked the
        // row, not just the total goods.
        JSONObject mine = call("GET", "/v1/book/rank", token, "bookid", "201", "page", "0", "perpage", "100")
                .getJSONObject("data").getJSONArray("all_rank").getJSONObject(0);
        assertEquals(1, mine.getInt("goods"));
        assertEquals(1, mine.getInt("is_gooded"));

        // Listen: the recording is downloaded and played page by page in the reader (mode 2).
        row.findViewById(R.id.imgUpdate).performClick();
        Intent listen = nextStarted();
        assertEquals(WordCardListenLookActivity.class.getName(), listen.getComponent().getClassName());
        // TYPE_NUMBER 2 is the reader's listening mode, as the comment above names it.
        assertEquals(2, listen.getIntExtra("TYPE_NUMBER", 0));
        WordCardListenLookActivity reader = launch(WordCardListenLookActivity.class, listen);
        settle(800);
        assertTrue(visibleTexts(reader).toString(), visibleTexts(reader).contains("This is my cat."));
        assertTrue(visibleTexts(reader).toString().contains("Amy的排名1"));
        String audio = playedAudio();
        String uploaded = amy.getString("audio0");
        // The cached file must carry the uploaded file's last path segment, e.g.
        // csops_1700000000000_0.mp3, under cacheAudio.
        assertTrue(audio, audio.endsWith("/cn.galvetor.mec/cacheAudio/" + uploaded.substring(uploaded.lastIndexOf('/') + 1)));
        assertTrue(Arrays.equals(page1, Files.readAllBytes(new File(audio).toPath())));
    }

    @Test
    public void aSecondLikeIsRefusedAndAFailedDownloadIsFetchedAgain() throws Exception {
        // A null mp3 skips the PUT loop, so the diy record names page files the server never
        // received.
        recording("13800000031", "Amy", null);   // its page files never reached the file host
        signedIn("13800000032");
        onWifi();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingActivity.class);
        intent.putExtra("bookid", "201");
        intent.putExtra("title", "Book Reading");
        RankingActivity first = launch(RankingActivity.class, intent);
        // Both screens load before any like, so the second one's row still shows 0 and knows
        // nothing of the first one's like.
        RankingActivity second = launch(RankingActivity.class, intent);   // opened before the like
        View row1 = row(first), row2 = row(second);

        row1.findViewById(R.id.praiseClick).performClick();
        assertTrue(idleUntil(() -> ((TextView) row1.findViewById(R.id.textPraiseNumber)).getText().toString().equals("1")));
        row2.findViewById(R.id.praiseClick).performClick();   // the server refuses a repeat
        settle(500);
        assertEquals("0", ((TextView) row2.findViewById(R.id.textPraiseNumber)).getText().toString());

        // Two rounds show the failure path repeats instead of working only once; the toast is
        // reset each round so the wait sees this tap's toast, and no started activity means no
        // reader opened.
        for (int t = 0; t < 2; t++) {   // each tap tries the download again; no empty reader opens
            ShadowToast.reset();
            row1.findViewById(R.id.imgUpdate).performClick();
            assertTrue("tap " + t, idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast())));
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    private static View row(RankingActivity ranking) {
        ListView list = ranking.findViewById(R.id.listView);
        // Waits for the list to fill with its single row before handing it back.
        assertTrue(idleUntil(() -> list.getChildCount() == 1));
        return list.getChildAt(0);
    }

    /** Another child reads book 201 aloud: the page mp3s are PUT first (as UpYunUpLoadTask does), then /v1/book/diy. */
    private JSONObject recording(String phone, String nickname, byte[] mp3) throws Exception {
        JSONObject data = register(phone, "secret1");
        String token = data.getString("token");
        call("POST", "/v1/user/update", token, "nickname", nickname, "avatar", "/images/avatar/ava_3.png", "birthday", "2014-3-1");
        // Each page file is this prefix plus its index, e.g. page 1 becomes
        // /diy/<uid>/csops_1700000000000_1.mp3.
        String dir = "/diy/" + data.getString("uid") + "/csops_1700000000000_";
        for (int page = 0; mp3 != null && page < 2; page++) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + dir + page + ".mp3").openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setRequestProperty("token", token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(mp3);
            }
            assertEquals(200, c.getResponseCode());
        }
        // Page scores 4.5 and 4.25 average 4.375; times 20 is 87.5, sent in hundredths as 8750,
        // and 4.375 rounded gives 4 stars.
        JSONObject diy = call("POST", "/v1/book/diy", token, "bookid", "201", "cid", "21", "scores", "8750", "stars", "4",
                "diy_audios", dir + "0.mp3|" + dir + "1.mp3", "diy_scores", "4.5|4.25");
        assertEquals(2001, diy.getInt("status"));
        // Only page 0's path is returned, which the listening check matches against the cached
        // file name.
        return new JSONObject().put("audio0", dir + "0.mp3");
    }

    private static void onWifi() {
        useWifi();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }
}
