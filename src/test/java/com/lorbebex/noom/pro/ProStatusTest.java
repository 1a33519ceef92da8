/*
 * Tests of paid status. A list of purchased product ids is turned into pro and platinum flags, and
 * the flags pick the curriculum. An asynchronous status refresh is run with no server to answer.
 * The price chooser's debug menu is checked to start the trainer debug activities. Both flags are
 * cleared before and after each test, and the DEBUG_USER flag is cleared after, because all of
 * them outlive a single test.
 */
package com.lorbebex.noom.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.noom.NoomIntegrationUtils;
import com.lorbebex.noom.trainer.debug.DebugTrainerTablesActivity;
import com.lorbebex.noom.trainer.debug.DisplayNoomUserActivity;
import com.lorbebex.noom.trainer.debug.SearchAvailableTasksActivity;
import com.lorbebex.resources.R;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.wlc.curriculum.CurriculumSettings;
import com.solveren.wlc.upsell.PriceChooserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProStatusTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Each test starts with no pro and no platinum status.
        NoomIntegrationUtils.setProAndPlatinum(context, false, false);
    }

    @After
    public void unpaidAgain() {
        // The app configuration the status picks is process-wide.
        NoomIntegrationUtils.setProAndPlatinum(context, false, false);
        // A static flag: left on, it would carry into later tests.
        LocalConfigurationFlags.DEBUG_USER = false;
    }

    @Test
    public void purchasedProductsGrantProOrPlatinumAndNeverTakeThemAway() {
        // With neither flag set, the curriculum is the free one.
        assertEquals(Curriculum.FREE, new CurriculumSettings(context).getCurriculum());

        // One month of pro grants pro but not platinum.
        ProPurchaseController.setProPlatinumStatusForPurchases(context, Arrays.asList("noom_pro_499_one_month"));
        assertTrue(NoomIntegrationUtils.isNoomProUser(context));
        assertFalse(NoomIntegrationUtils.isNoomPlatinumUser(context));
        // A pro user follows the coach curriculum, a platinum user the platinum one.
        assertEquals(Curriculum.COACH, new CurriculumSettings(context).getCurriculum());

        ProPurchaseController.setProPlatinumStatusForPurchases(context, Arrays.asList("noom_platinum_monthly"));
        assertTrue(NoomIntegrationUtils.isNoomPlatinumUser(context));
        // Platinum moves the curriculum on from COACH to OP.
        assertEquals(Curriculum.OP, new CurriculumSettings(context).getCurriculum());

        // An empty purchase list clears nothing: both flags set earlier stay on.
        ProPurchaseController.setProPlatinumStatusForPurchases(context, Collections.<String>emptyList());
        assertTrue(NoomIntegrationUtils.isNoomProUser(context));
        assertTrue(NoomIntegrationUtils.isNoomPlatinumUser(context));
    }

    @Test
    public void refreshWithNoServerLeavesTheUserUnpaid() throws Exception {
        final List<Boolean> answers = new ArrayList<>();
        // The listener only records answers; it runs only if the refresh reaches the point of
        // reporting a status.
        NoomIntegrationUtils.asynchronouslyRefreshNoomProStatus(context, true, true, new OnProStatusSetListener() {
            @Override
            public void onProStatusSet(boolean isPro) {
                answers.add(isPro);
            }
        });
        // Gives the background refresh about a second, as 100 rounds of 10 ms, and drains the main
        // looper each round so anything it posts back is delivered. There is no early exit.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(NoomIntegrationUtils.isNoomProUser(context));
        // No status was reported at all, not even false.
        assertTrue(answers.isEmpty());
    }

    @Test
    public void priceChooserDebugMenuOpensTheTrainerDebugScreens() {
        // Set before the screen is built, so the menu created below sees it; unpaidAgain turns it
        // off again.
        LocalConfigurationFlags.DEBUG_USER = true;
        Activity screen = Robolectric.buildActivity(ProBuyScreenActivity.class, ProBuyScreenActivity.getBuyScreenIntent(context, "test")
                .putExtra(ProBuyScreenActivity.EXTRA_JUMP_TO_PURCHASE, true)).setup().get();
        Fragment priceChooser = null;
        // The last PriceChooserFragment found is kept; if there is none, priceChooser stays null
        // and the call below throws.
        for (Fragment page : ((AppCompatActivity) screen).getSupportFragmentManager().getFragments()) {
            if (page instanceof PriceChooserFragment) {
                priceChooser = page;
            }
        }
        // RoboMenu is Robolectric's in-memory Menu; the fragment fills it, and the items are then
        // found by id.
        Menu menu = new RoboMenu(screen);
        priceChooser.onCreateOptionsMenu(menu, screen.getMenuInflater());

        // items and screens are parallel arrays: selecting items[i] must start screens[i].
        int[] items = {R.id.launch_table_output_activity, R.id.launch_noom_user_page, R.id.add_any_task};
        Class<?>[] screens = {DebugTrainerTablesActivity.class, DisplayNoomUserActivity.class, SearchAvailableTasksActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(priceChooser.onOptionsItemSelected(menu.findItem(items[i])));
            // getNextStartedActivity removes the intent it returns, so each round sees only the
            // activity its own item started.
            assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
