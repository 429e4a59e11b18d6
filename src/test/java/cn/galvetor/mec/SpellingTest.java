/*
 * Runs Happy Spelling in category 41 against the local test server, for a user signed in before
 * each test. The word-set list is opened, and downloadAndOpen taps an item, runs the
 * DownloadSerice that tap started, waits for the SharedPreferences key marking the set downloaded,
 * then taps again to get the GuessActivity intent. The tests unlock a star-locked set, play every
 * level by dragging each piece onto its slot, and let levels time out. Outcomes are read from the
 * NewResultActivity intent's result and star extras and from the user's star total on
 * /v1/user/info. The board helpers depend on the child order of the game's letter layout.
 */
package cn.galvetor.mec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.galvetor.mec.activity.CustomSpellPassActivity;
import cn.galvetor.mec.activity.GuessActivity;
import cn.galvetor.mec.activity.NewResultActivity;
import cn.galvetor.mec.activity.SixCategoryActivitys;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.SharedPreferencesUtils;

/** Happy Spelling: the word-set list (unlock, download, open), the spelling game and its result. */
public class SpellingTest extends AppTest {

    private UserInfos user;
    private CustomSpellPassActivity list;

    @Before
    public void onWifi() throws Exception {
        useWifi();
        user = signedIn("13800000130");
    }

    @Test
    public void aLockedWordSetIsUnlockedWithStarsDownloadedAndOpened() throws Exception {
        // 7 stars granted; unlocking "On the Farm" costs 5, which is why 2 remain afterwards.
        server.grantStars(user.getUsername(), 7);
        openList();
        list.findViewById(R.id.item2).performClick();                 // "On the Farm", 5 stars
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
        // The item's icon turning into the download button shows the set is now unlocked but not
        // yet downloaded.
        assertTrue(idleUntil(() -> icon(list.findViewById(R.id.item2)) == R.mipmap.btn_down_list));
        assertEquals(2, stars());
        Intent game = downloadAndOpen(R.id.item2, "41_402");
        assertEquals("402", game.getStringExtra("wordsid"));
    }

    @Test
    public void spellingEveryWordWinsFiveStarsShownInTheListTheHeaderAndTheReview() throws Exception {
        openList();
        GuessActivity game = Robolectric.buildActivity(GuessActivity.class, downloadAndOpen(R.id.item1, "41_401")).setup().get();
        for (int level = 1; level <= 3; level++) {
            // Moves the main looper's clock 6 s so the level's picture, word and pieces have all
            // appeared.
            idle(6);                                                     // picture, word, then the pieces
            assertTrue(visibleTexts(game).contains(level + "/3"));
            // The piece count is read from the board each time, so words of any length are
            // covered.
            for (int i = 0; i < pieces(game); i++) {
                drag(piece(game, i), slot(game, i));
            }
            idle(15);                                                    // the word is replayed, next level
        }
        // Three solved levels must send result 1 with 5 stars.
        NewResultActivity result = showResult(1, 5);
        assertEquals(R.mipmap.new_result_hint_amazing, shadowOf(result.findViewById(R.id.new_result_hint_spell_pic).getBackground()).getCreatedFromResId());
        // On this result screen the ranking button acts as "again" and restarts GuessActivity.
        result.findViewById(R.id.new_result_ranking_btn).performClick();  // "again"
        assertEquals(GuessActivity.class.getName(), nextStarted().getComponent().getClassName());

        assertEquals(5, stars());
        openList();
        ViewGroup row = list.findViewById(R.id.item1).findViewById(R.id.containStar);
        // Child 4 is the fifth star of the row, visible only once all five are earned.
        assertTrue(idleUntil(() -> row.getChildAt(4).getVisibility() == View.VISIBLE));
        SixCategoryActivitys home = launch(SixCategoryActivitys.class, null);
        assertTrue(idleUntil(() -> visibleTexts(home).contains("5")));
        JSONObject review = call("GET", "/v1/book/myreview", user.getToken()).getJSONObject("data");
        // The spelled word "cat" must come back under key "C" of the review.
        assertEquals("cat", review.getJSONArray("C").getJSONObject(0).getString("word"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onlyAPieceDroppedOnItsOwnSlotCountsAndTimeOutsLoseWithOneStar() throws Exception {
        openList();
        GuessActivity game = Robolectric.buildActivity(GuessActivity.class, downloadAndOpen(R.id.item1, "41_401")).setup().get();
        idle(6);
        // Piece 0 belongs to slot 0, so dropping it on slot 1 must leave that slot hidden and the
        // piece in place.
        drag(piece(game, 0), slot(game, 1));                             // wrong slot: not placed
        assertEquals(View.INVISIBLE, slot(game, 1).getVisibility());
        assertEquals(View.VISIBLE, piece(game, 0).getVisibility());
        drag(piece(game, 0), slot(game, 0));                             // its own slot: placed
        assertEquals(View.VISIBLE, slot(game, 0).getVisibility());
        assertEquals(View.INVISIBLE, piece(game, 0).getVisibility());
        // The slot's underline, drawn over the placed letter, is clear above its bar.
        Bitmap line = ((BitmapDrawable) line(game, 0).getBackground()).getBitmap();
        // The centre pixel is fully transparent and the bottom row fully opaque, so only the bar
        // covers the placed letter.
        assertEquals(0, Color.alpha(line.getPixel(line.getWidth() / 2, line.getHeight() / 2)));
        assertEquals(255, Color.alpha(line.getPixel(line.getWidth() / 2, line.getHeight() - 1)));
        // 40 s with no more drops lets level 1 time out and move to level 2.
        idle(40);                                                        // the rest run out of time
        assertTrue(visibleTexts(game).contains("2/3"));
        idle(100);                                                       // so do levels 2 and 3
        // Losing by time-outs must send result 2 with a single star.
        showResult(2, 1);
        assertEquals(1, stars());
    }

    private void openList() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CustomSpellPassActivity.class)
                .putExtra("cid", "41").putExtra("type", "4").putExtra("title", "Animals");
        list = launch(CustomSpellPassActivity.class, in);
        // The list is ready once its second item exists and is visible.
        assertTrue(idleUntil(() -> list.findViewById(R.id.item2) != null && list.findViewById(R.id.item2).getVisibility() == View.VISIBLE));
    }

    /** Taps a word set to download it (run as Android runs the service), then taps it to play. */
    private Intent downloadAndOpen(int item, String key) {
        list.findViewById(item).performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        assertTrue(idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && DownloadSerice.class.getName().equals(started[0].getComponent().getClassName())));
        // Runs the download service by hand, with flags 0 and start id 1, as Android would after
        // startService.
        Robolectric.buildService(DownloadSerice.class, started[0]).create().startCommand(0, 1);
        // The set counts as downloaded once its key, e.g. "41_401", is stored with itself as
        // value.
        assertTrue(idleUntil(() -> key.equals(SharedPreferencesUtils.getInstance().getString(key, ""))));
        list.findViewById(item).performClick();
        Intent game = nextStarted();
        assertEquals(GuessActivity.class.getName(), game.getComponent().getClassName());
        return game;
    }

