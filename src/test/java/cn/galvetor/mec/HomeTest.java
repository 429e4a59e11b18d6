/*
 * Exercises the home screen, the level-2 list screen and start-up from the cache against the
 * in-process server. The first test follows the home screen through its header, the WeChat prompt,
 * background music in MusicService with its toggle, the category strip and the two-press back
 * exit. The other tests check which screen a level-2 item opens for each parent type, that a
 * second start shows cached categories and theme with the server stopped, and that a changed
 * catalogue version brings the update notice. Robolectric only records started activities and
 * services, so nextStarted and nextService read the queued intents, and the test builds
 * MusicService from one of them.
 */
package cn.galvetor.mec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.galvetor.mec.activity.CustomMoviePassActivity;
import cn.galvetor.mec.activity.CustomPassActivity;
import cn.galvetor.mec.activity.CustomSpellPassActivity;
import cn.galvetor.mec.activity.SevenThreeActivitys;
import cn.galvetor.mec.activity.SixCategoryActivitys;
import cn.galvetor.mec.activity.SixCategorySubActivity;
import cn.galvetor.mec.dialog.WeChatDialog;
import cn.galvetor.mec.service.MusicService;
import server.MecServer;

/** Home: categories, header, music, next screens, back twice; the level-2 lists; a second start from the cache. */
public class HomeTest extends AppTest {

    /**
     * The header waits for the 7 granted stars to show, which also means the user info reply has
     * been handled.
     */
    @Test
    public void homeShowsCategoriesAndHeaderPlaysMusicAndOpensTheNextScreens() throws Exception {
        // Without a media info for its data source, the shadow player could not prepare the
        // background music.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        signedIn("13800000011");
        server.grantStars("13800000011", 7);
        SixCategoryActivitys home = launch(SixCategoryActivitys.class, null);
        assertTrue(idleUntil(() -> visibleTexts(home).contains("7")));
        List<String> texts = visibleTexts(home);
        assertTrue(texts.toString(), texts.containsAll(List.of("Tom", "0", "Movie House", "Book Reading")));
        // Not bound to WeChat: the binding prompt opens (no version notice: same version).
        assertEquals(WeChatDialog.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Background music: the home screen asks MusicService (type 1) to play.
        ServiceController<MusicService> music = Robolectric.buildService(MusicService.class).create();
        // The service is built without an intent and then given the queued play request, so
        // onStartCommand sees the extras the home screen sent.
        music.withIntent(nextService(MusicService.class)).startCommand(0, 1);
        // player() reads the private field by reflection, so the name must match the field exactly
        // as MusicService declares it.
        assertTrue(player(music.get(), "mediaPlayerBackGound").isPlaying());
        // The sound toggle stops it; on again restarts it.
        home.findViewById(R.id.soundOff).performClick();
        assertTrue(MyApplication.isSilence);
        // The toggle stops the service rather than pausing the player, so the stop shows up in the
        // stopped-service queue.
        assertEquals(MusicService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        home.findViewById(R.id.soundOff).performClick();
        assertFalse(MyApplication.isSilence);
        assertNotNull(nextService(MusicService.class));

        // Movie House -> its level-2 list; Magic Story (type 7) -> SevenThreeActivitys.
        category(home, "Movie House").performClick();
        Intent sub = nextStarted();
        assertEquals(SixCategorySubActivity.class.getName(), sub.getComponent().getClassName());
        assertEquals("1", sub.getStringExtra("cid"));
        assertEquals("1", sub.getStringExtra("type"));
        RecyclerView strip = home.findViewById(R.id.mRecyclerView);
        // "Magic Story" starts off screen; scrolling to position 4 lets the strip bind it, and
        // category() only searches children that are attached.
        strip.scrollToPosition(4);
        idleUntil(() -> category(home, "Magic Story") != null);
        category(home, "Magic Story").performClick();
        Intent story = nextStarted();
        assertEquals(SevenThreeActivitys.class.getName(), story.getComponent().getClassName());
        assertEquals("5", story.getStringExtra("cid"));

        // Back once warns, back twice leaves (finishes every screen and exits the process).
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // The second press is expected to reach System.exit(0), which pressBackExpectingExit turns
        // into the returned text "exit 0".
        assertEquals("exit 0", pressBackExpectingExit(home));
        assertTrue(home.isFinishing());
    }

    /**
     * Each call opens a level-2 list for a parent cid and type, clicks its first row and returns
     * the activity it starts; the Book Reading case also checks that cid 21 and the parent's title
     * are passed on.
     */
    @Test
    public void aLevel2ListOpensTheScreenOfItsParentsType() throws Exception {
        signedIn("13800000012");
        assertEquals(CustomMoviePassActivity.class.getName(), openFirstSub("1", "1", "Movie House", "Cartoons").getComponent().getClassName());
        Intent book = openFirstSub("28", "3", "Book Reading", "Animals");
        assertEquals(CustomPassActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("21", book.getStringExtra("cid"));
        assertEquals("Book Reading", book.getStringExtra("one_title"));
        assertEquals(CustomSpellPassActivity.class.getName(), openFirstSub("4", "4", "Happy Spelling", "Animals").getComponent().getClassName());
    }

    /**
     * A first start fills the cache. The server is then stopped and the theme static cleared, so
     * the second start can only take its categories and theme from local storage.
     */
    @Test
    public void aSecondStartShowsTheCachedCategoriesAndThemeWithoutTheServer() throws Exception {
        signedIn("13800000013");
        SixCategoryActivitys first = launch(SixCategoryActivitys.class, null);
        assertTrue(idleUntil(() -> visibleTexts(first).contains("Movie House")));
        assertTrue(idleUntil(() -> MyApplication.themesPic_get != null));
        server.stop();
        // The theme static is cleared so that its coming back proves the second start loaded it
        // again.
        MyApplication.themesPic_get = null;
        SixCategoryActivitys second = launch(SixCategoryActivitys.class, null);
        assertTrue(visibleTexts(second).toString(), visibleTexts(second).containsAll(List.of("Movie House", "Book Reading")));
        assertNotNull(MyApplication.themesPic_get);
    }

    @Test
    public void anotherServerVersionShowsTheUpdateNoticeAndTheThemePicturesAreKept() throws Exception {
        // The catalogue is copied to a temporary folder with its version raised from 1.0 to 1.1
        // and two theme backgrounds filled in, and a new server is then started from that folder.
        File dir = Files.createTempDirectory("mec").toFile();
        String catalogue = new String(Files.readAllBytes(new File("stubs/server/catalogue.json").toPath()), "UTF-8");
        // Each replace changes something only if the stub file holds that exact text, spacing
        // included; if it does not, the asserts below fail.
        Files.write(new File(dir, "catalogue.json").toPath(), catalogue.replace("\"version\": \"1.0\"", "\"version\": \"1.1\"")
                .replace("\"recommend_bg\": \"\"", "\"recommend_bg\": \"/images/theme/rec.png\"")
                .replace("\"vbook_bg\": \"\"", "\"vbook_bg\": \"/images/theme/vbook.png\"").getBytes("UTF-8"));
        server.stop();
        System.setProperty("mec.server.dir", dir.getPath());
        // The folder setting is cleared once the new server has started, even when starting fails,
        // so later tests use the default catalogue.
        try {
            server = new MecServer(0);
            server.start();
        } finally {
            System.clearProperty("mec.server.dir");
        }
        // The new server listens on its own port, so the backend setting is pointed at it again.
        System.setProperty("mec.backend", "127.0.0.1:" + server.getPort());
        signedIn("13800000014");
        launch(SixCategoryActivitys.class, null);
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        TextView title = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.dialog_about_title);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_word_update_version), title.getText().toString());
        assertTrue(idleUntil(() -> MyApplication.themesPic_get != null));
        assertEquals("/images/theme/vbook.png", MyApplication.themesPic_get.getVbook_bg());
        assertEquals("/images/theme/rec.png", MyApplication.themesPic_get.getRecommend_bg());
    }

