/*
 * Immutable holder for one story's id, title, text and two flag columns. The constructor fills
 * every field once, and the getters only read them back.
 */
package com.talvelia.ag.storiesislamic;

/**
 * One row of tbl_Stories as StoryDatabase.queryStories reads it.
 */
class StoryItem {
    private final int id;
    private final String label;
    private final String content;
    /**
     * Kept as the raw integer from the table rather than a boolean. The tests compare it with 1
     * for set and 0 for clear.
     */
    private final int isFavorite;
    private final int isReading;

    StoryItem(int id, String label, String content, int isFavorite, int isReading) {
        this.id = id;
        this.label = label;
        this.content = content;
        this.isFavorite = isFavorite;
        this.isReading = isReading;
    }

    int getId() {
        return id;
    }

    String getLabel() {
        return label;
    }

    String getContent() {
        return content;
    }

    int getIsFavorite() {
        return isFavorite;
    }

    int getIsReading() {
        return isReading;
    }
}
