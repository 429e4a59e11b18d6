/*
 * Drives the WeChat binding screens under Robolectric: each test signs in a fresh phone number,
 * launches a screen, clicks its buttons and checks which screen the app starts next through
 * next(). Binding is proven by decoding the QR code the page shows, opening its link, and then
 * asking the server's /v1/user/info for a nonempty unionid; unbinding is proven by an empty one.
 * WXEntryActivity is fed intents with wx_type, wx_errcode and wx_code extras, which the
 * WXAPIFactory stub turns into responses, since that stub reports WeChat as not installed.
 */
package cn.galvetor.mec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.galvetor.mec.activity.ParentsActivity;
import cn.galvetor.mec.activity.SixCategoryActivitys;
import cn.galvetor.mec.activity.WeChatActivity;
import cn.galvetor.mec.activity.WeChatPortraitActivity;
import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.dialog.WeChatDialog;
import cn.galvetor.mec.dialog.WeChatHintDialog;
import cn.galvetor.mec.dialog.WeChatHintPortraitDialog;
import cn.galvetor.mec.dialog.WeChatSuccessDialog;
import cn.galvetor.mec.dialog.WeChatSuccessPortraitDialog;
import cn.galvetor.mec.wxapi.WXEntryActivity;

/** WeChat binding by QR code (the WeChat app is not installed), from the home prompt and the parents area. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatTest extends AppTest {

    @Test
    public void homePromptBindsByScanningTheQrCode() throws Exception {
        UserInfos user = signedIn("13800000161");
        launch(SixCategoryActivitys.class, null);
        // The home screen opens the binding prompt by itself; its intent is kept so each choice
        // below can relaunch a fresh prompt from it.
        Intent prompt = next(WeChatDialog.class);

        // "later": the hint.
        Activity dialog = launch(WeChatDialog.class, prompt);
        dialog.findViewById(R.id.binding_later).performClick();
        // next discards the started activities of other screens, so this asserts only that the
        // hint was started at some point after the ones already drained.
        next(WeChatHintDialog.class);

        // "now": the QR page; back before scanning shows the hint again.
        settle(1100);
        launch(WeChatDialog.class, prompt).findViewById(R.id.binding_go).performClick();
        // The same page intent is relaunched twice below, once for going back without a scan and
        // once for the scan, so each case gets a fresh activity.
        Intent page = next(WeChatActivity.class);
        launch(WeChatActivity.class, page).findViewById(R.id.wechat_step_back).performClick();
        next(WeChatHintDialog.class);

        // Scanned: back shows the success dialog and the server holds the binding.
        WeChatActivity qr = launch(WeChatActivity.class, page);
        scanAndOpen(qr);
        qr.findViewById(R.id.wechat_step_back).performClick();
        Intent success = next(WeChatSuccessDialog.class);
        assertTrue(visibleTexts(launch(WeChatSuccessDialog.class, success)).contains("扫码成功，已绑定微信"));
        // The server holding a nonempty unionid is what counts as bound here; the second test
        // checks that it is empty again after unbinding.
        assertTrue(!call("GET", "/v1/user/info", user.getToken()).getJSONObject("data").getString("unionid").isEmpty());
    }

    @Test
    public void parentsAreaBindsAndUnbindsWeChat() throws Exception {
        UserInfos user = signedIn("13800000162");
        ParentsActivity parents = launch(ParentsActivity.class, null);
        // The item's label depends on user info loaded in the background, so idleUntil polls for
        // it instead of checking once.
        assertTrue(idleUntil(() -> visibleTexts(parents).contains("绑定微信")));
        parents.findViewById(R.id.activity_parents_wechat).performClick();
        Intent page = next(WeChatPortraitActivity.class);
        launch(WeChatPortraitActivity.class, page).findViewById(R.id.wechat_step_back).performClick();
        next(WeChatHintPortraitDialog.class);

        WeChatPortraitActivity qr = launch(WeChatPortraitActivity.class, page);
        scanAndOpen(qr);
        qr.findViewById(R.id.wechat_step_back).performClick();
        next(WeChatSuccessPortraitDialog.class);

        // Bound: the item now unbinds after its confirmation.
        ParentsActivity again = launch(ParentsActivity.class, null);
        // A new ParentsActivity reads the now-bound user, so the bind label must be gone before
        // the item is clicked to unbind.
        assertTrue(idleUntil(() -> !visibleTexts(again).contains("绑定微信")));
        settle(1100);
        again.findViewById(R.id.activity_parents_wechat).performClick();
        // The confirmation is an AlertDialog whose own layout holds btn_ok; the shadow returns the
        // most recently shown dialog.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_ok).performClick();
        assertTrue(idleUntil(() -> visibleTexts(again).contains("绑定微信")));
        assertEquals("已解除微信绑定", ShadowToast.getTextOfLatestToast());
        // Unbinding leaves the same empty unionid that a never-bound account has in the third
        // test.
        assertEquals("", call("GET", "/v1/user/info", user.getToken()).getJSONObject("data").getString("unionid"));
    }

    @Test
    public void weChatResponsesAreHandled() throws Exception {
        UserInfos user = signedIn("13800000163");
        // A cancelled sign-in started from the home prompt (tag 1) shows the landscape hint and binds nothing.
        WXEntryActivity.tag = 1;
        Intent cancel = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("wx_type", 1).putExtra("wx_errcode", -2);
        WXEntryActivity entry = launch(WXEntryActivity.class, cancel);
        next(WeChatHintDialog.class);
        assertTrue(entry.isFinishing());
        assertEquals("", call("GET", "/v1/user/info", user.getToken()).getJSONObject("data").getString("unionid"));
        // An approved sign-in: the code gets WeChat's token and user info, the account is bound, success shows.
        Intent approved = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("wx_type", 1).putExtra("wx_errcode", 0).putExtra("wx_code", "code163");
        // The stub copies wx_code into SendAuth.Resp.code.
        launch(WXEntryActivity.class, approved);
        next(WeChatSuccessDialog.class);
        assertTrue(!call("GET", "/v1/user/info", user.getToken()).getJSONObject("data").getString("unionid").isEmpty());
        // A finished share.
        Intent shared = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("wx_type", 2).putExtra("wx_errcode", 0);
        // With wx_type 2, the stub builds a plain BaseResp whose getType returns 2.
        assertTrue(launch(WXEntryActivity.class, shared).isFinishing());
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
    }

    /** Reads the second QR code as a phone would and opens its link. */
    private void scanAndOpen(Activity page) throws Exception {
        ImageView img = page.findViewById(R.id.wechat_step_second_img);
        // A one-element array lets the lambda, which can capture only effectively final locals,
        // hand out the decoded URL.
        String[] url = new String[1];
        // Until the code from /v1/user/bind/wechatqrcode replaces the placeholder picture.
        assertTrue(idleUntil(() -> (url[0] = scan(((BitmapDrawable) img.getDrawable()).getBitmap())) != null));
        // Opening the link stands in for the phone's scan; the page it returns must contain
        // "bound".
        try (InputStream in = new URL(url[0]).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("bound"));
        }
    }


    /** The next started activity of the given screen, skipping others. */
    private static Intent next(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        assertTrue(type.getSimpleName(), idleUntil(() -> {
            Intent i;
            // Each call removes the intent from the queue, so the intents skipped here are lost to
            // later next calls.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }));
        // Runs the main-looper tasks still queued before the caller launches the found screen.
        shadowOf(Looper.getMainLooper()).idle();
        return found[0];
    }
}
