/*
 * Robolectric test of the launch screen, built from the package's launch intent. It checks that
 * the screen shows version name and code, animates its image, and sets the Facebook client token
 * and initializes that SDK. It also checks that MainActivity is started only after two seconds of
 * main-looper time, with the splash finishing itself as it does.
 */
package com.talvelia.ag.storiesislamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Test
    public void launchShowsTheVersionStartsTheSdksAndOpensTheListAfterTwoSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        assertEquals("Version: 4.0 \n Version Code: 40",
                ((TextView) splash.findViewById(R.id.versionTextView)).getText().toString());
        assertNotNull(splash.findViewById(R.id.quranImageView).getAnimation());
        assertEquals("YOUR_SDK_KEY", FacebookSdk.getClientToken());
        assertTrue(FacebookSdk.isInitialized());

        // Nothing is started before the delay runs, so the list cannot open early.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
