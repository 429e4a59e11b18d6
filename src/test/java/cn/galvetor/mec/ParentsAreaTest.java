package cn.galvetor.mec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.galvetor.mec.database.DBHelper;

/** What the parents-area tests (ParentsTest, OldScreensTest) share. */
public abstract class ParentsAreaTest extends AppTest {

    /** Waits past the screens' one-second guard against repeated taps, then taps. */
    protected static void tap(View view) {
        settle(1100);
        view.performClick();
    }

    /** Confirms the screen's own yes/no dialog. */
    protected static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    /** Logs out, after a first try that is cancelled: the cached review words go only with the logout. */
    protected static void logOutAfterACancel(View button) {
        DBHelper.getInstance().getWrite().execSQL("insert into BookMyReviewGet(word) values('cat')");
        tap(button);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertEquals(1, DatabaseUtils.queryNumEntries(DBHelper.getInstance().getReade(), "BookMyReviewGet"));
        tap(button);
        confirm();
        assertEquals(0, DatabaseUtils.queryNumEntries(DBHelper.getInstance().getReade(), "BookMyReviewGet"));
    }

    protected static boolean shows(TextView view, int text) {
        return idleUntil(() -> view.getText().toString().equals(view.getContext().getString(text)));
    }

    protected static void assertStarted(Class<?> screen) {
        assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
    }

    /** Takes every activity started so far off the queue; true if there was none. */
    protected static boolean noneStarted() {
        boolean none = true;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            none = false;
        }
        return none;
    }

    protected String base() {
        return "http://127.0.0.1:" + server.getPort();
    }

    protected static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
