/*
 * Runs the app from start to finish so it can be looked at, without any assertions. It starts
 * BackendServer and passes its URL to the app through the sa.server system property. It builds
 * SplashScreen, then whichever activity the current screen started, until a screen starts none.
 * When sa.user is set, it registers that user, marks the guide as seen, fills in and submits
 * LoginScreen, and waits for it to finish. The last screen's visible text is printed and its view
 * tree is drawn at 480x800 into target/start.png, and then the server is stopped.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bqhs.sa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import cn.obrotec.sa.ui.LoginScreen;
import cn.obrotec.sa.ui.SplashScreen;
import cn.obrotec.sa.util.PreferencesUtil;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: starts the backend stand-in, then App and the launcher under Robolectric,
 * follows the screens the launcher opens, prints the text the last one shows and saves a PNG of it as target/start.png.
 * With -Dsa.user=BRIEF/NAME/PASSWORD that user is made in the stand-in and logs in through LoginScreen.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // sa.port chooses the port and is 0 when unset.
        BackendServer backend = BackendServer.start(Integer.getInteger("sa.port", 0));
        System.setProperty("sa.server", backend.url());
        // Only BRIEF/NAME/PASSWORD splits into three parts. The empty default splits into one
        // empty element, so the login steps are skipped.
        String[] login = System.getProperty("sa.user", "").split("/");
        if (login.length == 3) {
            backend.addUser(login[0], login[1], login[2]);
            // With is_guided set, the splash skips GuideScreen (StartTest shows a first run goes
            // there) and heads for login.
            PreferencesUtil.putBoolean("is_guided", true);
        }
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next;
        // getNextStartedActivity consumes the intent it returns, so each intent is followed
        // exactly once. The loop ends on the first screen that started nothing.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            // Each intent's component class is built and set up as an activity. asSubclass throws
            // if the class is not an Activity.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            if (screen instanceof LoginScreen && login.length == 3) {
                ((EditText) screen.findViewById(R.id.edit_text_login_screen_brief)).setText(login[0]);
                ((EditText) screen.findViewById(R.id.edit_text_login_screen_name)).setText(login[1]);
                ((EditText) screen.findViewById(R.id.edit_text_login_screen_password)).setText(login[2]);
                screen.findViewById(R.id.button_login_screen_login).performClick();
                // Runs at most 500 rounds of idling the main looper and sleeping 10 ms, about 5
                // seconds, so the login reply can post back. If the screen has not finished by
                // then, the loop simply continues with whatever was started.
                for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
                    shadowOf(android.os.Looper.getMainLooper()).idle();
                    Thread.sleep(10);
                }
            }
        }
        // Runs pending main-thread work so the final screen shows its data before it is printed
        // and drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        print(root);
        // The decor view is measured and laid out at the same 480x800 size as the bitmap, so the
        // drawing fills it exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist there. PNG
        // is lossless, so the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
        backend.stop();
    }

    /**
     * Walks the tree depth first. An invisible view is skipped together with its whole subtree,
     * and every TextView with text is printed, including buttons and edit fields.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
