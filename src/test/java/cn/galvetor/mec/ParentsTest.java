/*
 * Covers the parents area, one job per test: the numeral gate in front of it, the backend-hosted
 * report, FAQ, about and forum pages, WeChat binding through a QR code, settings, profile editing,
 * password change, and finding, playing and deleting a recorded creation. Each result is checked
 * where it lands: the screen's text, the server through call, or local preferences and files.
 * Started activities are taken off Robolectric's queue in order, so tests drain it with
 * noneStarted before a tap whose start they read. The shown field carries the web view from opened
 * to the test that called it, so opened must run before shown is read.
 */
package cn.galvetor.mec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvetor.mec.activity.*;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.dialog.ActivityDialog;
import cn.galvetor.mec.dialog.WeChatSuccessPortraitDialog;
import cn.galvetor.mec.tool.servicedown.services.DownloadSerice;
import cn.galvetor.mec.utils.SharedPreferencesUtils;

/** The parents area, each job from its start against the backend replacement. */
public class ParentsTest extends ParentsAreaTest {

    @Test
    public void theParentsButtonOpensTheGateAndOnlyTheRightDigitsPassIt() throws Exception {
        signedIn("13800000011");
        SixCategoryActivitys home = launch(SixCategoryActivitys.class, null);
        settle(2100); // the parents button ignores a tap within 2 s of the last one
        // Clears the starts queued while the home screen launched, so nextStarted below reads the
        // gate.
        noneStarted();
        home.findViewById(R.id.imgParents).performClick();
        Intent next = nextStarted();
        assertEquals(ActivityDialog.class.getName(), next.getComponent().getClassName());
        // Runs the gate from the exact intent the button built.
        ActivityDialog gate = launch(ActivityDialog.class, next);

        // Always answers wrong: "000" unless the gate shows "000", then "111"; for shown digits
        // "372" the answer is "000".
        answer(gate, digits(gate).equals("000") ? "111" : "000");
        assertEquals(gate.getString(R.string.activity_dialog_error), ShadowToast.getTextOfLatestToast());
        // A wrong answer starts nothing; only the error toast appears.
        assertTrue(noneStarted());
        // The digits read back from the question pass the gate.
        answer(gate, digits(gate));
        assertStarted(ParentsActivity.class);
    }

    @Test
    public void reportFaqsAndAboutAreTheBackendsPagesAndTheReportLinksWork() throws Exception {
        UserInfos user = signedIn("13800000012");
        ParentsActivity parents = launch(ParentsActivity.class, null);
        // opened checks the loaded URL and returns it; fetch then asserts the server answers 200
        // and the page holds the expected word.
        assertTrue(fetch(opened(parents, R.id.activity_parents_faqs, ParentsFAQsActivity.class, "faqs.html")).contains("FAQs"));
        assertTrue(fetch(opened(parents, R.id.activity_parents_about_magic, ParentsAboutActivity.class, "about.html")).contains("About"));
        // shown now holds the about screen's web view, so its context is that activity.
        Activity about = (Activity) shown.getContext();               // only back leaves it
        // A volume-up key press must not finish the screen.
        about.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(about.isFinishing());
        // The report URL carries the token, so the server can build that user's report.
        String report = opened(parents, R.id.activity_parents_report, ParentsReportActivity.class, "report.html?token=" + user.getToken());
        assertTrue(fetch(report).contains("href=\"app://mycreations\""));
        shadowOf(shown).getWebViewClient().shouldOverrideUrlLoading(shown, "app://mycreations");
        assertStarted(MyCreateActivity.class);
        shadowOf(shown).getWebViewClient().shouldOverrideUrlLoading(shown, "app://login?status=2003");
        assertStarted(LoginActivity.class);
    }

