/*
 * Robolectric tests that drive the account screens by clicking their views. They then check both
 * the screen each click starts and the state kept by the backend replacement and by
 * SharedPreferencesUtils. Each test covers registration, first profile, login, password reset or
 * field checks, using its own phone numbers so accounts do not collide. The helpers launch,
 * nextStarted, idleUntil, call, register, signedIn, settle and server come from AppTest; logIn and
 * type are defined below.
 */
package cn.galvetor.mec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvetor.mec.activity.LoginActivity;
import cn.galvetor.mec.activity.RegisterActivity;
import cn.galvetor.mec.activity.SixCategoryActivitys;
import cn.galvetor.mec.activity.UpdatePasswordActivity;
import cn.galvetor.mec.activity.UserActivity;
import cn.galvetor.mec.activity.UserAgreementActivity;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.dialog.CustomDialogAlert;
import cn.galvetor.mec.utils.SharedPreferencesUtils;

/** The account jobs, each from its screen, against the backend replacement. */
public class AccountTest extends AppTest {

    /**
     * Covers registration end to end. The terms link must open the agreement screen on the bundled
     * service_terms page, and the SMS code is read back from the server. Creating the account must
     * start UserActivity and save the username, and logging in with the same details must then
     * return status 2001.
     */
    @Test
    public void registerWithTheSmsCodeOpensTheFirstProfile() throws Exception {
        RegisterActivity screen = launch(RegisterActivity.class, null);
        screen.findViewById(R.id.textView_btn).performClick();
        Intent terms = nextStarted();
        assertEquals(UserAgreementActivity.class.getName(), terms.getComponent().getClassName());
        UserAgreementActivity agreement = launch(UserAgreementActivity.class, terms);
        assertEquals("file:///android_asset/html/service_terms.html",
                shadowOf((android.webkit.WebView) agreement.findViewById(R.id.webview_user_agreement)).getLastLoadedUrl());

        type(screen, R.id.editTextName, "13900000001");
        screen.findViewById(R.id.button_getCode).performClick();
        // The test waits for the success toast before it reads server.lastSmsCode for this phone.
        assertTrue(idleUntil(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast())));
        type(screen, R.id.editTextYz, server.lastSmsCode("13900000001"));
        type(screen, R.id.editTextPwd, "secret1");
        screen.findViewById(R.id.button_creat).performClick();
        assertEquals(UserActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("13900000001", SharedPreferencesUtils.getInstance().getUserBasics().getUsername());
        assertEquals(2001, call("POST", "/v1/login", null, "username", "13900000001", "password", "secret1").getInt("status"));
    }

