package cn.galvetor.mec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.galvetor.mec.bean.UserInfos;
import cn.galvetor.mec.utils.SharedPreferencesUtils;
import server.MecServer;

/**
 * Runs the app under Robolectric against the backend replacement, started in-process on a free port
 * of 127.0.0.1 for each test, with the app pointed at it by the mec.backend setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected MecServer server;

    @Before
    public void startServer() throws Exception {
        server = new MecServer(0);
        server.start();
        System.setProperty("mec.backend", "127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.clearProperty("mec.backend");
        // The app keeps its state in statics that outlive Robolectric's application of one test.
        MyApplication.token = null;
        MyApplication.uid = null;
        MyApplication.basicInfos = null;
        MyApplication.basicInfo = null;
        MyApplication.themesPic_get = null;
        clear(SharedPreferencesUtils.class, "mSharedPreferencesUtils");
        clear(Class.forName("cn.galvetor.mec.database.DBHelper"), "mInstance");
        clear(Class.forName("cn.galvetor.mec.utils.CommonUtils"), "lastClickTime");
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, f.getType() == long.class ? (Object) 0L : null);
    }

    /** Lets worker threads' callbacks arrive on the main looper until the condition holds, or 60 s (real time) pass. */
    protected static boolean idleUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /**
     * A phone on Wi-Fi (Robolectric's default network counts as 4G, where downloads are off) with its
     * storage mounted (the movie downloader's condition).
     */
    protected static void useWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The url of the last page or word audio a screen asked MusicService to play ("null" if none). */
    protected static String playedAudio() {
        String url = null;
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals("cn.galvetor.mec.service.MusicService")
                    && i.getIntExtra("type", 0) == 2 && i.getIntExtra("state", 0) == 1) {
                url = i.getStringExtra("url");
            }
        }
        return String.valueOf(url);
    }

    /** Lets the screen's requests and their callbacks run for a while. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /** The next activity any screen started, waiting for it to come. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), type);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts a person sees on the screen. */
    protected static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Reads a QR code as a phone would; null when the bitmap holds none. */
    protected static String scan(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** Calls the backend replacement as the app would; returns its reply. */
    protected JSONObject call(String method, String path, String token, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        boolean get = method.equals("GET");
        URL url = new URL("http://127.0.0.1:" + server.getPort() + path + (get && form.length() > 0 ? "?" + form : ""));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        if (!get) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Registers a user on the server (SMS code read from the server) and returns the login data. */
    protected JSONObject register(String phone, String password) throws Exception {
        call("POST", "/v1/register/checkcode", null, "tele", phone);
        return call("POST", "/v1/register", null, "tele", phone, "password", password,
                "code", server.lastSmsCode(phone), "platform", "2", "device", "000000").getJSONObject("data");
    }

    /** A registered user with a profile, saved as the app saves it after logging in. */
    protected UserInfos signedIn(String phone) throws Exception {
        JSONObject data = register(phone, "secret1");
        String token = data.getString("token");
        call("POST", "/v1/user/update", token, "nickname", "Tom", "avatar", "/images/avatar/ava_2.png",
                "birthday", "2015-6-1");
        UserInfos user = new UserInfos();
        user.setUid(data.getString("uid"));
        user.setUsername(phone);
        user.setPassword("secret1");
        user.setToken(token);
        user.setNickname("Tom");
        user.setAvatar("/images/avatar/ava_2.png");
        user.setBirthday("2015-6-1");
        user.setStars("0");
        SharedPreferencesUtils.getInstance().putUserBasics(user);
        MyApplication.basicInfos = user;
        MyApplication.uid = user.getUid();
        MyApplication.token = token;
        return user;
    }
}
