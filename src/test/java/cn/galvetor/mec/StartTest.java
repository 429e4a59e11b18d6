/*
 * Launches FirstActivity, follows the one activity it starts, and checks which screen a fresh or a
 * signed-in user reaches. The start helper builds that screen, lets it settle, lays its window out
 * at 1280 by 720, draws it into a bitmap saved as a PNG under target, and prints its class and
 * visible texts.
 */
package cn.galvetor.mec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import cn.galvetor.mec.activity.FirstActivity;
import cn.galvetor.mec.activity.LoginActivity;
import cn.galvetor.mec.activity.SixCategoryActivitys;

/**
 * The start: FirstActivity under Robolectric, against the backend replacement. Prints the screen it
 * opens (activity and visible texts) and saves a PNG of it to target/start-<screen>.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void withNoSavedUserTheLoginScreenShows() throws Exception {
        assertEquals(LoginActivity.class.getName(), start().getClass().getName());
    }

    @Test
    public void aSavedUserWithAProfileGoesHome() throws Exception {
        // A saved signed-in user is what sends the start to the home screen instead of login.
        signedIn("13800000001");
        assertEquals(SixCategoryActivitys.class.getName(), start().getClass().getName());
    }

    private Activity start() throws Exception {
        Robolectric.buildActivity(FirstActivity.class).setup();
        Intent next = nextStarted();
        // The next screen's class comes from the started intent; asSubclass fails if it is not an
        // Activity.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        settle(1500);
        View decor = screen.getWindow().getDecorView();
        // The window is measured and laid out at exactly 1280 by 720, since draw needs a laid-out
        // view of known size.
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1280, 720);
        decor.draw(new Canvas(bitmap));
        // The folder is created first so the PNG stream can open in a fresh checkout.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start-" + screen.getClass().getSimpleName() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + screen.getClass().getName());
        System.out.println("Visible texts: " + visibleTexts(screen));
        return screen;
    }
}
