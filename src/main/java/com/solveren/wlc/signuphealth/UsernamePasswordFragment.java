/*
 * Final page of the sign-up flow, where the user creates credentials. Once the view exists, it
 * builds the two controllers and asks the server for this account's sign-up configuration, using
 * the stored access code. A loading dialog stays up during the request. An unparsable response, a
 * non-success status or a network failure is logged and replaced by a retry dialog whose positive
 * button repeats the request. A successful response sets the username type on the controller.
 * Sign-up starts from the keyboard's done/enter on the password field or from a forward page
 * action. Both go through validateAndSignUp, which checks the two agreement checkboxes when
 * present, saves the group profile, validates the fields and hands off to SignUpController.
 */
package com.solveren.wlc.signuphealth;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.solveren.android.accounts.AccountSettings;
import com.solveren.android.common.CallbackAdapter;
import com.solveren.android.groups.NoomGroupsLocalSettings;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.crashlogging.CrashLogger;
import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.groups.model.GroupProfileData;
import com.solveren.shared.health.SignupConfigurationResponse;
import com.solveren.wlc.curriculum.CurriculumDataRefresher;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.base.MultiPageActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.simpledialog.ProgressDialog;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.resources.R;

import retrofit.RetrofitError;

public class UsernamePasswordFragment extends BaseFragment implements DialogInterface.OnClickListener,
        MultiPageActivity.Page {

    /**
     * Built once from the server flag when the class loads; the {accessCode} placeholder is filled
     * in for each request.
     */
    private static String SIGN_UP_CONFIGURATION_URL =
            ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value() + "/health/users/{accessCode}/signup_configuration";

    UsernamePasswordController usernamePasswordController;
    SignUpController signUpController;

    private CheckBox koreaResearchCheckbox;
    private CheckBox koreaTermsCheckbox;

    private ProgressDialog loadingDialog;
    private SimpleDialog retryDialog;

    /**
     * Created in onViewCreated, and every controller, dialog and settings object here is built
     * from it, so none of them can be used before the view exists.
     */
    private FragmentContext context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sign_up_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.username_password_headline)).setText(R.string.email_sign_in_create_account);

        context = new FragmentContext(this);
        usernamePasswordController = new UsernamePasswordController(context, UsernamePasswordController.Mode.SIGNUP);
        signUpController = new SignUpController(context);

        usernamePasswordController.getPasswordField().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Covers both the soft keyboard's done action and a hardware Enter, where keyEvent
                // may be null for the former. Returning true consumes the event only when a
                // sign-up actually started.
                if (id == EditorInfo.IME_ACTION_DONE
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    return validateAndSignUp();
                }
                return false;
            }
        });

        // Until this request succeeds, the controller has no username type and accepts any
        // non-empty username.
        getSignupConfigurationForUser();

        TextView tosTextView = (TextView) view.findViewById(R.id.terms_and_conditions);
        if (tosTextView != null) {
            tosTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        initializeKoreanFields(view);
    }

    public void getSignupConfigurationForUser() {
        loadingDialog = LoginSignUpUtils.showLoadingDialog(context, R.string.sign_up_dialog_headline,
                R.string.sign_up_dialog_text);
        AccountSettings accountSettings = new AccountSettings(context);
        final String accessCode = accountSettings.getAccount().accessCode;
        // The access code comes from the stored account; replace substitutes every literal
        // occurrence of the placeholder.
        String urlWithAccessCode = SIGN_UP_CONFIGURATION_URL.replace("{accessCode}", accessCode);
        CoachBaseApi.secure().asyncGet(urlWithAccessCode, new CallbackAdapter() {
            @Override
            protected void onSuccess(String responseBodyText) {
                SignupConfigurationResponse response = JsonUtils.fromJson(responseBodyText, SignupConfigurationResponse.class);
                // A null result from fromJson is treated as an unparsable body, and the raw text
                // is logged for diagnosis.
                if (response == null) {
                    CrashLogger.logException(new RuntimeException("Unable to parse response: " + responseBodyText));
                    showRetryDialog();
                } else {
                    if (response.getStatus() != SignupConfigurationResponse.Status.SUCCESS) {
                        CrashLogger.logException(new RuntimeException("Error getting signup configuration, error: " + response.getStatus()));

                        showRetryDialog();
                    } else {
                        // The loading dialog is hidden here only on success; every failure path
                        // hides it inside showRetryDialog instead.
                        LoginSignUpUtils.hideLoadingDialog(loadingDialog);

                        usernamePasswordController.setUsernameType(response.getUsernameType());
                    }
                }
            }

            @Override
            protected void onFailure(RetrofitError.Kind errorKind, Throwable exception) {
                Crashlytics.logException(exception);

                showRetryDialog();
            }
        });
    }

    private void showRetryDialog() {
        // The loading dialog is hidden before the retry dialog opens. This fragment is the click
        // listener, so the positive button reaches onClick.
        LoginSignUpUtils.hideLoadingDialog(loadingDialog);
        Spannable dialogText = LoginSignUpUtils.getErrorDialogText(context, R.string.sign_up_error_unknown);

        retryDialog = SimpleDialog.createSimpleDialog(context)
                .withTitle(R.string.sign_up_error_headline)
                .withText(dialogText)
                .withPositiveButton(R.string.text_retry)
                .withOnClickListener(this)
                .disableAutoLink()
                .makeLinksInDialogTextClickable();

        retryDialog.show();
    }

    private void showTOSDialog() {

        // Has no click listener, so it only informs the user and dismisses.
        SimpleDialog dialog = SimpleDialog.createSimpleDialog(context)
                .withTitle(R.string.sign_up_error_headline)
                .withText(R.string.korea_tos_resarch_dialog_text)
                .withPositiveButton(R.string.text_retry)
                .disableAutoLink()
                .makeLinksInDialogTextClickable();

        dialog.show();
    }

    /**
     * Either checkbox may be absent from the inflated layout. In that case it stays null, and
     * validateAndSignUp skips the agreement check.
     */
    private void initializeKoreanFields(View view) {

        koreaTermsCheckbox = (CheckBox) view.findViewById(R.id.korea_terms_of_service_checkbox);
        koreaResearchCheckbox = (CheckBox) view.findViewById(R.id.korea_research_policy_checkbox);

        TextView tos = (TextView) view.findViewById(R.id.korea_terms_of_service);
        TextView privacyPolicy = (TextView) view.findViewById(R.id.korea_research_policy);

        if (tos != null) {
            tos.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if (privacyPolicy != null) {
            privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The dialog is dismissed before refetching because the new request opens its own loading
        // dialog.
        dialogInterface.dismiss();
        switch (i) {
            case DialogInterface.BUTTON_POSITIVE:
                getSignupConfigurationForUser();
                break;
            default:
                break;
        }
    }

    private boolean validateAndSignUp() {
        boolean signUpStarted = false;

        // Blocks sign-up only when both checkboxes exist and at least one is unchecked.
        if (koreaTermsCheckbox != null && koreaResearchCheckbox != null && !(koreaTermsCheckbox.isChecked() && koreaResearchCheckbox.isChecked())) {
            showTOSDialog();
        } else {

            // Saves the merged profile and reads it straight back, so signUp receives the profile
            // as stored.
            SignUpFlowActivity.updateGroupProfileData(context);

            NoomGroupsLocalSettings groupsLocalSettings = new NoomGroupsLocalSettings(context);
            GroupProfileData initialUserData = groupsLocalSettings.getGroupProfileData();

            // Short-circuit order: while a sign-up is in progress, validate is not called at all,
            // so repeated taps neither set field errors nor send a second request.
            if (!signUpController.isSignupInProgress() && usernamePasswordController.validate()) {
                signUpController.signUp(usernamePasswordController.getUsername(),
                        usernamePasswordController.getPassword(),
                        initialUserData);
                if (AppConfiguration.get().allowServerCurriculumAssignment()) {
                    new CurriculumDataRefresher(context).refreshCurriculumAssignmentDataWithTimeout(true);
                }
                signUpStarted = true;
            }
        }
        return signUpStarted;
    }

    /**
     * Starts the same validate-and-sign-up path as the keyboard action, but returns false whatever
     * that path reports.
     */
    @Override
    public boolean onPageForward() {
        validateAndSignUp();
        return false;
    }

    @Override
    public boolean onPageBackward() {
        return true;
    }
}
