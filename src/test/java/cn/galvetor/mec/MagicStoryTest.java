/*
 * Drives the story screens end to end under Robolectric against the local test server. Each test
 * signs in on Wi-Fi, launches a screen with an intent and clicks its views. It then checks both
 * the views and the server's own state, read through starsOf and shelf. Downloads never run on
 * their own: download() takes the service intent the screen started and runs DownloadSerice by
 * hand. So it must come after the click that starts a download and before any wait on the shelf or
 * on a play icon. openStory and turnPage chain the grid, download and reader steps that the two
 * reading tests share.
 */
package cn.galvetor.mec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.galvetor.mec.activity.BookDetailActivity;
import cn.galvetor.mec.activity.BookShelfMoveActivitys;
import cn.galvetor.mec.activity.CircleVideoActivity;
import cn.galvetor.mec.activity.RecommendedDropActivity;
import cn.galvetor.mec.activity.SevenDetialActivity;
import cn.galvetor.mec.activity.SevenThreeActivitys;
import cn.galvetor.mec.activity.SingleRecommendActivity;
import cn.galvetor.mec.customspace.videoview.ScalableVideoView;
import cn.galvetor.mec.customspace.view.PageWidget;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;

/** Magic Story: recommended stories, sub-categories, bookshelf, reading a video book, The End. */
public class MagicStoryTest extends AppTest {

    /**
     * Signed-in account of the current test. Its username is used to grant stars, and its token is
     * sent with every server call made by starsOf and shelf.
     */
    private UserInfos user;

    @Before
    public void onWifi() throws Exception {
        useWifi();
        // Gives every data source the app sets a duration of 60000 ms and no preparation delay, so
        // the shadow player can prepare and play the story videos.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        user = signedIn("13800000070");
    }

    @Test
    public void recommendedStoryIsUnlockedDownloadedShelvedAndPlayed() throws Exception {
        // Ten stars are granted and the story tapped below costs 6, so after the unlock starsOf
        // must read 10 - 6 = 4.
        server.grantStars(user.getUsername(), 10);
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SevenThreeActivitys.class).putExtra("cid", "5");
        SevenThreeActivitys screen = launch(SevenThreeActivitys.class, in);
        RecyclerView grid = screen.findViewById(R.id.mRecyclerView);
        // The wait also covers the holder at position 1, not just the count, because item()
        // returns null until that row is laid out and the next click needs it.
        assertTrue(idleUntil(() -> grid.getAdapter().getItemCount() == 4 && item(grid, 1) != null));
        assertTrue(visibleTexts(screen).contains("Moon Night"));

        item(grid, 1).findViewById(R.id.img).performClick();          // Moon Night, 6 stars, locked
        Dialog buy = ShadowDialog.getLatestDialog();
        buy.findViewById(R.id.dialog_alert_positive).performClick();
        // The dialog's positive button unlocks the story; once the server has answered, the row's
        // status icon becomes the download icon.
        assertTrue(idleUntil(() -> icon(item(grid, 1).findViewById(R.id.imageUpdate)) == R.mipmap.download));
        assertEquals(4, starsOf());

        item(grid, 1).findViewById(R.id.img).performClick();          // now download it
        // The service must be run between the click that started it and the wait on the shelf;
        // without this step the shelf never fills.
        download();
        assertTrue(idleUntil(() -> shelf().length() == 1));
        // vbid 702 is the story just unlocked. The end-screen test uses the same number for the
        // 6-star story.
        assertEquals(702, shelf().getJSONObject(0).getInt("vbid"));

        item(grid, 1).findViewById(R.id.img).performClick();          // and play it
        Intent play = nextStarted();
        assertEquals(CircleVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(702, play.getIntExtra("vbid", 0));

        server.stop();                                                // offline: the stored grid
        // The same intent is reused. No request can succeed now, so the four items and the play
        // icon must come from what the first visit stored on the device.
        RecyclerView stored = launch(SevenThreeActivitys.class, in).findViewById(R.id.mRecyclerView);
        assertTrue(idleUntil(() -> stored.getAdapter().getItemCount() == 4 && item(stored, 1) != null));
        assertEquals(R.mipmap.play, icon(item(stored, 1).findViewById(R.id.imageUpdate)));
    }

