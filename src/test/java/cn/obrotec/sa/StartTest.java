/*
 * Checks start-up through AppTestBase's helpers. Logging in reaches MainScreen and stores the user
 * locally. A first run goes through GuideScreen to LoginScreen and records is_guided. A missing
 * field or wrong password keeps the login screen with an empty token. App.logout clears the token
 * and finishes the open screens.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bqhs.sa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.obrotec.sa.ui.GuideScreen;
import cn.obrotec.sa.ui.LoginScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.SplashScreen;
import cn.obrotec.sa.util.PreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, guide, log in and out. */
public class StartTest extends AppTestBase {

    @Test
    public void logInReachesMainScreen() {
        LoginScreen login = logIn();
        assertEquals(NAME, App.getLoginUser().getName());
        // The first row of the local user table has the server user's _id.
        assertEquals(user.get("_id").getAsString(), App.getDaoSession().getUserDao().loadAll().get(0).getId());
        Activity main = next(login);
        assertTrue(main instanceof MainScreen);
    }

    @Test
    public void firstRunShowsGuideUntilItsLastPage() {
        Activity guide = next(start(SplashScreen.class, new Intent()));
        assertTrue(guide instanceof GuideScreen);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        // Jumps to page 2 with no animation. Idling then lets the pager lay out that page.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Instead of assuming which child holds page 2, this checks every laid-out page and clicks
        // only a start button that is visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View enter = pager.getChildAt(i).findViewById(R.id.image_view_guide_view_start);
            if (enter.getVisibility() == View.VISIBLE) enter.performClick();
        }
        assertTrue(next(guide) instanceof LoginScreen);
        assertTrue(guide.isFinishing());
        assertTrue(PreferencesUtil.getBoolean("is_guided", false));
    }

    @Test
    public void emptyFieldOrWrongPasswordStaysOnLogin() {
        // Marking the guide as seen makes the splash lead straight to the login screen.
        PreferencesUtil.putBoolean("is_guided", true);
        Activity login = next(start(SplashScreen.class, new Intent()));
        type(login, R.id.edit_text_login_screen_brief, BRIEF);
        type(login, R.id.edit_text_login_screen_name, NAME);
        login.findViewById(R.id.button_login_screen_login).performClick();
        // The missing-password toast is checked right after the click, with no wait, so this check
        // happens before any request.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_text_login_screen_password, "wrong");
        login.findViewById(R.id.button_login_screen_login).performClick();
        // The wrong-password toast comes only after the server answers, hence the wait.
        waitFor(() -> "经销店简称、用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // A failed login leaves the token as an empty string.
        assertEquals("", App.getToken());
    }

    @Test
    public void logoutClearsTokenAndFinishesScreens() {
        Activity main = next(logIn());
        // Gives the app a real token from the backend, so logout has something to clear.
        App.setToken(backend.newToken(user.get("_id").getAsString()));
        App.logout(false, null);
        // Idling runs the work logout posted, so the token and finishing state can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", App.getToken());
        assertTrue(main.isFinishing());
    }
}
