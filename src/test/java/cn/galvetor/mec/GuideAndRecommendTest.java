/*
 * Starts the recommendation screen and the guide screen directly. For each, it checks that an item
 * is unlocked with stars, downloaded and then opened. Both tests share a signed-in user on Wi-Fi
 * from the @Before method, read the star balance back from the server through stars(), and run the
 * download service by hand through download(), which waits for the "cid_id" preference. item()
 * finds RecyclerView rows by adapter position and gives null until a row is bound, so every lookup
 * is retried inside idleUntil.
 */
package cn.galvetor.mec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.galvetor.mec.activity.GuessActivity;
import cn.galvetor.mec.activity.RecommendActivitys;
import cn.galvetor.mec.activity.RobotModelActivity;
import cn.galvetor.mec.activity.VideoViewActivity;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.SharedPreferencesUtils;

/** The two screens nothing starts, each started by its intent: recommendations and the talking guide. */
public class GuideAndRecommendTest extends AppTest {

    /**
     * The user is set in onWifi before each test; stars() uses its token and grantStars uses its
     * username.
     */
    private UserInfos user;

    /** A phone on Wi-Fi with its storage mounted. */
    @Before
    public void onWifi() throws Exception {
        useWifi();
        user = signedIn("13800000190");
    }

    /**
     * 5 stars are granted and "On the Farm" costs 5, so the balance falls to 0 after the purchase;
     * the screen is expected to show three rows, the third holding the word sets.
     */
    @Test
    public void recommendedWordSetIsUnlockedDownloadedAndOpenedAndTheRowsStayCached() throws Exception {
        server.grantStars(user.getUsername(), 5);
        RecommendActivitys screen = launch(RecommendActivitys.class, null);
        RecyclerView rows = screen.findViewById(R.id.mRecyclerView);
        // The item count alone is not enough: the third row must also be bound, because its inner
        // list is read next.
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == 3 && item(rows, 2) != null));
        assertTrue(visibleTexts(screen).containsAll(List.of("Movie House", "The Red Ball", "Book Reading", "Happy Spelling", "Pets")));
        assertTrue(!visibleTexts(screen).contains("Magic Words"));              // each row under its own items' title
        // Each row holds its own inner RecyclerView under the same id, so the lookup starts from
        // the row's view.
        RecyclerView words = item(rows, 2).findViewById(R.id.mRecyclerView);
        words.scrollToPosition(1);                                       // "On the Farm", 5 stars
        assertTrue(idleUntil(() -> item(words, 1) != null));
        item(words, 1).findViewById(R.id.img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
        assertTrue(idleUntil(() -> icon(item(words, 1)) == R.mipmap.download));
        assertEquals(0, stars());
        item(words, 1).findViewById(R.id.img).performClick();
        // The key is category 41 and word set 402, the same id the game later receives as wordsid.
        download("41_402");
        item(words, 1).findViewById(R.id.img).performClick();
        Intent game = nextStarted();
        assertEquals(GuessActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("402", game.getStringExtra("wordsid"));

        // Port 1 is expected to refuse the connection, so the second screen can show only what the
        // first one cached.
        System.setProperty("mec.backend", "127.0.0.1:1");                // no network: the cached rows show
        RecommendActivitys again = launch(RecommendActivitys.class, null);
        assertTrue(idleUntil(() -> visibleTexts(again).contains("Pets")));
    }

    /**
     * The guide offers movie 102 for 5 stars. Checking in raises the balance from 2 to 5, a reward
     * of 3, and a second check-in on the same day leaves it at 5 while the recommendation appears.
     */
    @Test
    public void guideChecksInOnceADayThenUnlocksDownloadsAndOpensItsRecommendation() throws Exception {
        call("GET", "/v1/movie/has", user.getToken(), "movieid", "101"); // seen: the guide offers 102 (5 stars)
        server.grantStars(user.getUsername(), 2);
        RobotModelActivity screen = launch(RobotModelActivity.class, null);
        View check = screen.findViewById(R.id.btn_check);
        assertTrue(idleUntil(() -> check.getVisibility() == View.VISIBLE));  // welcome spoken, daily star shown
        check.performClick();
        assertTrue(idleUntil(() -> stars() == 5));
        check.performClick();                                            // a second check-in the same day
        assertTrue(idleUntil(() -> screen.findViewById(R.id.center_content_parent).getVisibility() == View.VISIBLE));
        // Still 5, so the second check-in awarded nothing.
        assertEquals(5, stars());

        View content = screen.findViewById(R.id.center_content);
        content.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
        assertTrue(idleUntil(() -> icon(screen.findViewById(R.id.center_content_parent)) == R.mipmap.download));
        assertEquals(0, stars());
        content.performClick();
        download("11_102");
        content.performClick();
        Intent play = nextStarted();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("102", play.getStringExtra("movieid"));
    }

    /**
     * Gives null while the position has no bound view, which lets idleUntil retry until scrolling
     * or layout has happened.
     */
    private static View item(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    private static int icon(View item) {
        return shadowOf(((ImageView) item.findViewById(R.id.imageUpdate)).getDrawable()).getCreatedFromResId();
    }

    private int stars() {
        try {
            return call("GET", "/v1/user/info", user.getToken()).getJSONObject("data").getInt("stars");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the download the screen started, as Android would run the service, until "cid_id" is stored. */
    private void download(String key) {
        // The started intent is captured for use after the wait; intents of other services are
        // consumed and skipped.
        Intent[] started = new Intent[1];
        assertTrue(idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && DownloadSerice.class.getName().equals(started[0].getComponent().getClassName())));
        Robolectric.buildService(DownloadSerice.class, started[0]).create().startCommand(0, 1);
        assertTrue(idleUntil(() -> key.equals(SharedPreferencesUtils.getInstance().getString(key, ""))));
    }
}