    @Test
    public void theFirstProfileIsSavedAndGoesHome() throws Exception {
        // The account is registered through the API and then saved by hand as the signed-in user,
        // in preferences and in MyApplication, so UserActivity can work for it without the login
        // screen.
        JSONObject data = register("13900000002", "secret1");
        UserInfos user = new UserInfos();
        user.setUid(data.getString("uid"));
        user.setUsername("13900000002");
        user.setToken(data.getString("token"));
        SharedPreferencesUtils.getInstance().putUserBasics(user);
        MyApplication.basicInfos = user;
        MyApplication.token = user.getToken();

        // Robolectric's clock for framework code starts in 1970; the screen reads today from it.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        UserActivity screen = launch(UserActivity.class, null);
        GridView grid = screen.findViewById(R.id.gridview);
        // The test waits until the grid's adapter holds 3 + 9 = 12 entries.
        assertTrue(idleUntil(() -> grid.getAdapter().getCount() == 3 + 9));
        type(screen, R.id.username, "Anna");
        screen.findViewById(R.id.useryear).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 here reaches the server as month 1, giving
        // 2015-1-7 without zero padding.
        picker.updateDate(2015, 0, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> ((TextView) screen.findViewById(R.id.useryear)).length() > 0));
        type(screen, R.id.username, "");                               // no name, no saving
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.enterRed).getVisibility());
        type(screen, R.id.username, "Anna");
        // Clicks grid position 4; the assertions below expect this to be saved as ava_2.png.
        grid.performItemClick(null, 4, 4);
        screen.findViewById(R.id.enterRed).performClick();

        assertEquals(SixCategoryActivitys.class.getName(), nextStarted().getComponent().getClassName());
        // Reads the profile back from the server with the user's token, so the test checks what
        // was saved and not only what the screen shows.
        JSONObject info = call("GET", "/v1/user/info", user.getToken()).getJSONObject("data");
        assertEquals("Anna", info.getString("nickname"));
        assertEquals("2015-1-7", info.getString("birthday"));
        assertEquals("/images/avatar/ava_2.png", info.getString("avatar"));
        assertEquals("Anna", SharedPreferencesUtils.getInstance().getUserBasics().getNickname());
    }

    /**
     * A freshly registered account has no profile and lands on UserActivity. The account set up by
     * signedIn lands on home instead, and its nickname Tom is saved after login.
     */
    @Test
    public void logInOpensTheProfileForANewUserAndHomeForOneWithAProfile() throws Exception {
        register("13900000003", "secret1");
        assertEquals(UserActivity.class.getName(), logIn("13900000003", "secret1").getComponent().getClassName());
        signedIn("13900000004");
        assertEquals(SixCategoryActivitys.class.getName(), logIn("13900000004", "secret1").getComponent().getClassName());
        assertEquals("Tom", SharedPreferencesUtils.getInstance().getUserBasics().getNickname());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndA2003AsksToSignInAgain() throws Exception {
        register("13900000005", "secret1");
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.editTextName, "13900000005");
        type(login, R.id.editTextPwd, "wrong99");
        login.findViewById(R.id.button_find).performClick();
        // The toast must show the server's message text unchanged.
        assertTrue(idleUntil(() -> "Wrong phone number or password".equals(ShadowToast.getTextOfLatestToast())));

        // The password is reset elsewhere, so the server drops the saved token; the saved user opens home.
        signedIn("13900000006");
        call("POST", "/v1/forgot/checkcode", null, "tele", "13900000006");
        call("POST", "/v1/forgot/reset", null, "tele", "13900000006", "password", "other12",
                "code", server.lastSmsCode("13900000006"));
        // Opening home with the saved token, which the reset has made invalid, must lead back to
        // LoginActivity; the loop skips any other screens started first. If none of them is
        // LoginActivity, again ends as null and the next assertion throws.
        Robolectric.buildActivity(SixCategoryActivitys.class).setup();
        Intent again = nextStarted();
        while (again != null && !LoginActivity.class.getName().equals(again.getComponent().getClassName())) {
            again = nextStarted();
        }
        assertEquals(2003, again.getIntExtra("status", -1));
        // Launching the login screen with that intent must show a CustomDialogAlert, and the saved
        // token is expected to be empty.
        launch(LoginActivity.class, again);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialogAlert);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", SharedPreferencesUtils.getInstance().getUserBasics().getToken());
    }

    /**
     * After the reset, the screen must finish. The new password then logs in to UserActivity,
     * because the account still has no profile; the old password starts nothing and leaves the
     * server's error toast.
     */
    @Test
    public void aForgottenPasswordIsResetBySmsCode() throws Exception {
        register("13900000007", "secret1");
        UpdatePasswordActivity screen = launch(UpdatePasswordActivity.class, null);
        type(screen, R.id.editTextName, "13900000007");
        screen.findViewById(R.id.button_getCode).performClick();
        assertTrue(idleUntil(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast())));
        type(screen, R.id.editTextYz, server.lastSmsCode("13900000007"));
        type(screen, R.id.editTextPwd, "newpass1");
        screen.findViewById(R.id.button_find).performClick();
        assertTrue(idleUntil(screen::isFinishing));

        assertEquals(UserActivity.class.getName(), logIn("13900000007", "newpass1").getComponent().getClassName());
        assertNull(logIn("13900000007", "secret1"));
        assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks each rejection in turn: login with an empty password; registration with empty fields,
     * a five-character password and a wrong code; the same checks on password reset; and finally a
     * birthday in the future on the first profile.
     */
    @Test
    public void emptyShortOrWrongFieldsAreRefused() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.editTextName, "13900000008");
        login.findViewById(R.id.button_find).performClick();
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());

        RegisterActivity reg = launch(RegisterActivity.class, null);
        reg.findViewById(R.id.button_getCode).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        reg.findViewById(R.id.button_creat).performClick();
        assertEquals("用户名、验证码、密码不能为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.editTextName, "13900000008");
        reg.findViewById(R.id.button_getCode).performClick();
        assertTrue(idleUntil(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast())));
        String code = server.lastSmsCode("13900000008");
        type(reg, R.id.editTextYz, code);
        type(reg, R.id.editTextPwd, "12345");
        reg.findViewById(R.id.button_creat).performClick();
        assertEquals("密码至少为6位", ShadowToast.getTextOfLatestToast());
        // Picks a code that must differ from the real one: if the server sent 000000, 111111 is
        // typed, otherwise 000000.
        type(reg, R.id.editTextYz, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.editTextPwd, "123456");
        reg.findViewById(R.id.button_creat).performClick();
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        settle(300);
        // The refused registration must not create the account: this login returns 2002, not the
        // 2001 seen after a completed registration.
        assertEquals(2002, call("POST", "/v1/login", null, "username", "13900000008", "password", "123456").getInt("status"));

        register("13900000009", "secret1");
        UpdatePasswordActivity forgot = launch(UpdatePasswordActivity.class, null);
        forgot.findViewById(R.id.button_getCode).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.editTextName, "13900000009");
        forgot.findViewById(R.id.button_getCode).performClick();
        assertTrue(idleUntil(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast())));
        forgot.findViewById(R.id.button_find).performClick();
        assertEquals("用户名、验证码、密码不能为空", ShadowToast.getTextOfLatestToast());
        code = server.lastSmsCode("13900000009");
        type(forgot, R.id.editTextYz, code);
        type(forgot, R.id.editTextPwd, "12345");
        forgot.findViewById(R.id.button_find).performClick();
        assertEquals("密码至少为6位", ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.editTextYz, code.equals("000000") ? "111111" : "000000");
        type(forgot, R.id.editTextPwd, "123456");
        forgot.findViewById(R.id.button_find).performClick();
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // A wrong code must keep the reset screen open.
        assertFalse(forgot.isFinishing());

        // First profile: no way in until nickname and birthday are filled; a birthday after today is refused.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        UserActivity profile = launch(UserActivity.class, null);
        type(profile, R.id.username, "Anna");
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.enterRed).getVisibility());
        profile.findViewById(R.id.useryear).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Year + 1, month 0, day 1 lies after today whatever the current date is, because the
        // clock was set to now above.
        picker.updateDate(picker.getDatePicker().getYear() + 1, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> "出生日期不能大于当前日期".equals(ShadowToast.getTextOfLatestToast())));
        // The refused birthday leaves the field empty, so the enter button stays hidden even
        // though a nickname is typed.
        assertEquals("", ((TextView) profile.findViewById(R.id.useryear)).getText().toString());
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.enterRed).getVisibility());
    }

    /** Logs in on LoginActivity; returns the screen it opens, or null if it stays. */
    private Intent logIn(String phone, String password) {
        // Started activities and toasts are cleared first, so the returned screen and any toast
        // belong to this login alone.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowToast.reset();
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.editTextName, phone);
        type(login, R.id.editTextPwd, password);
        login.findViewById(R.id.button_find).performClick();
        // Waits until the screen finishes or any toast shows; the return value is null when no
        // screen was started.
        idleUntil(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * setText still notifies the view's TextWatchers, so screens that watch their fields react as
     * they would to typing.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
