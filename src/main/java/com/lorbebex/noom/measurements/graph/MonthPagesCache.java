package com.lorbebex.noom.measurements.graph;

import android.graphics.Bitmap;

import java.util.LinkedList;

/**
 * A cache and caching logic for the month pages.
 *
 * The cache holds the bitmaps in the order they were added, and hands out the oldest one for reuse once it is full.
 */

public class MonthPagesCache {

    /**
     * Number of bitmaps the cache holds before the oldest one is handed out for reuse.
     */
    private static final int NUMBER_OF_BITMAPS_TO_HOLD_IN_CACHE = 3;

    /**
     * Insertion order with the oldest at the head, which is the end poll removes from.
     */
    private LinkedList<BitmapWithPageIndex> queue = new LinkedList<BitmapWithPageIndex>();

    private class BitmapWithPageIndex {
        public final Bitmap bitmap;
        public final int pageIndex;

        public BitmapWithPageIndex(Bitmap bitmap, int pageIndex) {
            this.bitmap = bitmap;
            this.pageIndex = pageIndex;
        }
    }

    /**
     * Returns the bitmap for the given index, or null if it is not cached.
     */
    public Bitmap getBitmap(int pageIndex) {
        // Linear scan over at most a handful of entries. If an index appears twice, the oldest
        // entry wins.
        for (BitmapWithPageIndex b : queue) {
            if (b.pageIndex == pageIndex) {
                return b.bitmap;
            }
        }
        return null;
    }

    /**
     * Adds a bitmap to the cache.
     */
    public void addBitmap(Bitmap bitmap, int pageIndex) {
        // Does not check size. The cache stays bounded only if callers take the oldest bitmap
        // before adding, as MonthRenderer.getBitmap does.
        queue.add(new BitmapWithPageIndex(bitmap, pageIndex));
    }

    /**
     * Removes and returns the oldest bitmap added to the cache if the cache is full, otherwise returns null.
     *
     * @return a bitmap of the same size as any other in the cache, or null .
     */
    public Bitmap getOldestBitmapForReuse() {
        // Removes one entry only when three or more are held. For example, the fourth distinct
        // page reuses the first page's bitmap.
        return queue.size() >= NUMBER_OF_BITMAPS_TO_HOLD_IN_CACHE ?
                queue.poll().bitmap : null;
    }

    /**
     * Calls ".recycle" on all cached bitmaps.
     */
    public void recycleBitmaps() {
        // Recycled bitmaps stay in the queue.
        for (BitmapWithPageIndex b : queue) b.bitmap.recycle();
    }
}
