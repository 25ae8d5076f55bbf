/*
 * Checks how the HTTP layer's failures reach the user. With the backend stopped, a password change
 * shows the check-network toast. A user lookup that finds no stored user reports it, and the
 * report logs out only when the session token is one the server accepts.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.content.Intent;

import com.bqhs.sa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.obrotec.sa.ui.ChangePasswordSrceen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The HTTP layer's failures as the callers see them. */
public class RemoteTest extends AppTestBase {

    @Test
    public void noServerIsToldToCheckTheNetwork() {
        logIn();
        backend.stop();
        Activity change = start(ChangePasswordSrceen.class, new Intent());
        type(change, R.id.edit_text_change_screen_password, "newpass1");
        type(change, R.id.edit_text_change_screen_password_confirm, "newpass1");
        change.findViewById(R.id.button_change_screen_submit).performClick();
        waitFor(() -> "请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A stored user gone missing is reported; the report logs out, unless the server refuses the session (401). */
    @Test
    public void lostUserLogsOutUnlessTheSessionIsRefused() {
        logIn();
        // A token the backend never issued, so the server refuses the session: getUser(true) still
        // returns null, but after settling the token is kept.
        App.setToken("expired");
        App.setUser(null);
        assertNull(App.getUser(true));
        settle();
        assertEquals("expired", App.getToken());

        // A valid token for the same user: now the report logs out, shows the invalid-user toast
        // and leaves an error log whose method is "getUser-true".
        App.setToken(backend.newToken(user.get("_id").getAsString()));
        assertNull(App.getUser(true));
        waitFor(() -> App.getToken().isEmpty());
        assertEquals("登陆用户信息已失效，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertEquals("getUser-true", backend.records("errorLogs").get(0).get("method").getAsString());
    }
}
