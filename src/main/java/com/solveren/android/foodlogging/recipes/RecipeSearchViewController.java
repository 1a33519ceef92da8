/*
 * Turns the search text field and a snapping filter picker into search requests for a
 * RecipeSearchListener. Editing the text, or the picker settling on a new label, updates the
 * filter state and calls doSearch, which picks one of the listener's three searches. The picker
 * lists Favorites, All, then the four meal time slots, and is scrolled to All. The text watcher is
 * stored in the field's tag, so building a new controller for the same field replaces the old
 * watcher instead of adding a second one.
 */
package com.solveren.android.foodlogging.recipes;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.solveren.android.foodlogging.fooddatabase.RecipeMealTypeName;
import com.solveren.wlc.ui.common.FragmentContext;
import com.solveren.wlc.ui.common.SnappingRecyclerView;
import com.lorbebex.resources.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecipeSearchViewController implements SnappingRecyclerView.OnPositionChangedListener {

    /**
     * A listener for search events to respond to.  This encapsulates the three
     * different types of searches this screen can run.
     */
    public interface RecipeSearchListener {
        public void onAllSearch(String searchString);
        public void onFavoriteSearch(String searchString);
        public void onMealTypeSearch(String searchString, RecipeMealTypeName recipeTypeName);
    }

    private SnappingRecyclerView filterSelectorView;
    private RecipeFilterAdapter filterSelectorAdapter;
    /**
     * Label string resources in picker order; a picker position indexes this list.
     */
    private List<Integer> filterSelectorLabels;

    private EditText searchEditView;

    private RecipeSearchListener listener;

    /**
     * With showRecipeMealType also null, the initial state leads to the all search, which matches
     * the All label the picker is scrolled to.
     */
    private boolean showFavoritesOnly = false;
    private RecipeMealTypeName showRecipeMealType;
    /**
     * Maps the four time-slot labels to meal types; Favorites and All have no entry, so lookups
     * for them give null.
     */
    private Map<Integer, RecipeMealTypeName> timeSlotToRecipeTypeNameMap;

    public RecipeSearchViewController(FragmentContext context, RecipeSearchListener listener) {
        this.listener = listener;
        searchEditView = (EditText) context.findViewById(R.id.recipe_search_search_field);
        // The watcher of an earlier controller on this field is removed first; without this, each
        // reinitialization would add another watcher and run duplicate searches on every
        // keystroke.
        Object previousWatcher = searchEditView.getTag(R.id.recipe_search_search_field);
        if (previousWatcher instanceof TextWatcher) {
            searchEditView.removeTextChangedListener((TextWatcher) previousWatcher);
        }
        TextWatcher searchWatcher = new TextWatcher() {
            // Any change to the text, including clearing it, runs the search again with the
            // current filter.
            public void afterTextChanged(Editable s) {
                doSearch();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        };
        searchEditView.addTextChangedListener(searchWatcher);
        searchEditView.setTag(R.id.recipe_search_search_field, searchWatcher);

        setupFilterSelector(context);
    }

    @Override
    public void onPositionChanged(int newPosition, View centeredChild) {

        // Example: position 0 is Favorites, so favorites-only is set and the map gives null;
        // position 1 (All) clears both; position 3 (Lunch) sets LUNCH with favorites off.
        showFavoritesOnly = filterSelectorLabels.get(newPosition) == R.string.recipe_favorite;
        showRecipeMealType = timeSlotToRecipeTypeNameMap.get(filterSelectorLabels.get(newPosition));
        doSearch();
    }

    private void setupFilterSelector(FragmentContext context) {

        // set up our time slot mapping that specifies which time slots map to which RecipeMealTypeName
        timeSlotToRecipeTypeNameMap = new HashMap<Integer, RecipeMealTypeName>();
        timeSlotToRecipeTypeNameMap.put(R.string.time_slot_breakfast, RecipeMealTypeName.BREAKFAST);
        timeSlotToRecipeTypeNameMap.put(R.string.time_slot_lunch, RecipeMealTypeName.LUNCH);
        timeSlotToRecipeTypeNameMap.put(R.string.time_slot_dinner, RecipeMealTypeName.DINNER);
        timeSlotToRecipeTypeNameMap.put(R.string.time_slot_snack_short, RecipeMealTypeName.SNACK);

        // Gather up our labels to put in the selector picker
        filterSelectorLabels = new ArrayList<Integer>();
        filterSelectorLabels.add(R.string.recipe_favorite);
        filterSelectorLabels.add(R.string.recipe_all);
        filterSelectorLabels.add(R.string.time_slot_breakfast);
        filterSelectorLabels.add(R.string.time_slot_lunch);
        filterSelectorLabels.add(R.string.time_slot_dinner);
        filterSelectorLabels.add(R.string.time_slot_snack_short);

        filterSelectorView = (SnappingRecyclerView) context.findViewById(R.id.recipe_search_filter_picker);
        filterSelectorView.setOnPositionChangedListener(this);


        filterSelectorAdapter = new RecipeFilterAdapter(filterSelectorLabels);
        filterSelectorView.setAdapter(filterSelectorAdapter);

        // Position 1 is the All label, the selection that matches the default filter state.
        filterSelectorView.scrollToPosition(1);
    }



    /**
     * Favorites-only wins over a meal type, and with neither set the all search runs; the current
     * text is passed as it is, even when empty.
     */
    public void doSearch() {
        String searchString = searchEditView.getText().toString();
        if (showFavoritesOnly) {
            listener.onFavoriteSearch(searchString);
        } else if (showRecipeMealType != null) {
            listener.onMealTypeSearch(searchString, showRecipeMealType);
        } else {
            listener.onAllSearch(searchString);
        }
    }
}
