/*
 * Checks that the splash screen shows the app's title, stays open at first, then finishes on its
 * own after starting FirstActivity.
 */
package com.example.pc2.mynameringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest
{
    @Test
    public void showsForAWhileThenOpensHome() throws Exception
    {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("My Name Ringtone", splash.mainTxt.getText().toString());
        assertFalse(splash.isFinishing());

        Host.waitFor(splash::isFinishing);

        assertEquals(FirstActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
