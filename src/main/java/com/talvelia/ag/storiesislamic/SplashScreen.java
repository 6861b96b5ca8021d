/*
 * Shows a splash screen that initializes the ad and Facebook SDKs, prints the app's version name
 * and code, spins an image and opens MainActivity after two seconds. If anything in the version or
 * animation setup throws, MainActivity opens at once instead. launchMain finishes the splash, so
 * Back from the list does not return to it.
 */
package com.talvelia.ag.storiesislamic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;

public class SplashScreen extends Activity {

    private void launchMain() {
        // Back during the delay finishes the splash; the app then stays closed.
        if (isFinishing()) return;
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        MobileAds.initialize(this);

        FacebookSdk.setClientToken(getString(R.string.applovin_sdk_key));

        FacebookSdk.sdkInitialize(this);

        try {
            TextView version = findViewById(R.id.versionTextView);
            // The size is in millimetres, not scaled pixels.
            version.setTextSize(TypedValue.COMPLEX_UNIT_MM, 8);
            ApplicationInfo applicationInfo =
                    getApplicationContext().getApplicationInfo();
            String appVersion = getPackageManager().getPackageInfo
                    (applicationInfo.packageName, 0).versionName;

            // The branch follows the API level: 33 and up pass PackageInfoFlags, 28 and up read
            // the long code, and older versions read the int versionCode field. If this lookup
            // fails, a fixed code is shown instead.
            long appVersionCode;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    appVersionCode = getPackageManager().getPackageInfo
                            (applicationInfo.packageName,
                                    PackageManager.PackageInfoFlags.of(0)).getLongVersionCode();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    appVersionCode = getPackageManager().getPackageInfo
                            (applicationInfo.packageName, 0).getLongVersionCode();
                } else {
                    appVersionCode = getPackageManager().getPackageInfo
                            (applicationInfo.packageName, 0).versionCode;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
                appVersionCode = 40;
            }

            final String versionStr = String.format("Version: %s \n Version Code: %s",
                    appVersion, appVersionCode);
            version.setText(versionStr);

            ImageView imageView = findViewById(R.id.quranImageView);
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.rotate_indefinitely);
            imageView.startAnimation(anim);

            // The view posts the callback to the main thread, where it runs after 2000 ms.
            imageView.postDelayed(() -> launchMain(), 2000); // 2 seconds delay

        } catch (Exception ex) {
            // Reached when the version name lookup or a view lookup throws; it skips the delay and
            // opens the list directly.
            Intent mainIntent = new Intent(this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

}
