/*
 * Drives the app under Robolectric from its launch intent, through the splash screen, to the story
 * list. It prints the version text and then each row's serial and title to standard output. First
 * it grants each permission the manifest requests that the platform manifest marks normal. Then it
 * builds the launch activity and advances the main looper two seconds so the splash starts its
 * next screen. It builds that screen from the started intent and reads the rows one position at a
 * time.
 */
package com.talvelia.ag.storiesislamic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app under Robolectric as a device launches it and prints what each screen shows.
 * Not a test: the plain test run leaves it out, README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Android XML namespace, needed to read the name and protectionLevel attributes from the
     * platform manifest.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        // As an install does, the normal permissions that the manifest asks for are granted; the
        // platform's manifest says which permissions are normal.
        List<String> requested = Arrays.asList(packageManager.getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        XmlResourceParser platform = Resources.getSystem().getAssets()
                .openXmlResourceParser("AndroidManifest.xml");
        while (platform.next() != XmlResourceParser.END_DOCUMENT) {
            String name = platform.getAttributeValue(ANDROID, "name");
            // Only permission tags count. The protection level is masked to its base bits, so a
            // normal permission carrying extra flags still equals PROTECTION_NORMAL.
            if ("permission".equals(platform.getName()) && requested.contains(name)
                    && (platform.getAttributeIntValue(ANDROID, "protectionLevel", 0)
                    & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_NORMAL) {
                shadowOf(app).grantPermissions(name);
            }
        }
        Intent launch = packageManager.getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        System.out.println(((TextView) splash.findViewById(R.id.versionTextView)).getText());

        // Two seconds of looper time let the splash's delayed start run. The class of the next
        // screen is then taken from the started intent rather than named here.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent started = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        RecyclerView list = main.findViewById(R.id.storiesRecycler);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // A RecyclerView binds only rows near the visible area. Each position is therefore
            // scrolled to and laid out before its view holder is looked up, since an unbound
            // position gives null.
            list.scrollToPosition(position);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            System.out.println(((TextView) row.itemView.findViewById(R.id.serialNumber)).getText()
                    + "  " + ((TextView) row.itemView.findViewById(R.id.titleView)).getText());
        }
    }
}