    private Intent openFirstSub(String cid, String type, String title, String first) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), SixCategorySubActivity.class)
                .putExtra("cid", cid).putExtra("type", type).putExtra("pic", "").putExtra("title", title);
        SixCategorySubActivity sub = launch(SixCategorySubActivity.class, in);
        ListView list = sub.findViewById(R.id.listView_spellword);
        assertTrue(idleUntil(() -> visibleTexts(sub).contains(first)));
        // performItemClick calls the list's item click listener with the first child as the view,
        // as a tap would.
        list.performItemClick(list.getChildAt(0), 0, 0);
        return nextStarted();
    }

    /**
     * Searches only the children currently attached to the strip, so a category that is not bound
     * gives null.
     */
    private static View category(Activity home, String title) {
        RecyclerView strip = home.findViewById(R.id.mRecyclerView);
        for (int i = 0; i < strip.getChildCount(); i++) {
            TextView t = strip.getChildAt(i).findViewById(R.id.six_category_item_title);
            if (title.contentEquals(t.getText())) {
                return strip.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Waits up to 60 s and consumes intents of other services on the way. On timeout it returns
     * the last intent taken, which may be another service's, or null.
     */
    private static Intent nextService(Class<?> type) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && next[0].getComponent().getClassName().equals(type.getName()));
        return next[0];
    }

    private static MediaPlayer player(MusicService service, String name) throws Exception {
        Field f = MusicService.class.getDeclaredField(name);
        f.setAccessible(true);
        return (MediaPlayer) f.get(service);
    }

    /** The second back press calls System.exit(0); a security manager turns it into an exception here. */
    @SuppressWarnings("removal")
    private static String pressBackExpectingExit(SixCategoryActivitys home) {
        SecurityManager before = System.getSecurityManager();
        // Every permission is allowed except exit, so the previous manager can still be put back
        // in the finally block.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turning the exit into an exception unwinds out of onKeyDown instead of ending
                // the test JVM.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            return "no exit";
        } catch (SecurityException e) {
            return e.getMessage();
        } finally {
            System.setSecurityManager(before);
        }
    }
}
