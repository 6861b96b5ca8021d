/*
 * Counts launches in the rate_app preferences and, from the second counted launch on, shows a
 * non-cancelable dialog asking the user to rate the app, until they choose to rate or decline. The
 * same preferences editor is passed from maybeShowRateDialog to the button handlers, which write
 * the dontshowagain flag that ends the prompts.
 */
package com.talvelia.ag.storiesislamic;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

abstract class RateDialog {
    /**
     * Replaced with the runtime package name on each maybeShowRateDialog call; onRateClicked
     * builds the store link from it.
     */
    private static String appPackage = "com.talvelia.ag.storiesislamic";

    static void maybeShowRateDialog(Context context) {
        appPackage = context.getPackageName();

        SharedPreferences prefs = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Example: the first launch stores 1 and shows nothing; the second stores 2 and shows the
        // dialog, as does every later launch while the flag is unset.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Recorded once, on the first counted launch, and never overwritten.
        long date_firstLaunch = prefs.getLong("date_first_launch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_first_launch", date_firstLaunch);
        }

        if (launch_count >= 2) {
            showRateDialog(context, editor);
        }

        // Runs right after show returns, before any button is pressed; the buttons later commit
        // through the same editor.
        editor.apply();
    }

    /**
     * When no store app handles the market link, only a toast appears; the flag is already
     * committed, so the dialog does not return.
     */
    private static void onRateClicked(SharedPreferences.Editor editor,
                                      Context context, DialogInterface dialog, int which) {
        editor.putBoolean("dontshowagain", true);
        editor.commit();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackage)));
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(context, "لقد ضغطت زر تقييم التطبيق الآن", Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }

    /**
     * Writes nothing, so the dialog appears again on the next launch.
     */
    private static void onLaterClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onNoThanksClicked(SharedPreferences.Editor editor, DialogInterface dialog, int which) {
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        dialog.dismiss();
    }

    private static void showRateDialog(Context context, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("إذا كنت تستمتع باستخدام تطبيق قصص إسلامية منوعة، يرجى ان نتوقف لحظة لتقييم التطبيق. ووضع 5 نجوم" + " شكرا لدعمكم!")
                .setTitle("تقييم تطبيق" + " قصص إسلامية منوعة")
                .setIcon(context.getApplicationInfo().icon)
                .setCancelable(false)
                .setPositiveButton("قم بتقييم الان", (dialog, which) -> onRateClicked(editor, context, dialog, which))
                .setNeutralButton("لاحقا", (dialog, which) -> onLaterClicked(dialog, which))
                .setNegativeButton("لا شكرا", (dialog, which) -> onNoThanksClicked(editor, dialog, which));

        builder.create().show();
    }
}
