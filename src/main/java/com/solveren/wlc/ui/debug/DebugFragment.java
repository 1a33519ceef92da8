/*
 * Builds the main debug menu and runs the action behind each entry. getDebugItems assembles six
 * titled sections of string resource ids, and handleItemClick passes a tapped entry's title id
 * through one handler per section until one claims it, so each title id is both the label and the
 * key for its action. Entries open sub-screens, show dialogs, start purchase flows, trigger
 * replication or local data upload, edit stored weigh-in data, change stored account credentials,
 * or call the authentication test endpoints. The context field from AbstractDebugFragment is used
 * as an Activity throughout, since the API callbacks call runOnUiThread on it.
 */
package com.solveren.wlc.ui.debug;

import android.content.Intent;

import com.solveren.android.accounts.AccessToken;
import com.solveren.android.accounts.Account;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.android.datastore.DataStore;
import com.solveren.android.localDataUpload.LocalDataUploadManager;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.android.ProductPermissionsDataRefresher;
import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.datastore.Action;
import com.solveren.shared.datastore.Assignment;
import com.solveren.shared.datastore.actions.WeighInAction;
import com.solveren.shared.datastore.assignments.WeighInAssignment;
import com.solveren.shared.security.UnauthenticatedEventActionWhitelist;
import com.lorbebex.calorific.replication.CalorificReplicationService;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.uiutils.WebViewActivity;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.LaunchUtils;
import com.lorbebex.noom.coach.UpgradeDialog;
import com.lorbebex.noom.experiments.SelectExperimentsActivity;
import com.lorbebex.noom.pro.ProBuyScreenActivity;
import com.lorbebex.noom.trainer.notification.NetPromoterScoreDialogController;
import com.lorbebex.resources.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.threeten.bp.LocalDate;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DebugFragment extends AbstractDebugFragment {
    @Override
    protected List<DebugAdapter.DebugItem> getDebugItems() {
        ArrayList<DebugAdapter.DebugItem> items = new ArrayList<DebugAdapter.DebugItem>();
        // Sections appear in the order of these calls. handleItemClick checks the sections in a
        // different order, which would only matter if two sections shared a title id.
        addDialogItems(items);
        addReplicationItems(items);
        addDataUnityItems(items);
        addSecurityItems(items);
        addProgramIdItems(items);
        addExperimentItems(items);

        return items;
    }

    /**
     * Every id listed here needs a branch in handleDialogItemClick; an id without one falls
     * through every handler, and handleItemClick returns false for it.
     */
    private void addDialogItems(List<DebugAdapter.DebugItem> items) {
        int[] dialog_title_res_ids = {
                R.string.debug_dialog_full_screen_dialogs,
                R.string.debug_dialog_update_messages,
                R.string.debug_dialog_nps,
                R.string.debug_dialog_show_upgrade_42,
                R.string.debug_dialog_show_content_actions_page,
                R.string.debug_dialog_callouts,
                R.string.debug_dialog_blood_pressure,
                R.string.debug_dialog_blood_glucose,
                R.string.debug_range_progress_bars,
                R.string.debug_dialog_weekly_exercise_task,
                R.string.debug_dialog_gophers,
                R.string.debug_dialog_purchase,
                R.string.debug_dialog_test_purchase_success,
                R.string.debug_dialog_test_purchase_canceled
        };
        addItemsFromTitleResIds(items, R.string.debug_dialog_header_title, dialog_title_res_ids);
    }

    private void addReplicationItems(List<DebugAdapter.DebugItem> items) {
        int[] dialog_title_res_ids = {
                R.string.replication_section_upload_now,
                R.string.replication_section_upload_local_data_to_server,
                R.string.replication_section_test_action_and_assignment_replication,
        };
        addItemsFromTitleResIds(items, R.string.replication_section_title, dialog_title_res_ids);
    }

    private void addDataUnityItems(List<DebugAdapter.DebugItem> items) {
        int[] dialog_title_res_ids = {
                R.string.data_unity_remove_all_weigh_in,
                R.string.data_unity_create_weigh_in_assignment
        };
        // Unlike the other sections, this one adds its title itself as a DebugItem built with
        // true, then uses the addItemsFromTitleResIds overload that takes no title id.
        items.add(
                new DebugAdapter.DebugItem(true, R.string.data_unity_section_title));
        addItemsFromTitleResIds(items, dialog_title_res_ids);
    }

    private void addSecurityItems(List<DebugAdapter.DebugItem> items) {
        int[] dialog_title_res_ids = {
                R.string.security_section_show_account,
                R.string.security_section_clear_account,
                R.string.security_section_clear_refresh_token,
                R.string.security_section_clear_access_token,
                R.string.security_section_bad_refresh_token,
                R.string.security_section_bad_access_token,
                R.string.security_section_authentication_test,
                R.string.security_section_authorization_test,
                R.string.security_section_authorization_test_error
        };
        addItemsFromTitleResIds(items, R.string.security_section_title, dialog_title_res_ids);
    }

    private void addProgramIdItems(List<DebugAdapter.DebugItem> items) {
        int[] dialog_title_res_ids = { R.string.program_id_refresh_expiration_date };
        addItemsFromTitleResIds(items, R.string.program_id_section_title, dialog_title_res_ids);
    }

    private void addExperimentItems(List<DebugAdapter.DebugItem> items) {
        int[] dialog_title_res_ids = { R.string.experiment_show_or_select };
        addItemsFromTitleResIds(items, R.string.experiment_section_title, dialog_title_res_ids);
    }

    /**
     * The section handlers are chained with ||, so evaluation stops at the first one that returns
     * true, and each returns true only for ids it recognises. An id that no section recognises
     * yields false.
     */
    @Override
    protected boolean handleItemClick(int titleResId) {
        return handleDialogItemClick(titleResId)
                || handleReplicationItemClick(titleResId)
                || handleSecurityItemClick(titleResId)
                || handleProgramIdItemClick(titleResId)
                || handleDataUnityItemClick(titleResId)
                || handleExperimentItemClick(titleResId);
    }

    private boolean handleDialogItemClick(int titleResId) {
        // Starts as true so that each matching branch needs no assignment; only the final else
        // clears it.
        boolean handled = true;
        if (titleResId == R.string.debug_dialog_full_screen_dialogs) {
            // Sub-screens go through DebugSubmenuActivity, which hosts the given fragment class by
            // its name; the callouts entry starts its own activity instead.
            DebugSubmenuActivity.startActivity(context, FullScreenDialogDebugFragment.class);
        } else if (titleResId == R.string.debug_dialog_update_messages) {
            DebugSubmenuActivity.startActivity(context, UpdateMessagesDebugFragment.class);
        } else if (titleResId == R.string.debug_dialog_nps) {
            NetPromoterScoreDialogController.showDialog(context);
        } else if (titleResId == R.string.debug_dialog_show_upgrade_42) {
            new UpgradeDialog(context).show();
        } else if (titleResId == R.string.debug_dialog_show_content_actions_page) {
            showWebViewActivityWithContentActionLinks();
        } else if (titleResId == R.string.debug_dialog_callouts) {
            context.startActivity(new Intent(context, CalloutsDebugActivity.class));
        } else if (titleResId == R.string.debug_dialog_blood_pressure) {
             DebugSubmenuActivity.startActivity(context, BloodPressureDebugFragment.class);
        } else if (titleResId == R.string.debug_dialog_blood_glucose) {
            DebugSubmenuActivity.startActivity(context, BloodGlucoseDebugFragment.class);
        } else if (titleResId == R.string.debug_range_progress_bars) {
             DebugSubmenuActivity.startActivity(context, DebugRangeProgressBarFragment.class);
        } else if (titleResId == R.string.debug_dialog_weekly_exercise_task) {
            DebugSubmenuActivity.startActivity(context, WeeklyExerciseDebugFragment.class);
        } else if (titleResId == R.string.debug_dialog_gophers) {
            DebugSubmenuActivity.startActivity(context, GopherDebugFragment.class);
        } else if (titleResId == R.string.debug_dialog_purchase) {
            // All three purchase entries open the buy screen with the jump-to-purchase flag set.
            // The two test entries also add a test product id extra, passed as the int string
            // resource id.
            Intent intent = LaunchUtils.createIntentToLaunchActivityToTop(context, ProBuyScreenActivity.class);
            intent.putExtra("PRO_BUY_SCREEN_JUMP_TO_PURCHASE_EXTRA", true);
            context.startActivity(intent);
        } else if (titleResId == R.string.debug_dialog_test_purchase_success) {
            Intent intent = LaunchUtils.createIntentToLaunchActivityToTop(context, ProBuyScreenActivity.class);
            intent.putExtra("PRO_BUY_SCREEN_TEST_PURCHASE_PRODUCT_ID", R.string.prices_test_purchased_product_id);
            intent.putExtra("PRO_BUY_SCREEN_JUMP_TO_PURCHASE_EXTRA", true);
            context.startActivity(intent);
        } else if (titleResId == R.string.debug_dialog_test_purchase_canceled) {
            Intent intent = LaunchUtils.createIntentToLaunchActivityToTop(context, ProBuyScreenActivity.class);
            intent.putExtra("PRO_BUY_SCREEN_TEST_PURCHASE_PRODUCT_ID", R.string.prices_test_canceled_product_id);
            intent.putExtra("PRO_BUY_SCREEN_JUMP_TO_PURCHASE_EXTRA", true);
            context.startActivity(intent);
        }
        else {
            handled = false;
        }

        return handled;
    }

    private boolean handleReplicationItemClick(int titleResId) {
        // Unknown ids return false early, so reaching the final return means one of the branches
        // ran.
        if (titleResId == R.string.replication_section_upload_now) {
            replicate();
        } else if (titleResId == R.string.replication_section_upload_local_data_to_server) {
            triggerLocalDataUpload();
        }
        else if (titleResId == R.string.replication_section_test_action_and_assignment_replication) {
            testActionAndAssignmentReplication();
        } else {
            return false;
        }
        return true;
    }

    private boolean handleDataUnityItemClick(int titleResId) {
        if (titleResId == R.string.data_unity_remove_all_weigh_in) {
            deleteWeighInActionsAndAssignments();
        } else if (titleResId == R.string.data_unity_create_weigh_in_assignment) {
            createWeighInAssignmentForToday();
        } else {
            return false;
        }
        return true;
    }

    private boolean handleSecurityItemClick(int titleResId) {
        if (titleResId == R.string.security_section_show_account) {
            showCurrentAccountDetailsDialog();
        }
        else if (titleResId == R.string.security_section_clear_account) {
            // The stored account and the access token are both set to null; this entry leaves the
            // refresh token alone.
            AccountSettings accountSettings = new AccountSettings(context);
            accountSettings.setAccount(null);
            accountSettings.setAccessToken(null);
        }
        else if (titleResId == R.string.security_section_clear_refresh_token) {
            // Revokes the refresh token through AccountSettings, unlike the bad-refresh-token
            // entry below, which overwrites it.
            new AccountSettings(context).revokeRefreshToken();
        }
        else if (titleResId == R.string.security_section_clear_access_token) {
            new AccountSettings(context).setAccessToken(null);
        }
        else if (titleResId == R.string.security_section_bad_refresh_token) {
            // The bad-token entries store a freshly generated random UUID string, so a token is
            // present but its value does not match one the server issued. The clear entries, by
            // contrast, leave no token at all.
            new AccountSettings(context).setRefreshToken(UUID.randomUUID().toString());
        }
        else if (titleResId == R.string.security_section_bad_access_token) {
            AccessToken newAccessToken = new AccessToken(UUID.randomUUID().toString());
            new AccountSettings(context).setAccessToken(newAccessToken);
        }
        else if (titleResId == R.string.security_section_authentication_test) {
            // These test calls complete asynchronously, and the outcome appears in a dialog from
            // createSimpleStringApiCallback. The authorization test sends the saved access code,
            // while the error entry sends a fixed literal code instead.
            CoachBaseApi.oauth2Test().authenticationTest(createSimpleStringApiCallback());
        }
        else if (titleResId == R.string.security_section_authorization_test) {
            String accessCode = new AccessCodeSettings(context).getAccessCode();
            CoachBaseApi.oauth2Test().authorizationTest(accessCode, createSimpleStringApiCallback());
        }
        else if (titleResId == R.string.security_section_authorization_test_error) {
            CoachBaseApi.oauth2Test().authorizationTest("BADACCESS", createSimpleStringApiCallback());
        }
        else {
            return false;
        }

        return true;
    }

    private boolean handleProgramIdItemClick(int titleResId) {
        boolean handled;

        if (titleResId == R.string.program_id_refresh_expiration_date) {
            // A null refresher means this product configuration has no permission data. That case
            // is reported in a dialog instead of being treated as an error, and the id counts as
            // handled either way.
            ProductPermissionsDataRefresher refresher = AppConfiguration.get().getProductPermissionsDataRefresher(context);

            if (refresher != null) {
                // The confirmation dialog is shown as soon as this call returns, without waiting
                // for any asynchronous completion the refresh may have.
                refresher.refreshProductPermissionData();
                SimpleDialog.createSimpleDialog(context)
                        .withText("Program permission data refreshed!")
                        .show();
            }
            else {
                SimpleDialog.createSimpleDialog(context)
                        .withText("This product doesn't have program permission data, nothing to refresh.")
                        .show();
            }

            handled = true;
        }
        else {
            handled = false;
        }

        return handled;
    }

    private boolean handleExperimentItemClick(int titleResId) {
        boolean handled;

        if (titleResId == R.string.experiment_show_or_select) {
            Intent intent = new Intent(context, SelectExperimentsActivity.class);
            context.startActivity(intent);
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Builds a new Retrofit callback for each request, which shows either the reply map or the
     * error text in a dialog. Both paths post to the UI thread through runOnUiThread, so the
     * dialog is created there whichever thread the callback arrives on.
     */
    private Callback<Map<String, String>> createSimpleStringApiCallback() {
        return new Callback<Map<String, String>>() {

            @Override
            public void success(final Map<String, String> reply, Response response) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns a null reply into the text "null" instead of
                        // throwing.
                        SimpleDialog.createSimpleDialog(context)
                            .withText("Success:\n" + String.valueOf(reply)).show();
                    }
                });
            }

            @Override
            public void failure(final RetrofitError error) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SimpleDialog.createSimpleDialog(context)
                            .withText("Error:\n" + error.toString())
                            .show();
                    }
                });
            }
        };
    }

    /**
     * Shows the stored account and access token as JSON in one dialog, which makes the effect of
     * the credential entries visible.
     */
    private void showCurrentAccountDetailsDialog() {
        AccountSettings accountSettings = new AccountSettings(context);
        Account account = accountSettings.getAccount();

        String accountAsString = JsonUtils.toJson(account);
        String accessTokenAsString = JsonUtils.toJson(accountSettings.getAccessToken());

        SimpleDialog.createSimpleDialog(context)
                .withText(
                        "Account: \n" + accountAsString
                                + "\n\nAccess Token: \n" + accessTokenAsString
                )
                .show();
    }

    private void replicate() {
        // Starts the same server sync that testActionAndAssignmentReplication runs after storing
        // its test data.
        CalorificReplicationService.syncToServer(context);
    }

    /**
     * Packages the data from AppConfiguration's local data collectors and uploads it under the
     * saved access code, passing an unauthenticated event tracker limited to the LOCAL_DATA_UPLOAD
     * whitelist entry. The listener shows the package file name and uploaded URI on completion, or
     * a title-only dialog on failure.
     */
    @SuppressWarnings("ConstantConditions")
    private void triggerLocalDataUpload() {
        LocalDataUploadManager.packageAndUploadLocalData(
                context,
                true,
                AccessCodeSettings.getAccessCode(context),
                AppConfiguration.get().getLocalDataCollectors(),
                CoachBaseApi.unauthenticatedEventTracker(UnauthenticatedEventActionWhitelist.LOCAL_DATA_UPLOAD),
                new LocalDataUploadManager.LocalDataUploadListener() {
                    @Override
                    public void onDataUploadComplete(String packageFileName, String uploadedUri) {
                        SimpleDialog.createSimpleDialog(context)
                                .withTitle("S3 upload completed")
                                .withText(packageFileName + "\n\n" + uploadedUri)
                                .show();
                    }

                    @Override
                    public void onDataUploadFailed() {
                        SimpleDialog.createSimpleDialog(context)
                                .withTitle("S3 upload failed")
                                .show();
                    }
                });
    }

    /**
     * Stores one weigh-in action with a fixed float value and one weigh-in assignment, both dated
     * today, then starts a server sync. Each tap stores another pair, and the remove entry clears
     * them.
     */
    private void testActionAndAssignmentReplication() {
        DataStore dataStore = DataStore.getInstance(context);

        WeighInAction action = new WeighInAction(LocalDate.now(), 78.9f);
        dataStore.actions().store(action);

        WeighInAssignment assignment = new WeighInAssignment(LocalDate.now());
        dataStore.assignments().store(assignment);

        CalorificReplicationService.syncToServer(context);
    }

    /**
     * Removes every stored weigh-in action and assignment by uuid. Each list is fully fetched with
     * fetchAll before any removal, so rows are never deleted while a query is being read.
     */
    private void deleteWeighInActionsAndAssignments() {
        DataStore dataStore = DataStore.getInstance(context);

        List<Action> actions = dataStore.actions().query()
                .byType(WeighInAction.class)
                .fetchAll();
        for (Action action : actions) {
            dataStore.actions().removeByUuid(action.getUuid());
        }

        List<Assignment> assignments = dataStore.assignments().query()
                .byType(WeighInAssignment.class)
                .fetchAll();
        for (Assignment assignment : assignments) {
            dataStore.assignments().removeByUuid(assignment.getUuid());
        }
    }

    /**
     * Stores a single weigh-in assignment dated today without syncing; each repeated tap adds
     * another one.
     */
    private void createWeighInAssignmentForToday() {
        WeighInAssignment assignment = new WeighInAssignment(LocalDate.now());
        DataStore dataStore = DataStore.getInstance(context);
        dataStore.assignments().store(assignment);
    }

    /**
     * Writes the HTML string resource to a temp file in the cache directory, then opens its file
     * URI in WebViewActivity so the content action links it holds can be tapped.
     */
    private void showWebViewActivityWithContentActionLinks() {
        String html = context.getString(R.string.debug_show_content_in_app_links_html);
        String urlToOpen;
        try {
            File tempHtmlFile =
                    File.createTempFile("html-links" , "noom", context.getCacheDir());
            tempHtmlFile.deleteOnExit();
            FileWriter writer = new FileWriter(tempHtmlFile);
            writer.write(html);
            writer.flush();
            writer.close();
            urlToOpen = tempHtmlFile.toURI().toString();
        }
        catch (IOException oex)
        {
            // An I/O failure is rethrown as an unchecked exception, so the click fails loudly
            // instead of opening an empty page.
            throw new RuntimeException(oex);
        }

        WebViewActivity.startWebViewActivity(context, urlToOpen, true);
    }
}
