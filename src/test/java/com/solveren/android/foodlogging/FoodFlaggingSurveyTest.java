/*
 * Flags a packaged food for correction through its survey screen and checks that the server
 * accepts the flag. The server is started once for the class; the single test signs up a new
 * account, waits for it to be stored, finds the food by barcode in the unpacked foods database,
 * and opens the survey fragment in a SimpleModalCardActivity with that food's UUID. Two reasons
 * are tapped and submitted, and the success toast and the closing screen show the flag went
 * through.
 */
package com.solveren.android.foodlogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbebex.common.android.utils.ActivityLauncher;
import com.lorbebex.host.AppStart;
import com.lorbebex.resources.R;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.android.foodlogging.fooddatabase.FoodSearchTest;
import com.solveren.android.foodlogging.fooddatabase.FoodTableFactory;
import com.solveren.android.foodlogging.fooddatabase.MasterFoodsDatabaseDefinition;
import com.solveren.android.foodlogging.fooddatabase.SqliteAbstraction;
import com.solveren.coachbase.AuthenticationClientInformationHelper;
import com.solveren.coachbase.signup.AuthenticationHelper;
import com.solveren.shared.security.AuthenticationRequestHelper;
import com.solveren.wlc.databases.PreloadedDatabase;
import com.solveren.wlc.ui.common.ModalCardFragment;
import com.solveren.wlc.ui.common.SimpleModalCardActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import server.LocalServer;

/**
 * Flagging a wrong food from its survey, with the server (its stand-in) running. A class of its own: the app
 * builds its signed-in client once, with the first test's application.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodFlaggingSurveyTest {

    /**
     * Runs once before the class, so the server is up before the sign-up below reaches it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @Test
    public void chosenReasonsReachTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppStart.giveTheDeviceAPhoneId();
        AuthenticationHelper.processAuthenticationRequest(true, context, AuthenticationRequestHelper.createEmailAndPasswordSignUpRequest(
                "flagger@example.com", "secret1", AuthenticationClientInformationHelper.getClientInformation(context)), null);
        // The sign-up completes asynchronously, so the test polls until AccountSettings holds an
        // account before going on.
        AppStart.waitUntil(() -> new AccountSettings(context).getAccount() != null);
        PreloadedDatabase<MasterFoodsDatabaseDefinition> foods = FoodSearchTest.unpackFoodsDatabase(context);
        // Only the UUID of the food found by barcode is passed on to the survey.
        UUID bread = FoodTableFactory.createFoodTable(SqliteAbstraction.onAndroid(foods.getDatabase()), context)
                .findByBarcodeAndAlternativeBarcode("011110501117").getUuid();
        // The survey's screen, as the food's "flag for correction" item opens it.
        Intent intent = ActivityLauncher.withEmptyIntent(context, FoodFlaggingSurveyFragment.Extras.values(), ModalCardFragment.Extras.values())
                .withExtra(FoodFlaggingSurveyFragment.Extras.FOOD_UUID, bread).withExtra(ModalCardFragment.Extras.NUMBER_OF_EXISTING_CARDS, 1)
                .getCurrentIntent();
        // The survey fragment gets the extras of the intent built above: the food's UUID and one
        // existing card.
        Activity survey = Robolectric.buildActivity(SimpleModalCardActivity.class,
                SimpleModalCardActivity.getIntentToStartActivity(context, FoodFlaggingSurveyFragment.class, intent.getExtras())).setup().get();

        ListView reasons = survey.findViewById(R.id.food_flagging_survey_reasons_list);
        // These are child views of the list, so the second and sixth reasons must be laid out for
        // these indexes to exist; each tap chooses one reason.
        AppStart.tap(reasons.getChildAt(1));
        AppStart.tap(reasons.getChildAt(5));
        AppStart.tap(survey.findViewById(R.id.food_flagging_survey_submit_button));

        // Shown only when the server took the flag with its reasons.
        AppStart.waitUntil(() -> ShadowToast.getLatestToast() != null);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals(survey.getString(R.string.food_item_flagging_toast_success),
                ((TextView) toast.getView().findViewById(R.id.toast_description)).getText().toString());
        // After a successful submit the survey screen is closing as well.
        assertTrue(survey.isFinishing());
    }
}
