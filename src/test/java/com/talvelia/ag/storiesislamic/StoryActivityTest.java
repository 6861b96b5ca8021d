/*
 * Robolectric tests of the story screen, reached the way a user reaches it: by tapping a row of a
 * freshly launched list and building StoryActivity from the intent that tap started. They check
 * the title, the text and the flag icons. They check that the favorite and read buttons write the
 * database and show in the list on return, and what copy, Facebook and share put out. They also
 * check that a changed text size is saved and applied on the next open.
 */
package com.talvelia.ag.storiesislamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {
    /**
     * What copy and share append after the story text: a newline, a hashtag line and the share
     * link.
     */
    private static final String SHARE_TAG = "\nتطبيق_قصص_اسلامية_متنوعة#\nhttps://app.example/share";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The list from the last open call, kept so a test can take it through stop and restart.
     */
    private ActivityController<MainActivity> list;

    /** Taps the row at that position of the story list and opens the story it started. */
    private StoryActivity open(int position) {
        // Each open builds a new list and lays out its rows before clicking. Position 2 is
        // therefore story 3.
        list = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityTest.rows(list.get());
        RecyclerView recycler = list.get().findViewById(R.id.storiesRecycler);
        recycler.getChildAt(position).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(StoryActivity.class, opened).setup().get();
    }

    private static int icon(StoryActivity story, int buttonId) {
        // Gives the resource the button's current drawable was made from, so icon state compares
        // with platform drawables.
        return shadowOf(((ImageView) story.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
    }

    private StoryItem stored(int id) {
        // Runs the app's own query with an extra SQL condition and takes the first match. If no
        // story has that id, get(0) throws.
        return (StoryItem) new StoryDatabase(app).queryStories(" And Id = " + id).get(0);
    }

    @Test
    public void showsTheStoryWithItsFlagsAndTheButtonsFlipThemInTheDatabase() {
        MainActivityTest.mark("IsReading", 3);
        StoryActivity story = open(2);
        // The title joins id and label with " - ", and the body is the label line followed by the
        // stored content.
        assertEquals("3 - قصة نبي الله يونس", story.getTitle().toString());
        assertEquals("قصة نبي الله يونس\n" + stored(3).getContent(),
                ((TextView) story.findViewById(R.id.contentTextView)).getText().toString());
        // Story 3 was only marked read, so the star is off and the checkbox on.
        assertEquals(android.R.drawable.star_big_off, icon(story, R.id.favoriteStoryBtn));
        assertEquals(android.R.drawable.checkbox_on_background, icon(story, R.id.readingStoryBtn));
        assertTrue(((AdView) story.findViewById(R.id.adView)).isLoading());

        // Each button flips its own flag, swaps its icon and shows a toast. Here favorite turns on
        // and read turns off, and both changes reach the database.
        story.findViewById(R.id.favoriteStoryBtn).performClick();
        assertEquals(android.R.drawable.star_big_on, icon(story, R.id.favoriteStoryBtn));
        assertEquals("تم الاضافة الى المفضلة", ShadowToast.getTextOfLatestToast());
        story.findViewById(R.id.readingStoryBtn).performClick();
        assertEquals(android.R.drawable.checkbox_off_background, icon(story, R.id.readingStoryBtn));
        assertEquals("تم الغاء علامة القراءة", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored(3).getIsFavorite());
        assertEquals(0, stored(3).getIsReading());
    }

    @Test
    public void aFlagChangedOnTheStoryShowsInTheListWhenItComesBack() {
        open(0).findViewById(R.id.readingStoryBtn).performClick();
        // Going through stop and restart makes the list query again, so the read mark set on story
        // 1 shows without a new launch.
        list.pause().stop().restart().start().resume();
        assertEquals("1 قصة نبي الله نوح read", MainActivityTest.rows(list.get()).get(0));
    }

    @Test
    public void copyAndFacebookFillTheClipboardAndShareSendsAChooser() {
        StoryActivity story = open(0);
        String text = ((TextView) story.findViewById(R.id.contentTextView)).getText().toString();
        ClipboardManager clipboard = story.getSystemService(ClipboardManager.class);
        story.findViewById(R.id.copyStoryBtn).performClick();
        // Copy puts the text plus the share tag on the clipboard, while the Facebook button puts
        // only the plain text there.
        assertEquals(text + SHARE_TAG, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        story.findViewById(R.id.shareFBBtn).performClick();
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        story.findViewById(R.id.shareStoryBtn).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text + SHARE_TAG, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void biggerAndSmallerTextSizeIsKept() {
        StoryActivity story = open(0);
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = story.findViewById(R.id.storyToolbar);
        toolbar.getMenu().performIdentifierAction(R.id.itemIncreaseFont, 0);
        toolbar.getMenu().performIdentifierAction(R.id.itemIncreaseFont, 0);
        toolbar.getMenu().performIdentifierAction(R.id.itemDecreaseFont, 0);
        // Two steps up and one down leave 9 under TextSize in StoryData. The value is stored at
        // once, with no pause or close needed.
        assertEquals(9f, app.getSharedPreferences("StoryData", 0).getFloat("TextSize", 0), 0);

        // A new open reads the stored size and applies it in millimetres, so 9 is converted with
        // the display metrics.
        TextView content = open(0).findViewById(R.id.contentTextView);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 9,
                app.getResources().getDisplayMetrics()), content.getTextSize(), 0.01);
    }
}
