/*
 * Offers a skip-meal action in the food logging menu for the current time slot. The action appears
 * only for a non-snack slot whose meal is empty, and only when meals have been logged. The very
 * first tap asks for confirmation, and later taps skip at once. Skipping clears the meal, logs a
 * skipped-meal marker, shows a toast naming the slot and finishes the screen.
 */
package com.solveren.android.foodlogging.search;

import android.content.DialogInterface;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solveren.android.foodlogging.FoodLoggingController;
import com.solveren.android.foodlogging.utils.TimeSlotUtils;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.calorific.settings.CalorificSettings;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.uiutils.ToastUtils;
import com.lorbebex.common.android.utils.NoomLocalizationUtils;
import com.lorbebex.resources.R;

import java.util.Locale;

public class SkipMealController {

    protected FragmentContext context;
    private FoodLoggingController foodLoggingController;
    private final CalorificSettings calorificSettings;

    public SkipMealController(FragmentContext context, FoodLoggingController foodLoggingController) {
        this.context = context;
        this.foodLoggingController = foodLoggingController;
        calorificSettings = new CalorificSettings(context);
    }

    public void onCreateFragmentOptionsMenu(Menu menu) {
        // The item is only made visible here; when skipping is not allowed, its visibility stays
        // as the menu defines it.
        MenuItem skipMealItem = menu.findItem(R.id.add_items_to_meal_skip_meal);

        if (canSkipCurrentMeal()) {
            ViewGroup actionView = (ViewGroup) MenuItemCompat.getActionView(skipMealItem);
            TextView skipMealText = (TextView) actionView.findViewById(R.id.add_items_to_meal_skip_meal_label);
            // The listener goes on the label inside the custom action view, because taps on an
            // action view do not reach the menu's item-selected callback.
            skipMealText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    maybeShowSkipMealDialog();
                }
            });
            skipMealItem.setVisible(true);
        }
    }

    private boolean canSkipCurrentMeal() {
        //we cannot skip snacks and also cannot skip meals that have items on them.
        return ((!foodLoggingController.getTimeSlot().isASnack()) &&
                (foodLoggingController.getCurrentlyLoggedMeal().isEmpty()) &&
                (foodLoggingController.hasLoggedMeals()));
    }

    private void maybeShowSkipMealDialog() {

        if (!calorificSettings.getFirstTimeSkippingMeal()) {
            skipCurrentMeal();
        } else {
            // The first-time flag is cleared before the dialog appears, so a user who declines is
            // not asked again and the next tap skips directly.
            calorificSettings.setFirstTimeSkippingMeal(false);
            SimpleDialog.createSimpleDialog(context)
                    .withTitle(R.string.skip_meal_dialog_title)
                    .withText(R.string.skip_meal_dialog_text)
                    .withPositiveButton(R.string.skip_meal_dialog_positive)
                    .withNegativeButton(R.string.skip_meal_dialog_negative)
                    .withOnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                               skipCurrentMeal();
                            }
                        }
                    })
                    .show();
        }
    }

    private void skipCurrentMeal() {
        // Checked again at tap time because the meal may have gained items since the menu was
        // built.
        if (!canSkipCurrentMeal()) {
            return;
        }

        foodLoggingController.clearCurrentMeal(); //just in case clear out the meal first
        foodLoggingController.logSkippedMealMarker();
        String slotName = TimeSlotUtils.getSlotLongName(foodLoggingController.getTimeSlot(), context);

        // The slot name is lowercased with the default locale only for Spanish speakers, before it
        // goes into the toast text.
        if (NoomLocalizationUtils.isSpanishSpeaker()) {
            slotName = slotName.toLowerCase(Locale.getDefault());
        }
        String toastString = context.getString(R.string.skipped_meal_toast, slotName);
        ToastUtils.showCenteredToast(context, R.drawable.skipped_meal_white, toastString, Toast.LENGTH_SHORT);

        // The screen closes right after the toast is shown; a Toast stays visible after its
        // activity finishes.
        this.context.finish();
    }
}
