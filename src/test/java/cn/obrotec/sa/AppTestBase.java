/*
 * Gives every Robolectric test a clean start. Static state left by an earlier test is wiped by
 * reflection, an in-process backend starts on a free port, the sa.server property points the app
 * at it, and one user is seeded. Helpers then act as a user would: they launch a screen, follow
 * the intent it started, type and click. They also pump the main looper until background replies
 * land. logIn and mainScreen chain these steps into a logged-in session.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import backend.BackendServer;
import cn.obrotec.sa.dao.DaoMaster;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.ui.LoginScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.SplashScreen;
import cn.obrotec.sa.util.PreferencesUtil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the backend stand-in runs in-process on a free port for each test, sa.server points the app at it,
 * and one user of the dealer "测试店" is seeded (name "sales", password "secret").
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The seeded account and the login fields share these values, so the two always match.
     */
    protected static final String BRIEF = "测试店", NAME = "sales", PASSWORD = "secret";
    protected BackendServer backend;
    protected JsonObject user;

    @Before
    public void startBackend() throws Exception {
        // Runs first, before any backend or screen exists, so no static value from an earlier test
        // reaches this one.
        forgetLastTest();
        // Port 0 lets the server take a free port; url() then gives the address to use.
        backend = BackendServer.start(0);
        System.setProperty("sa.server", backend.url());
        // The seeded user's JSON is kept so that tests can read its _id.
        user = backend.addUser(BRIEF, NAME, PASSWORD);
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Cleared so that nothing run later points at the stopped server.
        System.clearProperty("sa.server");
    }

    /**
     * Robolectric gives each test a new Application and data folder but keeps the classes, so the database, the user and
     * the services' sessions that App and the singletons hold statically would reach into the last test: they are cleared.
     */
    private static void forgetLastTest() throws Exception {
        // Four parents up from cn/obrotec/sa/App.class is the root of the compiled classes.
        Path root = new File(ClassLoader.getSystemResource("cn/obrotec/sa/App.class").toURI()).toPath()
                .getParent().getParent().getParent().getParent();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root.resolve("cn/obrotec/sa"))) {
            files = walk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : files) {
            // For example, cn/obrotec/sa/ui/MainScreen$1.class becomes
            // cn.obrotec.sa.ui.MainScreen$1, so nested and anonymous classes are included.
            String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
            // With initialize set to false, loading a class here runs no static initialiser.
            Class<?> type = Class.forName(name, false, App.class.getClassLoader());
            for (Field field : type.getDeclaredFields()) {
                Class<?> held = field.getType();
                // Clears non-final statics that hold an instance of their own class (App
                // excepted), plus any DaoSession, DaoMaster or User. Final fields are skipped
                // because reflection can't set them.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && (held == type && type != App.class || held == DaoSession.class || held == DaoMaster.class || held == User.class)) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper until done holds (background calls answer on it), for at most ten seconds. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Callbacks that background threads post to the main thread run only when this idles
            // the looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // Fails the test once ten seconds pass without done holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Short sleeps give background threads time to finish between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for a moment, for calls whose end shows nowhere but on the screen. */
    protected static void settle() {
        // Waits a fixed 300 ms, with no condition to check.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume, so it is on screen when
        // returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that from started last, as Android would. */
    protected static Activity next(Activity from) {
        // Takes the intent off the queue, so a second call sees the screen started after this one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started", intent != null);
        try {
            // The started intent, extras included, is handed to the new screen.
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts the app as the launcher does, past the guide (as seen once before), and logs in through LoginScreen as the
     * seeded user; returns the login screen once token and user are kept and it has opened the next screen.
     */
    protected LoginScreen logIn() {
        // Marks the guide as seen, so the splash screen goes straight to LoginScreen.
        PreferencesUtil.putBoolean("is_guided", true);
        LoginScreen login = (LoginScreen) next(start(SplashScreen.class, new Intent()));
        type(login, R.id.edit_text_login_screen_brief, BRIEF);
        type(login, R.id.edit_text_login_screen_name, NAME);
        type(login, R.id.edit_text_login_screen_password, PASSWORD);
        login.findViewById(R.id.button_login_screen_login).performClick();
        // peek leaves the intent queued, so mainScreen can still take it with next.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** Logs in (see logIn) and returns the main screen the log-in opens. */
    protected MainScreen mainScreen() {
        return (MainScreen) next(logIn());
    }

    /** Saves the brand "大众" and its serial of the given name in the stand-in, and returns the serial. */
    protected JsonObject saveSerial(String name) {
        JsonObject brand = new JsonObject();
        brand.addProperty("name", "大众");
        backend.save("brands", brand);
        JsonObject serial = new JsonObject();
        serial.addProperty("serial", name);
        serial.addProperty("brand", "大众");
        return backend.save("serials", serial);
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }
}
