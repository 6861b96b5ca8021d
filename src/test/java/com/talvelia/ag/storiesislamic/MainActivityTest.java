/*
 * Robolectric tests of the story list screen. They cover the rows it shows, search, the favorites
 * filter and back handling, drawer links to the store and sharing, and pull to refresh. They also
 * cover the scroll position kept across pause, the rate dialog, the daily reminder alarm and its
 * notification, the alarm permission request, and interstitial ads. Tests set flags straight in
 * the database through mark, then read the screen through rows, so expectations compare plain
 * strings. The h1000dp qualifier makes the screen tall enough for all twelve rows to be laid out
 * as children at once.
 */
package com.talvelia.ag.storiesislamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.talvelia.ag.storiesislamic.notificationJob.AlertReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates, starts, resumes and shows a fresh MainActivity. Each call is a separate launch,
     * which the rate dialog tests count on.
     */
    private static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Each row on screen as "serial title", then " *" when starred and " read" when read. */
    static List<String> rows(Activity activity) {
        // Idles the looper first so pending layout and adapter updates land before the children
        // are read. Only rows laid out as children are listed, so off-screen stories are missing.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView list = activity.findViewById(R.id.storiesRecycler);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // For story 2, starred and not read, this yields its serial, a space, its title and "
            // *".
            rows.add(((TextView) row.findViewById(R.id.serialNumber)).getText() + " "
                    + ((TextView) row.findViewById(R.id.titleView)).getText()
                    + (row.findViewById(R.id.favoriteIcon).getVisibility() == View.VISIBLE ? " *" : "")
                    + (row.findViewById(R.id.readingIcon).getVisibility() == View.VISIBLE ? " read" : ""));
        }
        return rows;
    }

    /** Sets that flag column to 1 for the story with that id. */
    static void mark(String column, int id) {
        // Uses its own StoryDatabase on the application and closes it afterwards. A list already
        // on screen shows the change only after it queries again, as the refresh test relies on.
        // The column and id go straight into the SQL text.
        StoryDatabase database = new StoryDatabase(RuntimeEnvironment.getApplication());
        database.execSql("Update tbl_Stories set " + column + " = 1 where Id = " + id);
        database.close();
    }

    private static void drawerItem(Activity activity, int itemId) {
        NavigationView navigation = activity.findViewById(R.id.navigationView);
        // Runs the drawer item's action directly, without opening the drawer.
        navigation.getMenu().performIdentifierAction(itemId, 0);
    }

    private static Intent nextStarted(Activity activity) {
        // Each call removes and returns the next intent the activity started, so consecutive calls
        // walk the starts in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listShowsEveryStoryWithSerialTitleAndFlags() {
        // Flags are set before launch so the first query already reads them.
        mark("IsFavorite", 2);
        mark("IsReading", 3);
        List<String> rows = rows(launch().get());
        // Twelve is the full story count. Row 2 carries only the star and row 3 only the read
        // mark.
        assertEquals(12, rows.size());
        assertEquals("1 قصة نبي الله نوح", rows.get(0));
        assertEquals("2 قصة أصحاب الكهف *", rows.get(1));
        assertEquals("3 قصة نبي الله يونس read", rows.get(2));
        assertEquals("12 قصة إبراهيم والنار", rows.get(11));
    }

    @Test
    public void searchFindsByTitleWordOrIdAndClearingBringsTheListBackWithTheFavoritesFilter() {
        MainActivity activity = launch().get();
        ShadowLooper.idleMainLooper();
        Toolbar actionBar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        SearchView search = (SearchView) actionBar.getMenu().findItem(R.id.search_view).getActionView();

        // A word from a title narrows the list to that story.
        search.setQuery("الكهف", true);
        assertEquals(List.of("2 قصة أصحاب الكهف"), rows(activity));
        // A number matches the story id, giving only story 5.
        search.setQuery("5", true);
        assertEquals(List.of("5 قصة موسى والخضر"), rows(activity));
        // A query matching nothing leaves the list empty rather than full, and the apostrophe
        // causes no error.
        search.setQuery("Ali's", true);
        assertEquals(List.of(), rows(activity));
        // Clearing the query without submitting brings back all twelve rows.
        search.setQuery("", false);
        assertEquals(12, rows(activity).size());

        mark("IsFavorite", 2);
        // With the favorites filter on, search looks only inside favorites. So id 5, which is not
        // starred, finds nothing, and clearing returns to the favorites rather than all stories.
        drawerItem(activity, R.id.itemFavorites);
        search.setQuery("5", true);
        assertEquals(List.of(), rows(activity));
        search.setQuery("", false);
        assertEquals(List.of("2 قصة أصحاب الكهف *"), rows(activity));
    }

    @Test
    public void favoritesShowOnlyFavoritesUntilBackAndTheNextBackCloses() {
        mark("IsFavorite", 4);
        mark("IsFavorite", 9);
        MainActivity activity = launch().get();
        drawerItem(activity, R.id.itemFavorites);
        assertEquals(List.of("4 قصة نبي الله يوسف *", "9 قصة نبي الله أيوب *"), rows(activity));

        // The first back leaves the favorites filter and shows all stories without finishing. Only
        // a back from the full list finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(12, rows(activity).size());
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerLinksOpenTheStoreAndShareTheApp() {
        MainActivity activity = launch().get();
        // Robolectric here starts intents without checking for a handler, so the market URIs
        // themselves are what is recorded.
        drawerItem(activity, R.id.itemRate);
        assertEquals(Uri.parse("market://details?id=com.talvelia.ag.storiesislamic"),
                nextStarted(activity).getData());
        drawerItem(activity, R.id.itemMoreApp);
        assertEquals("market://search?q=pub:ExamplePublisher",
                nextStarted(activity).getDataString());
        drawerItem(activity, R.id.itemShareMe);
        Intent chooser = nextStarted(activity);
        // Sharing wraps the send intent in a chooser, and the shared text is in the inner intent's
        // EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://app.example/share", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void drawerLinksFallBackToTheWebWithoutAStoreApp() {
        // A browser entry that resolves only the two web URLs. With activity checking on, the
        // market URIs have no handler and the web ones do.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        String rateUrl = "http://play.google.com/store/apps/details?id=com.talvelia.ag.storiesislamic";
        String moreUrl = "https://play.google.com/store/apps/developer?id=ExamplePublisher";
        PackageManager packageManager = app.getPackageManager();
        for (String url : new String[]{rateUrl, moreUrl}) {
            shadowOf(packageManager).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
        MainActivity activity = launch().get();
        // From here, starting an intent no activity resolves fails as on a device, which sends
        // both links to their web form.
        shadowOf(app).checkActivities(true);
        drawerItem(activity, R.id.itemRate);
        assertEquals(rateUrl, nextStarted(activity).getDataString());
        drawerItem(activity, R.id.itemMoreApp);
        assertEquals(moreUrl, nextStarted(activity).getDataString());
    }

    @Test
    public void pullToRefreshReloadsTheListAndStopsTheSpinner() throws Exception {
        MainActivity activity = launch().get();
        // The flag is set after launch, so row 1 shows the star only once the refresh has queried
        // again.
        mark("IsFavorite", 1);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefresh);
        long time = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // A downward drag from near the top, moving in 60-pixel steps to 900, with one timestamp
        // for all events. isRefreshing below confirms it passed the trigger distance.
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 60; y <= 900; y += 60) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 900, 0));
        assertTrue(swipe.isRefreshing());
        // One second of looper time lets the reload and the spinner animation run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The spinner (the view after the list) has run its animation, but nothing draws here to
        // report its end: done by hand.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(swipe.getChildAt(1));
        assertEquals("1 قصة نبي الله نوح *", rows(activity).get(0));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void scrollPositionIsStoredOnPauseAndRestoredOnResume() {
        ActivityController<MainActivity> controller = launch();
        RecyclerView list = controller.get().findViewById(R.id.storiesRecycler);
        list.scrollToPosition(11);
        // Called only to idle the looper so the scroll is laid out.
        rows(controller.get());
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue(first > 0);
        // Pausing writes the first visible position to StoryData under lastFirstVisiblePosition.
        // Here -1 is only the default for a missing key.
        controller.pause();
        assertEquals(first, app.getSharedPreferences("StoryData", 0).getInt("lastFirstVisiblePosition", -1));

        // A fresh launch reads that stored value back and scrolls to it.
        MainActivity again = launch().get();
        rows(again);
        list = again.findViewById(R.id.storiesRecycler);
        assertEquals(first, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    /** Launches the list and gives the rate dialog it shows, or null. */
    private static AlertDialog rateDialogOnLaunch() {
        // Each call is a new launch. The latest AlertDialog counts as the rate dialog, and one no
        // longer showing counts as none.
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void click(AlertDialog dialog, int button) {
        // Idling lets the dismissal run before the check that the dialog closed.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateDialogFromTheSecondLaunchLaterBringsItBackNoThanksStopsIt() {
        // Four launches in a row. The first shows nothing. The second shows the dialog and the
        // neutral button closes it. The third shows it again and the negative button closes it.
        // The fourth shows nothing.
        assertNull(rateDialogOnLaunch());
        click(rateDialogOnLaunch(), DialogInterface.BUTTON_NEUTRAL);
        click(rateDialogOnLaunch(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(rateDialogOnLaunch());
    }

    @Test
    public void rateDialogRateOpensTheStoreAndStopsIt() {
        // A first launch without a dialog, so the next launch is the second and shows it.
        launch();
        click(rateDialogOnLaunch(), DialogInterface.BUTTON_POSITIVE);
        // The store start is read from the application, since the activity of that launch is not
        // kept here.
        assertEquals("market://details?id=com.talvelia.ag.storiesislamic",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(rateDialogOnLaunch());
    }

    @Test
    public void reminderAlarmPostsTheNotificationThatOpensTheListAndSetsTheNext() {
        // With SET_ALARM granted, the launch plus a pause and resume still leave exactly one
        // reminder alarm, not one per resume.
        shadowOf(app).grantPermissions(Manifest.permission.SET_ALARM);
        launch().pause().resume();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The window Robolectric records for an inexact set call.
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarm.getWindowLengthMs());
        // About one day from now, allowing a second for the time since the alarm was set.
        assertEquals(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, alarm.triggerAtTime, 1000);
        assertEquals(AlertReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing delivers the broadcast to AlertReceiver. That posts notification 500 on
        // StoryAppAlarmChannel, opening MainActivity on tap, and sets the next alarm.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(notifications).getNotification(500);
        assertEquals("StoryAppAlarmChannel", posted.getChannelId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        // Still one alarm but a different object: the fired one is gone and the next day's one
        // took its place.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertNotSame(alarm, alarms.peekNextScheduledAlarm());

        notifications.cancelAll();
        // A broadcast with an action other than the alarm's posts nothing.
        app.sendBroadcast(new Intent(app, AlertReceiver.class).setAction("Other_Message"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void withoutTheAlarmPermissionAToastSaysSoAndItIsAskedAgainOnResume() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // Without the permission granted, launch asks for SET_ALARM.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.SET_ALARM, asked.requestedPermissions[0]);
        // The denial is delivered by hand, as the request's result would arrive.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Alarm permission required to set alarms", ShadowToast.getTextOfLatestToast());
        // Resuming asks again with a new request, and no alarm is set while it stays denied.
        controller.pause().resume();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(0, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }

    @Test
    public void everyThirdStoryOpenedShowsTheLoadedInterstitialAndAnotherIsLoaded() {
        // The interstitial lives in a static field shared across tests. It is reset here so the
        // check sees this launch's own load.
        MainActivity.interstitialAd = null;
        MainActivity activity = launch().get();
        rows(activity);
        assertNotNull(MainActivity.interstitialAd);
        // The banner in the layout also starts loading on launch.
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
        RecyclerView list = activity.findViewById(R.id.storiesRecycler);
        int shown = 0;
        // Opens the first three stories. Exactly one of the three clicks shows the ad, and after
        // each click, once idled, an ad is loaded again.
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).performClick();
            // A shown ad is closed at once by the stand-in, which clears the field until the next load.
            if (MainActivity.interstitialAd == null) {
                shown++;
            }
            ShadowLooper.idleMainLooper();
            assertNotNull(MainActivity.interstitialAd);
        }
        assertEquals(1, shown);
    }
}
