/*
 * Starts the app with a null user and a null second argument, checks that the first screen is the
 * welcome activity, and checks that its sign-up and log-in buttons have non-empty text that also
 * appears among the texts collected from the screen's view tree.
 */
package com.lorbebex.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.solveren.wlc.signup.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void newUserLandsOnTheWelcomeScreenWithItsText() {

        Activity screen = AppStart.land(AppStart.startIntent(null, null));

        assertEquals(WelcomeActivity.class, screen.getClass());
        List<String> texts = AppStart.visibleText(screen.getWindow().getDecorView());
        TextView signUp = (TextView) screen.findViewById(com.lorbebex.resources.R.id.welcome_sign_up_button);
        TextView logIn = (TextView) screen.findViewById(com.lorbebex.resources.R.id.welcome_log_in_button);
        // The failure message prints every collected text, so a missing button label shows what
        // was on screen instead.
        assertTrue(texts.toString(), texts.contains(signUp.getText().toString()));
        assertTrue(texts.toString(), texts.contains(logIn.getText().toString()));
        assertTrue(signUp.getText().length() > 0 && logIn.getText().length() > 0);
    }
}
