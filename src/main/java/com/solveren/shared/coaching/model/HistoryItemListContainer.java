/*
 * Names a concrete ArrayList of history items; the second constructor copies the given list's
 * elements into the new list.
 */
package com.solveren.shared.coaching.model;

import java.util.ArrayList;
import java.util.List;

public class HistoryItemListContainer extends ArrayList<IHistoryItem> {
    public HistoryItemListContainer() {
        super();
    }

    public HistoryItemListContainer(List<IHistoryItem> items) {
        super(items);
    }
}
