/*
 * Shows the story list in a right-to-left screen with a navigation drawer, a search box, banner
 * and interstitial ads, and a reminder. Stories come from StoryDatabase through showStories, which
 * refills one shared list that a single StoryAdapter displays. The favorites flag, the submitted
 * search text and the back button all lead into that method. The static needsReload flag lets
 * StoryActivity ask for a reload, which onRestart handles. The scroll position is written to the
 * StoryData preferences in onPause and read back in onResume, and the alarm permission (request
 * code 6070) decides whether onResume resets the reminder through NotificationHelper.
 */
package com.talvelia.ag.storiesislamic;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import notification.NotificationHelper;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private StoryDatabase database;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private StoryAdapter adapter;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Shared by all instances and filled asynchronously by loadInterstitialAd; it is null while no
     * ad is loaded and after one is dismissed, until the next load finishes.
     */
    static InterstitialAd interstitialAd;
    /**
     * First visible list position, stored in the StoryData preferences under
     * lastFirstVisiblePosition; the in-memory value is also the default when nothing is stored
     * yet.
     */
    private int savedPosition;
    /**
     * When true, showStories appends the favorites condition to every query; the drawer's
     * favorites item sets it and Back clears it.
     */
    private boolean favoritesOnly;
    private String searchQuery;
    /**
     * Set by StoryActivity after a favorite or reading flag changes; onRestart reloads once and
     * then clears it.
     */
    static boolean needsReload;
    /**
     * The same preferences file StoryActivity uses for its text size.
     */
    private final String storyPrefsName = "StoryData";
    /**
     * The one list handed to the adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter always sees the current contents.
     */
    private final List stories = new ArrayList<>();
    /**
     * Set when SET_ALARM is granted, or unconditionally below API 23; onResume schedules the
     * reminder only when this is true.
     */
    private boolean alarmPermissionGranted;
    private String alarmPermission = "";

    /**
     * Drops any submitted search text and shows every story, still filtered by favoritesOnly.
     */
    private void reloadStories() {
        showStories("");
    }

    /**
     * criteria is either empty or a condition fragment that starts with And, and the favorites
     * clause is appended in the same form. Example: favoritesOnly true and empty criteria give '
     * And IsFavorite = 1 '. The adapter is created on the first call and only notified afterwards.
     * If the query throws, the exception is logged before the list is cleared, so the previous
     * stories stay on screen.
     */
    private void showStories(String criteria) {
        try {
            String selection = criteria + ((favoritesOnly) ? " And IsFavorite = 1 " : "");
            ArrayList foundStories = database.queryStories(selection);
            stories.clear();
            stories.addAll(foundStories);
            if (adapter == null) {
                adapter = new StoryAdapter(this, stories);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            Log.d("Error", "onBackPressed: " + ex.getMessage());
        }
    }

    /**
     * Turns on the favorites filter and reloads; finally closes the drawer even if reloading
     * throws, and Back turns the filter off again.
     */
    private void showFavorites() {
        try {
            favoritesOnly = true;
            reloadStories();
        } finally {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Tries the store app's market URI first and falls back to the store's web page when no
     * activity handles it. Any other failure, including the fallback finding no handler, is only
     * logged, and the drawer closes in every case.
     */
    private void openMoreApps() {
        try {
            Uri marketUri = Uri.parse("market://search?q=pub:ExamplePublisher");
            Intent openLink = new Intent(Intent.ACTION_VIEW, marketUri);
            // Opens the store in a separate document task that is kept out of the activity
            // history; the web fallback is started without these flags.
            openLink.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(openLink);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=ExamplePublisher")));
            }
        } catch (Exception e) {
            Log.d("Error", "onBackPressed: " + e.getMessage());
        } finally {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Follows the same market-then-web pattern as openMoreApps, pointed at this app's own listing,
     * which is built from the runtime package name.
     */
    private void rateApp() {
        try {
            String appPackageName = getApplicationContext().getPackageName();
            Uri marketUri = Uri.parse("market://details?id=" + appPackageName);
            Intent openLink = new Intent(Intent.ACTION_VIEW, marketUri);
            openLink.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(openLink);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent
                        (Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } catch (Exception e) {
            Log.d("Error", "onBackPressed: " + e.getMessage());
        } finally {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Sends a fixed hashtag subject and link through the system share chooser; failures are logged
     * and the drawer always closes.
     */
    private void shareApp() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            String title = "#تطبيق_قصص_اسلامية_متنوعة";
            String body = "https://app.example/share";
            share.putExtra(Intent.EXTRA_SUBJECT, title);
            share.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(share, "المشاركة"));
        } catch (Exception e) {
            Log.d("Error", "itemShareMe_Click: " + e.getMessage());
        } finally {
            drawerLayout.closeDrawers();
        }
    }

    /**
     * reloadStories runs synchronously, so the refresh spinner can be stopped right after it
     * returns.
     */
    private void refreshStories() {
        reloadStories();
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Loads one interstitial into the static field and keeps the cycle going. Dismissing a shown
     * ad clears the field and starts the next load. A failed load clears it and starts another
     * load at once, with no delay or retry limit. Both callbacks capture context for these
     * reloads.
     */
    public static void loadInterstitialAd(Context context) {
        AdRequest adRequest = new AdRequest.Builder().build();

        final FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        MainActivity.interstitialAd = null;
                        loadInterstitialAd(context);
                    }
                };

        // The load is asynchronous; interstitialAd keeps its current value until one of the
        // callbacks below runs.
        InterstitialAd.load(context, "YOUR_AD_UNIT_ID", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        onInterstitialLoaded(ad);
                    }

                    // Stores the ad and attaches the dismiss callback, so each dismissal triggers
                    // a fresh load.
                    public void onInterstitialLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                        loadInterstitialAd(context);
                    }
                });
    }

    /**
     * Reads the stored position, defaulting to the in-memory one, and assigns it to savedPosition
     * inside the condition; the list scrolls only when that differs from the first visible item.
     * Example: stored 12 while item 0 is on top makes the list jump to 12; if 12 is already on
     * top, nothing happens. Errors, such as a layout manager that is not a LinearLayoutManager,
     * are printed and ignored.
     */
    private void restoreScrollPosition() {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                if (firstVisible != (savedPosition = getSharedPreferences(storyPrefsName,
                        MODE_PRIVATE).getInt("lastFirstVisiblePosition", savedPosition))) {
                    recyclerView.getLayoutManager().scrollToPosition(savedPosition);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from onPause, so the position survives the activity being stopped or recreated, and
     * apply writes in the background. With an empty list, findFirstVisibleItemPosition returns
     * RecyclerView.NO_POSITION (-1), and that value is stored as is.
     */
    private void saveScrollPosition() {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                savedPosition = layoutManager.findFirstVisibleItemPosition();
                SharedPreferences.Editor prefs = getSharedPreferences(storyPrefsName,
                        MODE_PRIVATE).edit();
                prefs.putInt("lastFirstVisiblePosition", savedPosition);
                prefs.apply();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always returns true so the item shows as selected; an unmatched id does nothing and leaves
     * the drawer open.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.itemFavorites) {
            showFavorites();
        } else if (id == R.id.itemRate) {
            rateApp();
        } else if (id == R.id.itemShareMe) {
            shareApp();
        } else if (id == R.id.itemMoreApp) {
            openMoreApps();
        }
        return true;
    }

    /**
     * The RecyclerView, its layout manager and the database are set up before the first
     * reloadStories, and the drawer toggle is created here because onOptionsItemSelected uses it.
     * The whole window is laid out right to left. The rate dialog's launch counter goes up on
     * every creation of this activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        loadInterstitialAd(this);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this::refreshStories);
        recyclerView = findViewById(R.id.storiesRecycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        database = new StoryDatabase(getApplicationContext());
        reloadStories();
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        RateDialog.maybeShowRateDialog(this);
        // On API 23 and up, the permission is checked at runtime and requested with code 6070 when
        // missing; the answer arrives in onRequestPermissionsResult.
        alarmPermission = Manifest.permission.SET_ALARM;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(alarmPermission) == PackageManager.PERMISSION_GRANTED) {
                alarmPermissionGranted = true;
            } else {
                requestPermissions(new String[]{alarmPermission}, 6070);
            }
        } else {
            // Older systems grant it at install.
            alarmPermissionGranted = true;
        }
        // Back first leaves the favorites view and shows the full list again, which also drops any
        // active search; only a Back with the filter already off closes the activity.
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        try {
                            if (favoritesOnly) {
                                favoritesOnly = false;
                                reloadStories();
                            } else {
                                finish();
                            }
                        } catch (Exception ex) {
                            Log.d("Error", "onBackPressed: " + ex.getMessage());
                        }
                    }
                });
    }

    /**
     * Wires the toolbar SearchView: typing filters nothing until the text is submitted, and
     * clearing the box brings back the full list. Both handlers return false, so the SearchView
     * keeps its default handling.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search_view);

        SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.searchQueryHint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    if (query.length() == 0) {
                        showStories("");
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Double single quotes so the search text stays inside the SQL literal
                    String escapedQuery = query.replace("'", "''");
                    // Matches the text anywhere in Label or exactly against Id. Example:
                    // submitting it's gives ' And  ( Label like '%it''s%' Or Id = 'it''s' )'.
                    searchQuery = " And  ( Label like '%" + escapedQuery + "%' Or Id = '" + escapedQuery + "' )";
                    showStories(searchQuery);
                    return false;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle open or close the drawer from the home button; other items fall
        // through to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveScrollPosition();
    }

    /**
     * Matches the code used by both request sites. A denial, or a cancelled request that yields an
     * empty results array, shows a toast; alarmPermissionGranted stays false, so onResume asks
     * again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 6070) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                alarmPermissionGranted = true;
            } else {
                Toast.makeText(this, "Alarm permission required to set alarms",
                        Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reloads before super.onRestart, so the list already reflects changes made in StoryActivity
     * when onResume restores the scroll position.
     */
    @Override
    protected void onRestart() {
        if (needsReload) {
            reloadStories();
            needsReload = false;
        }
        super.onRestart();
    }

    /**
     * With the permission, the reminder is cancelled and set again on every resume. Without it,
     * the permission is requested again on API 23 and up, so a user who denied it is asked each
     * time this screen returns. The scroll position is restored after super.onResume.
     */
    @Override
    protected void onResume() {
        if (alarmPermissionGranted) {
            NotificationHelper.getInstance(getApplicationContext()).cancelReminder();
            NotificationHelper.getInstance(getApplicationContext()).setReminder();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{alarmPermission}, 6070);
            }
        }
        super.onResume();
        restoreScrollPosition();
    }
}
