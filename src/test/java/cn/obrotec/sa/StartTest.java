package cn.obrotec.sa;

import android.app.Activity;

import org.junit.Test;

import cn.obrotec.sa.ui.LoginScreen;
import cn.obrotec.sa.ui.MainScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void logInReachesMainScreen() {
        LoginScreen login = logIn();
        assertEquals(NAME, App.getUser_2().getName());
        Activity main = next(login);
        assertTrue(main instanceof MainScreen);
    }
}
