/*
 * Drives the login screen's recovery links end to end against the backend. Each flow types an
 * account, leaves the account field so the recovery screen looks up the bound phone, types the
 * digits the CheckView shows, and follows the started activities to the SMS screen. The password
 * flow submits the code the backend stored for the phone, sets a new password and proves it by
 * logging in through the service. The brief-name flow checks the text of the SMS the backend
 * recorded. Failures are read from the latest toast. The helpers found, leaveAccountField and
 * passCheck must run in that order, since the picture code only leads on once the screen's toPhone
 * field, read by reflection, is set.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.obrotec.sa.dto.TokenDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.UserRemoteService;
import cn.obrotec.sa.ui.ChangePasswordSrceen;
import cn.obrotec.sa.ui.FoundBriefNameSMSSrceen;
import cn.obrotec.sa.ui.FoundPasswordSMSSrceen;
import cn.obrotec.sa.ui.SplashScreen;
import cn.obrotec.sa.ui.view.CheckView;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A lost password or brief name, found by a code sent by SMS to the phone the account is bound to. */
public class RecoverAccountTest extends AppTestBase {
    /**
     * The user name and the bound phone differ, so verify codes and sent messages found by PHONE
     * can only come from a lookup of the profile phone, not from the typed account.
     */
    private static final String ACCOUNT = "13800138000", PHONE = "13900139000";

    @Before
    public void bindPhone() {
        // Runs before each test: the user added under BRIEF gets PHONE in its profile, which is
        // what the recovery screens look up and what the backend keys codes and messages by.
        backend.addUser(BRIEF, ACCOUNT, PASSWORD).getAsJsonObject("profile").addProperty("phone", PHONE);
    }

    @Test
    public void lostPasswordIsSetAgainBySmsCode() {
        Activity sms = passCheck(found(R.id.text_view_login_screen_found_password, ACCOUNT),
                R.id.edit_text_found_screen_name, R.id.edit_text_found_screen_password_checkTest);
        assertTrue(sms instanceof FoundPasswordSMSSrceen);
        sms.findViewById(R.id.button_found_password_sms_screen_send).performClick();
        // The send button makes the backend store a code for PHONE; waiting for that record keeps
        // the next line from reading it before the request has arrived.
        waitFor(() -> backend.find("verifyCodes", "phone", PHONE) != null);
        // Typing the stored code means the submit only passes if the code was sent for the bound
        // phone.
        type(sms, R.id.edit_text_found_password_sms_screen_code, backend.find("verifyCodes", "phone", PHONE).get("code").getAsString());
        sms.findViewById(R.id.button_found_password_sms_screen_submit).performClick();
        // The SMS screen finishing is the sign that the code was accepted; next(sms) then returns
        // the screen it started.
        waitFor(sms::isFinishing);

        Activity change = next(sms);
        assertTrue(change instanceof ChangePasswordSrceen);
        type(change, R.id.edit_text_change_screen_password, "newpass1");
        type(change, R.id.edit_text_change_screen_password_confirm, "newpass1");
        change.findViewById(R.id.button_change_screen_submit).performClick();
        // Both must hold: the new password clears the stored token, logging the user out, and the
        // change screen closes.
        waitFor(() -> App.getToken().isEmpty() && change.isFinishing());
        // A one-element array lets the anonymous callback hand its response out to the wait below.
        final Response<?>[] login = new Response<?>[1];
        // Logs in straight through the service with the new password; only onSuccess fills
        // login[0], so the wait at the end depends on the new password being accepted.
        UserRemoteService.getInstance().login(BRIEF, ACCOUNT, "newpass1", null, null, null, null, null, null,
                new AsyncCallBack<Response<TokenDTO>>() {
                    @Override
                    public void onSuccess(Response<TokenDTO> r) {
                        login[0] = r;
                    }
                });
        waitFor(() -> login[0] != null);
    }

    @Test
    public void lostBriefNameIsSentBySms() {
        Activity sms = passCheck(found(R.id.text_view_login_screen_found_brief_name, ACCOUNT),
                R.id.edit_text_found_screen_brief_name, R.id.edit_text_found_screen_brief_name_checkTest);
        assertTrue(sms instanceof FoundBriefNameSMSSrceen);
        sms.findViewById(R.id.button_found_brief_name_sms_screen_send).performClick();
        // The brief-name screen closes after a single send with no code step; the backend then
        // holds the message to PHONE, whose content must be the fixed prefix followed by BRIEF.
        waitFor(sms::isFinishing);
        JsonObject sent = backend.find("sentSms", "phone", PHONE);
        assertEquals("您的经销商简称：" + BRIEF, sent.get("content").getAsString());
    }

