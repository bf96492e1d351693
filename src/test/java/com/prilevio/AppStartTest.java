/*
 * Starts the launcher activity under Robolectric with nothing stored, runs two seconds of delayed
 * main-looper messages, and checks that the next screen it opens is LoginActivity.
 */
package com.prilevio;

import android.app.Activity;

import com.prilevio.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherWithNoStoredUserOpensLogin() throws Exception {
        Activity splash = Host.launch();
        Host.idleFor(2000);
        Activity reached = Host.next(splash);
        System.out.println("Screen reached: " + reached.getClass().getSimpleName());
        assertEquals(LoginActivity.class, reached.getClass());
    }
}