    @Test
    public void weChatIsBoundThroughTheQrCodeOpensTheForumAndIsUnbound() throws Exception {
        UserInfos user = signedIn("13800000013");
        // The controller is kept so the screen can be paused and resumed after the binding.
        ActivityController<ParentsActivity> controller = Robolectric.buildActivity(ParentsActivity.class).setup();
        ParentsActivity parents = controller.get();
        TextView bound = parents.findViewById(R.id.activity_parents_isbound);
        assertTrue(shows(bound, R.string.activity_parents_wechat));
        tap(parents.findViewById(R.id.activity_parents_forum));
        // The forum is refused while WeChat is unbound, with a toast and no screen started.
        assertEquals("请先绑定微信", ShadowToast.getTextOfLatestToast());
        assertTrue(noneStarted());

        // Not bound: the WeChat item shows the binding QR code; the parent scans it with the phone.
        tap(parents.findViewById(R.id.activity_parents_wechat));
        // The WeChat item starts WeChatPortraitActivity, launched here from that intent.
        WeChatPortraitActivity qr = launch(WeChatPortraitActivity.class, nextStarted());
        ImageView code = qr.findViewById(R.id.wechat_step_second_img);
        String[] link = new String[1];
        // Until the code from /v1/user/bind/wechatqrcode replaces the placeholder picture.
        assertTrue(idleUntil(() -> (link[0] = scan(((BitmapDrawable) code.getDrawable()).getBitmap())) != null));
        // Requesting the link plays the phone's scan, binding the account on the server.
        fetch(link[0]);
        qr.findViewById(R.id.wechat_step_back).performClick();
        // Going back after the scan starts the success dialog screen.
        assertStarted(WeChatSuccessPortraitDialog.class);

        // Pausing and resuming makes the screen read the binding again, after which the label
        // shows the activity_parents_wechat_unbound text.
        controller.pause().resume();
        assertTrue(shows(bound, R.string.activity_parents_wechat_unbound));
        // Bound now, the forum item opens the backend's forum page.
        assertTrue(fetch(opened(parents, R.id.activity_parents_forum, ParentsCommunityActivity.class, "forum.html")).contains("forum"));

        tap(parents.findViewById(R.id.activity_parents_wechat));
        // Tapped while bound, the WeChat item asks to unbind; confirming clears the server's
        // unionid.
        confirm();
        assertTrue(shows(bound, R.string.activity_parents_wechat));
        assertEquals("", call("GET", "/v1/user/info", user.getToken()).getJSONObject("data").getString("unionid"));
    }

    @Test
    public void settingsSwitchClearCacheAboutAndLogOut() throws Exception {
        signedIn("13800000014");
        SetActivity set = launch(SetActivity.class, null);
        set.findViewById(R.id.set_background_music_anim).performClick();
        set.findViewById(R.id.set_download_unwifi_anim).performClick();
        // Each tap flips one static flag to true; both are reset because they outlive the test.
        assertTrue(MyApplication.isSilence && MyApplication.is4GDown);
        MyApplication.isSilence = MyApplication.is4GDown = false;

        File cached = new File(MyApplication.SystemBasePath + "/cn.galvetor.mec/cacheAudio/page_1.mp3");
        // createNewFile fails if the file exists, so the cache is also proven empty of it
        // beforehand.
        assertTrue(cached.createNewFile());
        tap(set.findViewById(R.id.activity_set_clean));
        confirm();
        // Cleaning with the dialog confirmed deletes files in cacheAudio as well.
        assertFalse(cached.exists());
        assertEquals(set.getString(R.string.text_setting_background_clean_successful), ShadowToast.getTextOfLatestToast());

        tap(set.findViewById(R.id.activity_set_about));
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_about_title);
        // The about dialog's title starts with the version label text.
        assertTrue(version.getText().toString().startsWith(set.getString(R.string.activity_parents_version_name_is)));
        tap(set.findViewById(R.id.activity_set_update_personinfo));
        assertStarted(UpdateUserInfoActivity.class);
        tap(set.findViewById(R.id.activity_set_password));
        assertStarted(StorageChgPassword.class);