    @Test
    public void unknownAccountOrWrongCodeStays() {
        // An account the backend has no user for; leaving its field must bring the unknown-user
        // toast.
        Activity unknown = found(R.id.text_view_login_screen_found_password, "13700137000");
        leaveAccountField(unknown, R.id.edit_text_found_screen_name);
        waitFor(() -> "用户名不存在".equals(ShadowToast.getTextOfLatestToast()));

        Activity sms = passCheck(found(R.id.text_view_login_screen_found_password, ACCOUNT),
                R.id.edit_text_found_screen_name, R.id.edit_text_found_screen_password_checkTest);
        // No send was pressed in this test, so the backend holds no code for PHONE and this one
        // must be refused: the screen stays open and no token is stored.
        type(sms, R.id.edit_text_found_password_sms_screen_code, "123456");
        sms.findViewById(R.id.button_found_password_sms_screen_submit).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sms.isFinishing());
        assertEquals("", App.getToken());
    }

    /** A second account typed in after the first one's lookup is looked up anew, not sent on with the first one's phone. */
    @Test
    public void anotherAccountIsNotSentWithTheFirstOnesPhone() {
        Activity found = found(R.id.text_view_login_screen_found_password, ACCOUNT);
        leaveAccountField(found, R.id.edit_text_found_screen_name);
        // The first account's phone is now known on the screen.
        waitFor(() -> toPhone(found) != null);
        // The user name is replaced without leaving the field, so no focus-loss lookup runs for
        // the second account.
        type(found, R.id.edit_text_found_screen_name, "13700137000");
        StringBuilder code = new StringBuilder();
        for (int digit : ((CheckView) found.findViewById(R.id.checkView)).getCheckNum()) code.append(digit);
        type(found, R.id.edit_text_found_screen_password_checkTest, code.toString());
        // The next button alone must notice the changed account, look it up and stop with the
        // unknown-user toast instead of going on with the first account's toPhone.
        found.findViewById(R.id.button_found_screen_submit_next).performClick();
        waitFor(() -> "用户名不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(found).getNextStartedActivity());
    }

    /** The brief names a user name has are offered under the brief field; the one picked fills it. */
    @Test
    public void briefNamesOfAUserNameArePicked() {
        // A second user with the same account under another brief name, so the account has two
        // brief names to offer.
        backend.addUser("第二店", ACCOUNT, PASSWORD);
        // Set before the splash starts, so the screen it goes on to is the login screen the test
        // types into.
        PreferencesUtil.putBoolean("is_guided", true);
        Activity login = next(start(SplashScreen.class, new Intent()));
        type(login, R.id.edit_text_login_screen_name, ACCOUNT);
        login.findViewById(R.id.text_view_login_screen_brief_choose).performClick();
        // The popup only appears once the brief names have been fetched for the typed user name.
        waitFor(() -> shadowOf(App.getApp()).getLatestPopupWindow() != null);
        ListView list = (ListView) shadowOf(App.getApp()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // The row at position 1 is expected to be the brief name added in this test, and picking
        // it must fill the brief field.
        shadowOf(list).performItemClick(1);
        assertEquals("第二店", ((EditText) login.findViewById(R.id.edit_text_login_screen_brief)).getText().toString());
    }

    /** The recovery screen that link on the login screen opens, with account typed in as the user name. */
    private static Activity found(int link, String account) {
        PreferencesUtil.putBoolean("is_guided", true);
        Activity login = next(start(SplashScreen.class, new Intent()));
        type(login, R.id.edit_text_login_screen_name, account);
        login.findViewById(link).performClick();
        // The screen the tapped link started.
        return next(login);
    }

    /** Leaving the account field looks up the phone it is bound to. */
    private static void leaveAccountField(Activity found, int account) {
        View field = found.findViewById(account);
        // Calls the focus listener directly with hasFocus false instead of moving focus; that call
        // is what starts the phone lookup.
        field.getOnFocusChangeListener().onFocusChange(field, false);
        // Runs main-looper tasks that are due within 1 ms, so work the listener posted gets going
        // before the caller waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    }

    /** Types the picture code the screen shows once the bound phone is known, and goes on to the SMS screen. */
    private static Activity passCheck(Activity found, int account, int check) {
        leaveAccountField(found, account);
        // toPhone turns non-null once the lookup has answered; the picture code is only typed
        // after that.
        waitFor(() -> toPhone(found) != null);
        StringBuilder code = new StringBuilder();
        // The CheckView digits are joined in order, e.g. digits 4, 0, 7, 2 become "4072".
        for (int digit : ((CheckView) found.findViewById(R.id.checkView)).getCheckNum()) code.append(digit);
        type(found, check, code.toString());
        found.findViewById(R.id.button_found_screen_submit_next).performClick();
        return next(found);
    }

    private static Object toPhone(Activity found) {
        try {
            // The screen's private field toPhone, read by reflection; the waits rely on it staying
            // null until the lookup answers.
            Field field = found.getClass().getDeclaredField("toPhone");
            field.setAccessible(true);
            return field.get(found);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field becomes an unchecked exception, so the test fails at
            // once.
            throw new RuntimeException(e);
        }
    }
}
