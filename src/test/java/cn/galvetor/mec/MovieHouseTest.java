/*
 * Drives the Movie House category screen end to end under Robolectric against the test server,
 * using the sign-in, launch, polling and HTTP helpers inherited from AppTest. The first test takes
 * one paid tile through each of its states: the unlock refused with zero stars, the unlock after
 * the server grants five, the download, then playback of the saved file. The second test checks
 * that mobile data blocks a download and that DownloadSerice refuses a second job while one is
 * running. Robolectric only records service starts, so each test takes the DownloadSerice intent
 * off the queue and runs the service itself.
 */
package cn.galvetor.mec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import cn.galvetor.mec.activity.CustomMoviePassActivity;
import cn.galvetor.mec.activity.VideoViewActivity;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.SharedPreferencesUtils;

/** Movie House: a paid cartoon is unlocked with stars, downloaded into cacheMovie and played. */
public class MovieHouseTest extends AppTest {

    @Test
    public void aPaidMovieIsUnlockedWithStarsThenDownloadedAndPlayed() throws Exception {
        // A fresh number whose balance reads 0, which the refusal toast below expects.
        signedIn("13800000021");
        useWifi();
        // Category 11 with type 1 opens the Cartoons list; the second test opens the screen with
        // the same extras.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomMoviePassActivity.class)
                .putExtra("cid", "11").putExtra("type", "1").putExtra("title", "Cartoons");
        CustomMoviePassActivity screen = launch(CustomMoviePassActivity.class, open);
        // "A Rainy Day" (movie 102, 5 stars) is the second tile.
        assertTrue(idleUntil(() -> tile(screen) != null && tile(screen).getVisibility() == View.VISIBLE));

        // Locked: CustomBuyDialog asks; with no stars the server refuses and the app says so.
        tile(screen).performClick();
        // Accepting the CustomBuyDialog sends the unlock request, which the server refuses for
        // want of stars.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
        // The toast is posted only once the server has answered, so it is polled for rather than
        // read at once.
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("You need 5 stars to unlock this; you have 0", ShadowToast.getTextOfLatestToast());

        // Grants exactly the five stars movie 102 costs, so a successful unlock leaves the balance
        // at 5 - 5 = 0.
        server.grantStars("13800000021", 5);
        tile(screen).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
        // The lock icon turns into the download icon.
        assertTrue(idleUntil(() -> shadowOf(((ImageView) tile(screen).findViewById(R.id.imageUpdate)).getDrawable())
                .getCreatedFromResId() == R.mipmap.btn_down_list));
        // Reads the balance from the server rather than the screen, so the charge is proven on the
        // backend side.
        assertEquals(0, stars());

        // Unlocked: fetched (/v1/movie/has) and downloaded by DownloadSerice; "11_102" marks it downloaded.
        tile(screen).performClick();
        Intent[] download = new Intent[1];
        // getNextStartedService removes each entry it returns, so this polls past any other
        // service starts until the DownloadSerice one appears and keeps it in the array, since a
        // lambda cannot assign a local.
        assertTrue(idleUntil(() -> (download[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && download[0].getComponent().getClassName().equals(DownloadSerice.class.getName())));
        // Runs the recorded intent on a real service instance with start id 1; without this step
        // nothing is downloaded.
        Robolectric.buildService(DownloadSerice.class, download[0]).create().startCommand(0, 1);
        // Polls until the preference stored under "11_102" holds that same string, which is
        // written only once the download has finished.
        assertTrue(idleUntil(() -> "11_102".equals(SharedPreferencesUtils.getInstance().getString("11_102", ""))));
        // The file lands under the app's cacheMovie folder inside MyApplication.SystemBasePath,
        // named after the movie id.
        File movie = new File(MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheMovie/movie_102.mp4");
        // Compares the byte length with the file the server sends, so a truncated download fails
        // here.
        assertEquals(new File("stubs/server/media/movie_102.mp4").length(), movie.length());

        // Downloaded: VideoViewActivity plays that file.
        tile(screen).performClick();
        // With the file present, the same tap starts an activity instead of a service.
        Intent play = nextStarted();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        // Launches the player from the exact intent the tile built, so the path checked next comes
        // from the app.
        ShadowVideoView video = shadowOf((VideoView) launch(VideoViewActivity.class, play).findViewById(R.id.video_view));
        assertEquals(movie.getPath(), video.getVideoPath());
        // START shows the player was told to begin playing, not merely handed the path.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void onMobileDataNothingDownloadsAndOnlyOneDownloadRunsAtATime() throws Exception {
        signedIn("13800000022");
        // External storage is marked mounted so that storage is not what stops the download below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // An LTE connection that is connected and available, set as the active network and as the
        // mobile slot, while the Wi-Fi slot is cleared to null, so every way of asking about the
        // network answers mobile only.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomMoviePassActivity.class)
                .putExtra("cid", "11").putExtra("type", "1").putExtra("title", "Cartoons");
        CustomMoviePassActivity screen = launch(CustomMoviePassActivity.class, open);
        // item1 is the free movie 101, the one whose "11_101" key is checked at the end.
        assertTrue(idleUntil(() -> screen.findViewById(R.id.item1) != null && screen.findViewById(R.id.item1).getVisibility() == View.VISIBLE));
        View free = screen.findViewById(R.id.item1);

        // 4G downloads are off: the free movie is not downloaded, the app says why.
        free.performClick();
        // A dialog, not a service start, is the answer to the tap.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        // The dialog's message must be the app's own net4g_remind1 string.
        TextView says = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_message);
        assertEquals(screen.getString(R.string.net4g_remind1), says.getText().toString());
        Intent s;
        // Drains the whole service queue; none of the starts there may be DownloadSerice.
        while ((s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertFalse(s.getComponent().getClassName().equals(DownloadSerice.class.getName()));
        }

        // On Wi-Fi it is; a second download asked for meanwhile is refused.
        useWifi();
        // The same tile tapped again, now that Wi-Fi is the active network.
        free.performClick();
        Intent[] download = new Intent[1];
        assertTrue(idleUntil(() -> (download[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && download[0].getComponent().getClassName().equals(DownloadSerice.class.getName())));
        // The controller is kept so that the same service instance can receive a second command.
        ServiceController<DownloadSerice> service = Robolectric.buildService(DownloadSerice.class, download[0]).create().startCommand(0, 1);
        // A second job for movie 103 (key "12_103") arrives with start id 2 while the first
        // download is still running on that instance.
        service.withIntent(new Intent(download[0]).putExtra("url", "/video/movie_103.mp4").putExtra("key", "12_103")).startCommand(0, 2);
        // The refusal toast is already there when startCommand returns, with no idling.
        assertEquals("当前正在下载，请稍后...", ShadowToast.getTextOfLatestToast());
        // The first download still runs to its end.
        assertTrue(idleUntil(() -> "11_101".equals(SharedPreferencesUtils.getInstance().getString("11_101", ""))));
        // The refused job wrote nothing into cacheMovie.
        assertFalse(new File(MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheMovie/movie_103.mp4").exists());
    }

    /**
     * Asks the server for the current balance; checked exceptions are rethrown unchecked so it can
     * be used inside plain expressions.
     */
    private int stars() {
        try {
            return call("GET", "/v1/user/info", MyApplication.token).getJSONObject("data").getInt("stars");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * item2 is the second tile, movie 102; it is looked up afresh on every call rather than kept.
     */
    private static View tile(CustomMoviePassActivity screen) {
        return screen.findViewById(R.id.item2);
    }

}
