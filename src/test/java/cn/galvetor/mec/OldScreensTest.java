package cn.galvetor.mec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvetor.mec.activity.*;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.utils.SharedPreferencesUtils;

/** The other versions' screens, each started by its intent against the backend replacement. */
public class OldScreensTest extends ParentsAreaTest {

    @Test
    public void theOlderParentsPageLinksToCreationsLoginAndSettings() throws Exception {
        // The returned user supplies the token that must appear in the page URL.
        UserInfos user = signedIn("13800000021");
        ParentWebActivity parents = launch(ParentWebActivity.class, null);
        WebView web = parents.findViewById(R.id.parent_web_view);
        // The page gets the token, the API root (base plus /v1) and the image root as query
        // parameters.
        assertEquals("file:///android_asset/html/ParentsArea/parentAbout.html?token=" + user.getToken() + "&hosts=" + base()
                + "/v1&imageurl=" + base(), shadowOf(web).getLastLoadedUrl());
        String page = asset("html/ParentsArea/parentAbout.html");
        // Checks the links exist in the shipped page, so the overrides simulated below are ones
        // the page can actually emit.
        assertTrue(page.contains("href=\"app://mycreations\"") && page.contains("app://login?status=2003"));

        // Simulates the page following its link; the client starts a screen instead of loading the
        // URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://mycreations");
        assertStarted(MyCreateActivity.class);
        // The settings button sits outside the web view and starts SettingActivity directly.
        parents.findViewById(R.id.parent_web_view_setting_btn).performClick();
        assertStarted(SettingActivity.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://login?status=2003");
        assertStarted(LoginActivity.class);
    }

    @Test
    public void theOlderSettingsClearCacheUnbindWeChatAndLogOut() throws Exception {
        UserInfos user = signedIn("13800000022");
        // setup runs the screen through create, start and resume, and the controller is kept for
        // the whole test.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        TextView bound = settings.findViewById(R.id.setting_login_bound_wechat);
        assertTrue(shows(bound, R.string.text_setting_login_bound_wechat)); // after the /login the old model makes
        settings.findViewById(R.id.setting_background_music_anim).performClick();
        settings.findViewById(R.id.setting_download_unwifi_anim).performClick();
        // Each tap flips one global flag from false to true; both are reset at once because
        // MyApplication's static fields outlive this test.
        assertTrue(MyApplication.isSilence && MyApplication.is4GDown);
        MyApplication.isSilence = MyApplication.is4GDown = false;

        File cached = new File(MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheImg/page_1.png");
        // createNewFile returns false if the file already exists, so this also proves the cache
        // did not hold it beforehand.
        assertTrue(cached.createNewFile());
        tap(settings.findViewById(R.id.setting_background_clean_btn));
        confirm();
        // The clean button with its dialog confirmed deletes files in cacheImg.
        assertFalse(cached.exists());
        assertEquals(settings.getString(R.string.text_setting_background_clean_successful), ShadowToast.getTextOfLatestToast());

        // Not bound: WeChat is not installed, so the QR code shows in a dialog; the parent scans
        // its link, and closing the dialog logs in again to read the binding.
        tap(settings.findViewById(R.id.setting_bound_wechat_btn));
        // The dialog appears only after the QR code has been fetched, so it is polled for until
        // showing.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        View scan = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_scan_main);
        ImageView qr = scan.findViewById(R.id.dialog_scan_img);
        // Decodes the QR bitmap and requests its link, as the parent's phone would, which records
        // the binding on the server.
        fetch(scan(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        scan.performClick();
        assertTrue(shows(bound, R.string.text_setting_have_bound_wechat));

        // Tapped while bound, the same button asks to unbind and confirm accepts it.
        tap(settings.findViewById(R.id.setting_bound_wechat_btn));
        confirm();
        assertTrue(shows(bound, R.string.text_setting_login_bound_wechat));
        // The server side is checked too: the user's unionid is now empty.
        assertEquals("", call("GET", "/v1/user/info", MyApplication.token).getJSONObject("data").getString("unionid"));

        logOutAfterACancel(settings.findViewById(R.id.setting_login_out_btn));
        assertStarted(LoginActivity.class);
        // Logging out clears the stored token.
        assertNull(SharedPreferencesUtils.getInstance().getUserBasic().token);
    }

    @Test
    public void theOlderProfilePageSavesWhatItsFormReturns() throws Exception {
        UserInfos user = signedIn("13800000023");
        // Launched without an intent; the screen builds its URL from the signed-in user alone.
        FillDetailInfoActivity fill = launch(FillDetailInfoActivity.class, null);
        WebView web = fill.findViewById(R.id.webView);
        assertEquals("file:///android_asset/html/userinfo/userinfo.html?token=" + user.getToken() + "&hosts=" + base()
                + "/v1&imageurl=" + base(), shadowOf(web).getLastLoadedUrl());
        assertTrue(asset("html/userinfo/userinfo.html").contains("location.href = 'app://?nickname="));
        // Proves the avatar the form will return is served at that path under imageurl.
        fetch(base() + "/images/avatar/ava_3.png"); // the page shows the avatars from imageurl

        // The form's reply as its location.href would send it; %20 is decoded, so the saved name
        // is "Tom Lee".
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "app://?nickname=Tom%20Lee&avatar=/images/avatar/ava_3.png&birthday=2016-2-9");
        assertStarted(SixCategoryActivitys.class);
        JSONObject saved = call("GET", "/v1/user/info", user.getToken()).getJSONObject("data");
        // Joins the three saved fields with "|" so one assertion compares them all.
        assertEquals("Tom Lee|/images/avatar/ava_3.png|2016-2-9",
                saved.getString("nickname") + "|" + saved.getString("avatar") + "|" + saved.getString("birthday"));
        // The new nickname is also stored in the local user record.
        assertEquals("Tom Lee", SharedPreferencesUtils.getInstance().getUserBasic().nickname);
    }

    @Test
    public void theOlderBookshelfDeletesABook() throws Exception {
        UserInfos user = signedIn("13800000024");
        // Two books are put on the shelf through the API before the screen opens.
        call("POST", "/v2/vbook/bookcase/record", user.getToken(), "vbid", "701");
        call("POST", "/v2/vbook/bookcase/record", user.getToken(), "vbid", "703");
        BookShelfActivity shelf = launch(BookShelfActivity.class, null);
        ListView rows = shelf.findViewById(R.id.mListView);
        // Both books share one row: after the delete below, slot contain2 turns invisible and 701
        // remains, so that slot held 703.
        assertTrue(idleUntil(() -> rows.getChildCount() == 1));
        View row = rows.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.contain2).getVisibility());
        row.findViewById(R.id.button_1).performClick();              // outside delete mode: kept
        // Gives any request the click may have made time to reach the server before the count is
        // read.
        settle(1000);
        assertEquals(2, call("GET", "/v2/vbook/bookcase/list", user.getToken()).getJSONArray("data").length());

        // Turns on delete mode; the wait lets the delete mark show before the book is tapped.
        shelf.findViewById(R.id.imgDelete).performClick();
        idleUntil(() -> rows.getChildAt(0).findViewById(R.id.mybookshelf_x1).getVisibility() == View.VISIBLE);
        rows.getChildAt(0).findViewById(R.id.button_1).performClick();
        assertTrue(idleUntil(() -> rows.getChildAt(0).findViewById(R.id.contain2).getVisibility() == View.INVISIBLE));
        JSONArray left = call("GET", "/v2/vbook/bookcase/list", user.getToken()).getJSONArray("data");
        // Count and remaining id joined so one assertion checks both: one book left, id 701.
        assertEquals("1 701", left.length() + " " + left.getJSONObject(0).getInt("vbid"));
    }

    /**
     * Reads a packaged asset as UTF-8 text, closing the stream on every path.
     */
    private static String asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
