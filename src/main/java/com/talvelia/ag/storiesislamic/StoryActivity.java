/*
 * Shows a single story passed in through intent extras and lets the reader mark it as favorite or
 * read, copy it, share it and change the text size. The two toggles write straight to tbl_Stories
 * through StoryDatabase and set MainActivity.needsReload, so the list refreshes when the user
 * returns. The text size lives in the StoryData preferences under TextSize. It is read once in
 * onCreate and written back through the prefsEditor field on every menu selection.
 */
package com.talvelia.ag.storiesislamic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class StoryActivity extends androidx.appcompat.app.AppCompatActivity {

    private int storyId;
    private String contentText = "";
    private TextView contentView;
    /**
     * Both state fields hold 0 or 1, mirroring the database columns.
     */
    private int readingState;
    private int favoriteState;
    /**
     * In millimetres, used with COMPLEX_UNIT_MM; defaults to 8 when nothing is stored.
     */
    private float textSize;
    private ClipboardManager mClipboardManager;
    private ClipData mClipData;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Flips the state, then updates the row by storyId. Example: favoriteState 1 on story 5 runs
     * 'Update tbl_Stories set isFavorite = 0  where id=5' and shows the empty star. A new
     * StoryDatabase is created on each click.
     */
    private void toggleFavorite(FloatingActionButton favoriteBtn, View view) {
        favoriteState = favoriteState == 1 ? 0 : 1;
        StoryDatabase database = new StoryDatabase(getBaseContext());
        database.execSql("Update tbl_Stories set isFavorite = " + favoriteState + "  where id=" + storyId);
        favoriteBtn.setImageResource(favoriteState == 1 ? android.R.drawable.star_big_on :
                android.R.drawable.star_big_off);
        String msgLabel = favoriteState == 1 ? "تم الاضافة الى المفضلة" : "تم الحذف من المفضلة";
        MainActivity.needsReload = true;
        Toast.makeText(getBaseContext(), msgLabel, Toast.LENGTH_LONG).show();
    }

    /**
     * Follows the same flow as toggleFavorite, for the isReading column and the checkbox icon.
     */
    private void toggleReading(FloatingActionButton readingBtn, View view) {
        readingState = readingState == 1 ? 0 : 1;
        StoryDatabase database = new StoryDatabase(getBaseContext());
        database.execSql("Update tbl_Stories set isReading = " + readingState + "  where id=" + storyId);
        readingBtn.setImageResource(readingState == 1 ? android.R.drawable.checkbox_on_background :
                android.R.drawable.checkbox_off_background);
        String msgLabel = readingState == 1 ? "تم قراءة القصة" : "تم الغاء علامة القراء" +
                "ة";
        MainActivity.needsReload = true;
        Toast.makeText(getBaseContext(), msgLabel, Toast.LENGTH_LONG).show();
    }

    /**
     * Copies the story with its title line, fetching the clipboard service itself before use.
     */
    private void copyText(View view) {
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mClipData = ClipData.newPlainText("text", contentText);
        mClipboardManager.setPrimaryClip(mClipData);
        Toast.makeText(getApplicationContext(), R.string.msgContentCopied, Toast.LENGTH_LONG).show();
    }

    /**
     * Appends the app tag and the share link on their own lines after the story.
     */
    private void copyTextWithShareTag(View view) {
        mClipData = ClipData.newPlainText("text", contentText + "\n" + "تطبيق_قصص_اسلامية_متنوعة" +
                "#\n" + "https://app.example/share");
        mClipboardManager.setPrimaryClip(mClipData);
        Toast.makeText(getApplicationContext(), R.string.msgContentCopied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reads the text from the view, which holds the same title-plus-body string as contentText.
     */
    private void shareText(View view) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String title = "#تطبيق_قصص_اسلامية_متنوعة";
            String body = contentView.getText() + "\n" + "تطبيق_قصص_اسلامية_متنوعة" +
                    "#\n" + "https://app.example/share";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(sharingIntent, "المشاركة"));
        } catch (Exception ex) {
            Log.d("Error", "onBackPressed: " + ex.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);

        Toolbar toolbar = findViewById(R.id.storyToolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest =
                new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Keys are case-sensitive and have to match those put by the activity that starts this
        // one. Without extras, storyId stays 0, the title is left unchanged and the content is
        // empty.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            String label = extra.getString("Label", "");
            contentText = extra.getString("ContentText", "");
            favoriteState = extra.getInt("isFavorite", 0);
            storyId = extra.getInt("id", 0);
            readingState = extra.getInt("IsReading", 0);
            setTitle(storyId + " - " + label);
            // The label becomes the first line of the text that is shown, copied and shared.
            contentText = label + "\n" + contentText;
        }

        contentView = findViewById(R.id.contentTextView);
        contentView.setText(contentText);

        FloatingActionButton shareBtn = findViewById(R.id.shareStoryBtn);
        shareBtn.setOnClickListener(view -> {
            shareText(view);
        });

        FloatingActionButton favoriteBtn = findViewById(R.id.favoriteStoryBtn);
        // Only state 1 changes the icon here; state 0 keeps whatever the layout sets.
        if (favoriteState == 1) {
            favoriteBtn.setImageResource(android.R.drawable.star_big_on);
        }
        favoriteBtn.setOnClickListener(view -> {
            toggleFavorite(favoriteBtn, view);
        });

        FloatingActionButton readingBtn = findViewById(R.id.readingStoryBtn);
        if (readingState == 1) {
            readingBtn.setImageResource(android.R.drawable.checkbox_on_background);
        }
        readingBtn.setOnClickListener(view -> {
            toggleReading(readingBtn, view);
        });

        ShareButton shareFBBtn = findViewById(R.id.shareFBBtn);

        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setQuote(contentText + "\n#تطبيق_قصص_اسلامية_متنوعة\n https://app.example/share")
                .setContentUrl(Uri.parse("https://app.example/share"))
                .build();

        // Clicking the Facebook share button runs copyText, so the story goes to the clipboard;
        // the link content is attached just after.
        shareFBBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText(v);
            }
        });

        shareFBBtn.setShareContent(linkContent);

        // Writing the loaded size straight back makes sure the TextSize key exists after the first
        // open.
        prefsEditor = getSharedPreferences("StoryData",
                MODE_PRIVATE).edit();
        textSize = getSharedPreferences("StoryData",
                MODE_PRIVATE).getFloat("TextSize", 8);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_MM, textSize);
        prefsEditor.putFloat("TextSize", textSize);
        prefsEditor.apply();

        // Needs to be set before copyTextWithShareTag runs, since that method uses this field
        // without fetching it.
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        FloatingActionButton copyBtn = findViewById(R.id.copyStoryBtn);

        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyTextWithShareTag(v);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.font_size_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs for every menu item, including the toolbar's up button, and reapplies and saves the
     * size each time even when it did not change. Example: size 8 with increase gives 9 mm, stored
     * at once; there is no upper limit.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemIncreaseFont) {
            textSize += 1;
        }
        // The size stops at 1, so the text never vanishes.
        if (item.getItemId() == R.id.itemDecreaseFont && textSize > 1) {
            textSize -= 1;
        }
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_MM, textSize);
        prefsEditor.putFloat("TextSize", textSize);
        prefsEditor.apply();
        return super.onOptionsItemSelected(item);
    }
}