    @Test
    public void subCategoryListsItsStoriesByAgeAndDownloadsOne() throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SevenThreeActivitys.class).putExtra("cid", "5");
        launch(SevenThreeActivitys.class, in).findViewById(R.id.layout_r).performClick();
        RecommendedDropActivity drop = launch(RecommendedDropActivity.class, nextStarted());
        GridView subs = drop.findViewById(R.id.gridview);
        assertTrue(idleUntil(() -> subs.getAdapter().getCount() == 3));
        // performItemClick takes the view, the position and the row id; position 2 is the third of
        // the three entries.
        subs.performItemClick(null, 2, 2);                            // Fairy Tales
        SevenDetialActivity detail = launch(SevenDetialActivity.class, nextStarted());
        RecyclerView grid = detail.findViewById(R.id.mRecyclerView);
        assertTrue(idleUntil(() -> grid.getAdapter().getItemCount() == 2));
        settle(1500);                                                 // the list from the server too

        // The age filter is tapped only after the settle, so the server's list cannot arrive
        // afterwards and replace the filtered one; the two stories drop to one.
        detail.findViewById(R.id.age6_8).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(visibleTexts(detail).contains("The Tiny Seed"));
        assertFalse(visibleTexts(detail).contains("Three Ducks"));

        item(grid, 0).findViewById(R.id.img).performClick();          // free: download it
        download();
        assertTrue(idleUntil(() -> shelf().length() == 1));
        assertEquals(703, shelf().getJSONObject(0).getInt("vbid"));
        item(grid, 0).findViewById(R.id.img).performClick();
        assertEquals(703, nextStarted().getIntExtra("vbid", 0));
        // The pause and resume stand for coming back from the player. The later count of 1 shows
        // that resuming keeps the age filter instead of showing both stories again.
        getInstrumentation().callActivityOnPause(detail);               // back from the story
        getInstrumentation().callActivityOnResume(detail);
        settle(1500);
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void bookshelfDownloadsPlaysDeletesAndListsStories() throws Exception {
        // Two stories are put on the bookcase through the API before any screen opens, so the
        // shelf grid starts with 2 rows.
        call("POST", "/v2/vbook/bookcase/record", user.getToken(), "vbid", "701");
        call("POST", "/v2/vbook/bookcase/record", user.getToken(), "vbid", "703");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SevenThreeActivitys.class).putExtra("cid", "5");
        launch(SevenThreeActivitys.class, in).findViewById(R.id.imgBookShelf).performClick();
        BookShelfMoveActivitys shelfScreen = launch(BookShelfMoveActivitys.class, nextStarted());
        RecyclerView grid = shelfScreen.findViewById(R.id.mRecyclerView);
        assertTrue(idleUntil(() -> grid.getAdapter().getItemCount() == 2 && item(grid, 1) != null));

        item(grid, 0).findViewById(R.id.imgTag).performClick();       // The Tiny Seed: download
        download();
        // The download counts as done only when both the tag and the round progress bar are
        // hidden; waiting on the tag alone could pass while progress still shows.
        assertTrue(idleUntil(() -> item(grid, 0).findViewById(R.id.imgTag).getVisibility() != View.VISIBLE
                && item(grid, 0).findViewById(R.id.roundProgressBar).getVisibility() != View.VISIBLE));
        item(grid, 0).findViewById(R.id.handle).performClick();       // play
        assertEquals(703, nextStarted().getIntExtra("vbid", 0));

        shelfScreen.findViewById(R.id.imgDelete).performClick();      // delete Hello Bear
        shadowOf(Looper.getMainLooper()).idle();
        // After imgDelete, the rows show their delete buttons once the looper runs. Removing row 1
        // leaves only 703 on the server's shelf, so row 1 held 701.
        item(grid, 1).findViewById(R.id.imgDeleteItem).performClick();
        assertTrue(idleUntil(() -> grid.getAdapter().getItemCount() == 1));
        assertEquals(1, shelf().length());
        assertEquals(703, shelf().getJSONObject(0).getInt("vbid"));

        shelfScreen.findViewById(R.id.imgList).performClick();        // the same shelf as a list
        BookDetailActivity list = launch(BookDetailActivity.class, nextStarted());
        // The list screen gets the intent that imgList started, and it must show only the
        // remaining story's description.
        assertTrue(idleUntil(() -> visibleTexts(list).contains("A tiny seed grows into a big tree.")));
        assertFalse(visibleTexts(list).contains("A bear says hello to his friends."));
    }

    @Test
    public void storyIsReadPageByPageWithItsVideosToTheEnd() throws Exception {
        CircleVideoActivity reader = openStory();
        TextView now = reader.findViewById(R.id.pager_now);
        ScalableVideoView video = reader.findViewById(R.id.surfaceView1);
        // pager_all reads 2, so the second turnPage call goes past the last page.
        assertEquals("2", ((TextView) reader.findViewById(R.id.pager_all)).getText().toString());
        // The looper is advanced 600 ms of virtual time, so any delayed start of the page's video
        // has run before isPlaying is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(video.isPlaying());                                 // page 1's video

        turnPage(reader);
        assertEquals("2", now.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(video.isPlaying());                                 // page 2's video
        // Page 2's video is cached under cacheMovie, with the story and page in the file name. A
        // non-zero length shows the video data was written there.
        assertTrue(new File(MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheMovie/vbook_701_p2.mp4").length() > 0);

        turnPage(reader);                                             // past the last page
        assertEquals(SingleRecommendActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Leaving the last page must also stop the video.
        assertFalse(video.isPlaying());
    }

    @Test
    public void theEndUnlocksDownloadsPlaysAndReplaysStories() throws Exception {
        // 20 stars cover either locked story. The final vbid check reads the remaining balance to
        // tell which story was bought.
        server.grantStars(user.getUsername(), 20);
        CircleVideoActivity reader = openStory();
        turnPage(reader);
        // Two turns of this 2-page story open the end screen.
        turnPage(reader);
        SingleRecommendActivity end = launch(SingleRecommendActivity.class, nextStarted());
        assertTrue(visibleTexts(end).contains("Hello Bear"));
        ImageView[] icons = {end.findViewById(R.id.imageUpdate_more1), end.findViewById(R.id.imageUpdate_more2),
                end.findViewById(R.id.imageUpdate_more3), end.findViewById(R.id.imageUpdate_more4)};
        int[] slots = {R.id.moreImg1Layout, R.id.moreImg2Layout, R.id.moreImg3Layout, R.id.moreImg4Layout};
        // icon() is 0 until an image is set. A non-zero fourth icon is taken as the sign that the
        // four random stories have loaded.
        assertTrue(idleUntil(() -> icon(icons[3]) != 0));               // 4 random stories
        // Scans for the first slot showing the lock icon. The test needs at least one; with none,
        // the index reaches 4 and the array access throws.
        int locked = 0;
        while (icon(icons[locked]) != R.mipmap.lock) {
            locked++;
        }
        end.findViewById(slots[locked]).performClick();                // unlock
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
        // The index is copied into a final local because the lambdas below can capture only
        // effectively final variables, and the loop changed locked.
        final int slot = locked;
        assertTrue(idleUntil(() -> icon(icons[slot]) == R.mipmap.download));
        assertTrue(starsOf() < 20);
        end.findViewById(slots[locked]).performClick();                // download
        download();
        assertTrue(idleUntil(() -> icon(icons[slot]) == R.mipmap.play));
        end.findViewById(slots[locked]).performClick();                // play the one bought
        // The balance tells which story was unlocked. 20 - 6 = 14 means the 6-star story, vbid
        // 702; any other balance is taken as the other locked story, 704.
        assertEquals(starsOf() == 14 ? 702 : 704, nextStarted().getIntExtra("vbid", 0));

        // A fresh end screen is launched with no intent. Its head image replays the story that was
        // just read, 701.
        end = launch(SingleRecommendActivity.class, null);
        end.findViewById(R.id.headImg).performClick();                 // replay the story just read
        assertEquals(701, nextStarted().getIntExtra("vbid", 0));
    }

    /** Downloads Hello Bear from the recommended stories and opens it. */
    private CircleVideoActivity openStory() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SevenThreeActivitys.class).putExtra("cid", "5");
        SevenThreeActivitys screen = launch(SevenThreeActivitys.class, in);
        RecyclerView grid = screen.findViewById(R.id.mRecyclerView);
        assertTrue(idleUntil(() -> item(grid, 0) != null));
        // Row 0 is clicked twice: first to start the download, then, once the shelf holds the
        // story, to start the reader.
        item(grid, 0).findViewById(R.id.img).performClick();
        download();
        assertTrue(idleUntil(() -> shelf().length() == 1));
        item(grid, 0).findViewById(R.id.img).performClick();
        // The reader is launched from the intent that the second click started, so it receives the
        // story's vbid.
        return launch(CircleVideoActivity.class, nextStarted());
    }

    /** A left drag over the page, as the screen's auto flip makes it. */
    private static void turnPage(CircleVideoActivity reader) {
        PageWidget page = reader.findViewById(R.id.main_pageWidget);
        // The drag is replayed through PageWidget's own down, move and up calls. The main looper
        // is then idled so that whatever the release posted has run before the caller checks the
        // page.
        page.pageActionDown(1470);
        page.pageActionMove(200, 0);
        page.pageActionUp();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(View view) {
        Drawable d = ((ImageView) view).getDrawable();
        // A view with no drawable gives 0, so callers can wait on icon(v) != 0. Otherwise the
        // Robolectric shadow reports the resource id the drawable was created from, which callers
        // compare with R.mipmap ids.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private static View item(RecyclerView grid, int position) {
        RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(position);
        // Returns null while the position has no bound view holder, for example before layout. The
        // waits check item() != null before anything is clicked.
        return h == null ? null : h.itemView;
    }

    private int starsOf() {
        try {
            // Reads the balance from the server's user info, not from the screen. Checked
            // exceptions are wrapped so the helper can be called inside condition lambdas.
            return call("GET", "/v1/user/info", user.getToken()).getJSONObject("data").getInt("stars");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private JSONArray shelf() {
        try {
            // Returns the server's bookcase list for the user. Its length and vbid fields are what
            // the tests assert after downloads and deletes.
            return call("GET", "/v2/vbook/bookcase/list", user.getToken()).getJSONArray("data");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the download the screen started, as Android would run the service. */
    private void download() {
        // A one-element array lets the lambda hand the intent it found back out, since a captured
        // local cannot be reassigned.
        Intent[] started = new Intent[1];
        // getNextStartedService removes each intent it returns. A non-download service started
        // first is dropped, and the next check looks at the following intent.
        assertTrue(idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && DownloadSerice.class.getName().equals(started[0].getComponent().getClassName())));
        // The service is built with the screen's intent, then created and started with flags 0 and
        // start id 1, which runs its onCreate and onStartCommand.
        Robolectric.buildService(DownloadSerice.class, started[0]).create().startCommand(0, 1);
    }
}
