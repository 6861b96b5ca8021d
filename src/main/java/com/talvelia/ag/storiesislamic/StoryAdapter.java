/*
 * Binds a list of story items to RecyclerView rows that share one layout, showing each story's
 * title, id and favorite and reading markers. Tapping a row opens StoryActivity with the story's
 * fields as extras. A static counter, shared by every adapter instance, then decides on each tap
 * whether MainActivity's interstitial ad is shown or a new one is loaded.
 */
package com.talvelia.ag.storiesislamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

class StoryAdapter extends RecyclerView.Adapter {
    private static int clickCount = 0;
    /**
     * Static, so the tap count carries over between adapter instances for the life of the process.
     */
    private static int adClickCount = 0;
    private final Context context;
    private final List items;

    static class StoryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView favoriteIcon, readingIcon;
        private final TextView titleView, numberView;

        StoryViewHolder(@NonNull View itemView) {
            super(itemView);
            favoriteIcon = itemView.findViewById(R.id.favoriteIcon);
            readingIcon = itemView.findViewById(R.id.readingIcon);
            titleView = itemView.findViewById(R.id.titleView);
            numberView = itemView.findViewById(R.id.serialNumber);
        }
    }

    StoryAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

        @Override
        public int getItemViewType(int position) {
            return 0; // Single view type for all items

        }

    private void openStory(StoryItem storyItem, View clickedView) {
        Intent intent = new Intent(context, StoryActivity.class);
        intent.putExtra("Label", storyItem.getLabel());
        intent.putExtra("ContentText", storyItem.getContent());
        intent.putExtra("id", storyItem.getId());
        intent.putExtra("isFavorite", storyItem.getIsFavorite());
        intent.putExtra("IsReading", storyItem.getIsReading());
        context.startActivity(intent);

        clickCount++;
        adClickCount++;
        // Show the ad on every third click when one is loaded
        if (MainActivity.interstitialAd != null && adClickCount % 3 == 0) {
            // Requires the adapter's context to be a MainActivity, because show is given that
            // activity.
            MainActivity.interstitialAd.show( (MainActivity) (context));

        } else
            MainActivity.loadInterstitialAd(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.story_item_front, parent, false);

        return new StoryViewHolder(view) ;

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Entries that are not StoryItem get no binding here.
        if (items.get(position) instanceof StoryItem) {
            StoryViewHolder storyViewHolder = ( StoryViewHolder) holder;
            StoryItem storyItem = (StoryItem) items.get(position);

            // Only a flag value of exactly 1 shows an icon. Favorite uses INVISIBLE, which keeps
            // its space, while reading uses GONE, which collapses it.
            storyViewHolder.favoriteIcon.setVisibility(storyItem.getIsFavorite() == 1 ? View.VISIBLE : View.INVISIBLE);
            storyViewHolder.readingIcon.setVisibility(storyItem.getIsReading() == 1 ? View.VISIBLE : View.GONE);
            storyViewHolder.titleView.setText(storyItem.getLabel());
            String displayedSerial = String.valueOf(storyItem.getId());
            storyViewHolder.numberView.setText(displayedSerial);

            // The listener is replaced on every bind, so a recycled row opens the story now bound
            // at this position.
            holder.itemView.setOnClickListener(view -> openStory(storyItem, view));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