        logOutAfterACancel(set.findViewById(R.id.activity_set_login_out));
        assertStarted(LoginActivity.class);
        // Logout leaves no token in the stored user record.
        assertNull(SharedPreferencesUtils.getInstance().getUserBasics().getToken());
    }

    @Test
    public void theProfileIsEditedWithAnAvatarFromTheServerKeepingWhatWasNotRetyped() throws Exception {
        UserInfos user = signedIn("13800000015");
        // Moves the shadowed clock to the real time before the screen reads today's date.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the date picker checks against today
        UpdateUserInfoActivity edit = launch(UpdateUserInfoActivity.class, null);
        GridView avatars = edit.findViewById(R.id.activity_parents_gridview);
        // The adapter fills asynchronously, so its count is polled.
        assertTrue(idleUntil(() -> avatars.getAdapter().getCount() == 12)); // /v1/js/heads before the 9 built-in ones
        // The name field is left empty with the current nickname as hint, so saving keeps "Tom".
        assertEquals("Tom", ((EditText) edit.findViewById(R.id.activity_parents_username)).getHint().toString());
        // Position 0 is the first head from the server, saved below as /images/heads/head_1.png.
        avatars.performItemClick(null, 0, 0);
        edit.findViewById(R.id.activity_parents_useryear).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here: 2 is March, so the saved birthday is "2014-3-3".
        date.updateDate(2014, 2, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued date callback on the main looper before OK reads the chosen date.
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.activity_parents_ok).performClick();

        assertStarted(SixCategoryActivitys.class);
        JSONObject saved = call("GET", "/v1/user/info", user.getToken()).getJSONObject("data");
        // Joins the three saved fields with "|" so one assertion compares them all.
        assertEquals("Tom|/images/heads/head_1.png|2014-3-3",
                saved.getString("nickname") + "|" + saved.getString("avatar") + "|" + saved.getString("birthday"));
        // The nickname stored locally is unchanged too.
        assertEquals("Tom", SharedPreferencesUtils.getInstance().getUserBasics().getNickname());
    }

    @Test
    public void thePasswordIsChangedOnlyWithTheRightOldOne() throws Exception {
        signedIn("13800000016");
        StorageChgPassword change = launch(StorageChgPassword.class, null);
        // Only the old password differs between the two tries; the new one is typed twice the
        // same.
        changePassword(change, "wrong12", "newpass1");
        // The server answers asynchronously, so the toast is polled for; no screen may start.
        assertTrue(idleUntil(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(noneStarted());

        // With the right old password the change goes through and the screen sends the user to log
        // in again.
        changePassword(change, "secret1", "newpass1");
        assertStarted(LoginActivity.class);
        // The server now answers 2002 for the old password and 2001 for the new one.
        assertEquals(2002, login("secret1"));
        assertEquals(2001, login("newpass1"));
    }

    @Test
    public void aCreationIsFoundByCategoryPlayedAndDeleted() throws Exception {
        UserInfos user = signedIn("13800000017");
        useWifi(); // no 4G download prompt
        // A creation made as the app makes it: the page recording uploaded, then /v1/book/diy.
        String audio = "/diy/" + user.getUid() + "/p17_0.mp3";
        // Uploads the page recording with a PUT carrying the token header, as the app does, before
        // registering the creation.
        HttpURLConnection put = (HttpURLConnection) new URL(base() + audio).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("token", user.getToken());
        put.getOutputStream().write(Files.readAllBytes(new File("stubs/server/media/book_201_p1.mp3").toPath()));
        assertEquals(200, put.getResponseCode());
        // Registers the creation; the ubid the server returns identifies it in the checks below.
        int ubid = call("POST", "/v1/book/diy", user.getToken(), "bookid", "201", "cid", "21", "scores", "420",
                "stars", "4", "diy_audios", audio, "diy_scores", "4.2").getJSONObject("data").getInt("ubid");

        SixCategoryActivitys home = launch(SixCategoryActivitys.class, null); // keeps the top categories for the left list
        assertTrue(idleUntil(() -> visibleTexts(home).contains("Movie House")));
        // Clears the queued starts so the tap on a category is the next start read.
        noneStarted();
        ListView categories = launch(MyCreateActivity.class, null).findViewById(R.id.listViewRight);
        // One category row, because the only creation is in cid 21.
        assertTrue(idleUntil(() -> categories.getAdapter().getCount() == 1));
        categories.performItemClick(null, 0, 0);
        CustomMyCreateActivity creations = launch(CustomMyCreateActivity.class, nextStarted());
        assertTrue(idleUntil(() -> creations.findViewById(R.id.item1) != null
                && creations.findViewById(R.id.item1).getVisibility() == View.VISIBLE));
        assertEquals("Animals", ((TextView) creations.findViewById(R.id.title)).getText().toString()); // the chosen row's title
        View item = creations.findViewById(R.id.item1);
        // The score sent as "4.2" is shown with two decimals, "4.20".
        assertEquals("4.20", ((TextView) item.findViewById(R.id.textScore)).getText().toString());

        // Play: the first tap downloads the recording, the next one opens the player.
        item.performClick();
        Intent[] download = new Intent[1];
        assertTrue(idleUntil(() -> (download[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && download[0].getComponent().getClassName().equals(DownloadSerice.class.getName())));
        // Runs the recorded download on a real service instance; Robolectric only queued it.
        Robolectric.buildService(DownloadSerice.class, download[0]).create().startCommand(0, 1);
        // The done-marker key joins ubid and uid: for ubid 5 and uid 17 it is "5_17".
        String key = ubid + "_" + user.getUid();
        assertTrue(idleUntil(() -> key.equals(SharedPreferencesUtils.getInstance().getString(key, ""))));
        item.performClick();
        Intent play = nextStarted();
        assertEquals(WordCardListenLookActivity.class.getName(), play.getComponent().getClassName());
        // Joins the string extra and TYPE_NUMBER: for ubid 5 the expected text is "5/3".
        assertEquals(ubid + "/3", play.getStringExtra("ubid") + "/" + play.getIntExtra("TYPE_NUMBER", 0));

        item.findViewById(R.id.my_create_delete_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
        // Confirming the delete hides the item once the server has answered.
        assertTrue(idleUntil(() -> item.getVisibility() == View.INVISIBLE));
        // The server's list of the user's books is now empty.
        assertEquals(0, call("GET", "/v2/book/mybook", user.getToken()).getJSONArray("data").length());
    }

    /**
     * Set by opened to the last web screen's view and read afterwards by tests for its
     * WebViewClient.
     */
    private WebView shown;

    /** Taps a parents item; its web screen must load the backend's page (/apphtml/...), returned. */
    private String opened(Activity parents, int item, Class<? extends Activity> screen, String page) {
        // tap waits past the one-second guard, so consecutive opened calls both register.
        tap(parents.findViewById(item));
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Every parents web screen uses the same web view id, so one lookup serves all of them.
        shown = launch(screen, next).findViewById(R.id.activity_parents_community_webview);
        assertEquals(base() + "/apphtml/" + page, shadowOf(shown).getLastLoadedUrl());
        // Returns the loaded URL so the caller can fetch the page from the server.
        return shadowOf(shown).getLastLoadedUrl();
    }


    /** The digits of the three numerals the gate shows. */
    private static String digits(Activity gate) {
        StringBuilder digits = new StringBuilder();
        // The question text is three numerals separated by commas.
        for (String numeral : ((TextView) gate.findViewById(R.id.activity_dialog_question)).getText().toString().split(",")) {
            // Each numeral's position in the string is its digit; one not in the string appends
            // "-1".
            digits.append("零壹贰叁肆伍陆柒捌玖".indexOf(numeral));
        }
        return digits.toString();
    }

    private static void answer(Activity gate, String text) {
        ((EditText) gate.findViewById(R.id.activity_dialog_answer)).setText(text);
        // The gate checks the typed answer only when OK is clicked.
        gate.findViewById(R.id.activity_dialog_ok).performClick();
    }

    private static void changePassword(Activity screen, String old, String fresh) {
        ((EditText) screen.findViewById(R.id.storage_chg_password_old)).setText(old);
        ((EditText) screen.findViewById(R.id.storage_chg_password_new)).setText(fresh);
        ((EditText) screen.findViewById(R.id.storage_chg_password_new_again)).setText(fresh);
        // The new password goes into both fields, so only the old one decides the outcome.
        screen.findViewById(R.id.storage_chg_password_submit).performClick();
    }

    /**
     * Logs in directly through the API as the user of the password test and returns the status
     * code, not the token.
     */
    private int login(String password) throws Exception {
        return call("POST", "/v1/login", null, "username", "13800000016", "password", password, "platform", "2",
                "device", "robolectric").getInt("status");
    }
}