    private NewResultActivity showResult(int result, int star) {
        Intent next = nextStarted();
        assertEquals(NewResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(result, next.getIntExtra("result", 0));
        assertEquals(star, next.getIntExtra("star", 0));
        return launch(NewResultActivity.class, next);
    }

    private static int icon(View item) {
        return shadowOf(((ImageView) item.findViewById(R.id.imageUpdate)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the server's current star total; checked exceptions are rethrown unchecked so callers
     * need not declare them.
     */
    private int stars() {
        try {
            return call("GET", "/v1/user/info", user.getToken()).getJSONObject("data").getInt("stars");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // The board holds, per letter, its slot, the slot's copy and the line, then the draggable pieces.
    private static int pieces(Activity game) {
        // Each letter has three children (slot, slot copy, line) plus one piece, so the count
        // divides by 4; "cat" gives 12 / 4 = 3.
        return ((ViewGroup) game.findViewById(R.id.layoutRacingNeedForSpeed)).getChildCount() / 4;
    }

    private static View slot(Activity game, int i) {
        // Slot i is the first of its letter's three children, at 3i.
        return ((ViewGroup) game.findViewById(R.id.layoutRacingNeedForSpeed)).getChildAt(3 * i);
    }

    private static View line(Activity game, int i) {
        // The line is the third child of letter i, at 3i + 2.
        return ((ViewGroup) game.findViewById(R.id.layoutRacingNeedForSpeed)).getChildAt(3 * i + 2);
    }

    private static View piece(Activity game, int i) {
        // Pieces follow all letter triples, so piece i sits at 3 * pieces + i.
        return ((ViewGroup) game.findViewById(R.id.layoutRacingNeedForSpeed)).getChildAt(3 * pieces(game) + i);
    }

    /** Drags with a finger from where the piece is to where the slot is. */
    private static void drag(View piece, View slot) {
        // The gap between piece and slot positions; the move and up events use it as coordinates
        // relative to the down at 0, 0.
        float dx = slot.getX() - piece.getX(), dy = slot.getY() - piece.getY();
        long t = SystemClock.uptimeMillis();
        piece.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        piece.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, dx, dy, 0));
        piece.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, dx, dy, 0));
        // Runs the main looper's queued work so the drop is applied before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
