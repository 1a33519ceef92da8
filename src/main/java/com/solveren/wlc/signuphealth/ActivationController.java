/*
 * Runs the activation-code steps of sign-up: checking whether a code is available, claiming it
 * through the authentication helper, claiming and enrolling in one program API call, and claiming
 * it with a raw POST to the data server. Each of these shows the progress dialog held in
 * loadingDialog before its network call, except autoClaimActivationCode, which shows none. Each
 * one that shows the dialog hides it again from its callbacks. Failures become error dialogs whose
 * text comes from one of two status-to-message mappings. After a claim,
 * onActivationCodeClaimSuccessful starts a permissions refresh if a refresher is configured, then
 * refreshes the program configuration if the app allows it. Enrollment success is handed to the
 * post-enrollment controller before the caller hears back.
 */
package com.solveren.wlc.signuphealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;

import com.solveren.android.accounts.AccessToken;
import com.solveren.android.accounts.Account;
import com.solveren.android.common.CallbackAdapter;
import com.solveren.coachbase.AuthenticationClientInformationHelper;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.coachbase.signup.AuthenticationHelper;
import com.solveren.coachbase.signup.AuthenticationResponseError;
import com.solveren.coachbase.signup.AuthenticationResponseErrorDialog;
import com.solveren.common.android.AppConfiguration;
import com.solveren.common.android.CantRefreshProductPermission;
import com.solveren.common.android.ProductPermissionsDataRefresher;
import com.solveren.common.utils.JsonUtils;
import com.solveren.shared.health.ClaimResponse;
import com.solveren.shared.health.ClaimResultStatus;
import com.solveren.shared.program.ActivationCodeValidationResponse;
import com.solveren.shared.security.AuthenticationRequest;
import com.solveren.shared.security.AuthenticationRequestError;
import com.solveren.shared.security.AuthenticationRequestHelper;
import com.solveren.shared.security.AuthenticationRequestHelper.ClientInformation;
import com.solveren.wlc.program.data.ProgramConfigurationDataRefresher;
import com.solveren.wlc.program.data.ProgramConfigurationDataRefresher.RefreshProgramConfigurationCallback;
import com.solveren.wlc.program.data.net.ActivationCodeStatusApi;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.simpledialog.ProgressDialog;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.resources.R;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.RetrofitError.Kind;
import retrofit.client.Response;

public class ActivationController {

    /**
     * Receives the validation result only when the code is reported available. A null or
     * unavailable result and a transport failure are handled inside validateActivationCode with an
     * error dialog, and this callback is not invoked for them.
     */
    public interface ValidateActivationCodeCallback {
        void onSuccess(@Nonnull ActivationCodeValidationResponse activationCodeValidationResponse);
    }

    /**
     * onError gets null when the server answered with a non-success status or post-enrollment work
     * failed, and gets the transport error when the request itself failed.
     */
    public interface ClaimActivationCodeCallback {
        void onSuccess();
        void onError(@Nullable RetrofitError retrofitError);
    }

    private Context context;
    private PostEnrollmentController postEnrollmentController;

    /**
     * Set when a claim starts and cleared only in the claim's failure callback. While it is true,
     * further calls to claimActivationCode on this instance return at once without sending
     * anything.
     */
    private boolean isClaiming = false;

    /**
     * Holds only the most recently shown progress dialog, because each showLoadingDialog call
     * replaces it.
     */
    private ProgressDialog loadingDialog;

    public ActivationController(Context context) {
        this.context = context;
        this.postEnrollmentController = new PostEnrollmentController(context);
    }

    /**
     * When configuration refresh is disabled, the callback runs synchronously with hadUpdate
     * false, so the caller's continuation still runs without a network round trip.
     */
    public void maybeRefreshProgramConfiguration(final RefreshProgramConfigurationCallback callback) {
        if (AppConfiguration.get().allowProgramConfigurationRefresh()) {
            new ProgramConfigurationDataRefresher(context).refreshProgramConfiguration(callback);
        } else {
            callback.refreshed(false /* hadUpdate */);
        }
    }

    public void onActivationCodeClaimSuccessful(final RefreshProgramConfigurationCallback callback) {
        // The permission refresh result is not checked. The configuration step below runs whether
        // or not a refresher exists.
        ProductPermissionsDataRefresher dataRefresher = AppConfiguration.get().getProductPermissionsDataRefresher(context);
        if (dataRefresher != null) {
            dataRefresher.refreshProductPermissionData();
        }

        maybeRefreshProgramConfiguration(callback);
    }

    /**
     * Claims a code with no dialogs at all. Success continues into the permission and
     * configuration refresh, with onSuccess as its final callback. Any failure runs onFailure
     * without looking at the error.
     */
    public void autoClaimActivationCode(String activationCode, RefreshProgramConfigurationCallback onSuccess, Runnable onFailure) {
        ClientInformation clientInformation = AuthenticationClientInformationHelper.getClientInformation(context);
        AuthenticationRequest request = AuthenticationRequestHelper.createActivationCodeSignUpRequest(activationCode, clientInformation);

        AuthenticationHelper.processAuthenticationRequest(true, context, request, new AuthenticationHelper.AuthenticationCallback() {
            @Override
            public void success(Context context, Account account, AccessToken accessToken) {
                onActivationCodeClaimSuccessful(onSuccess);
            }

            @Override
            public void failure(Context context, AuthenticationRequest request, AuthenticationResponseError error) {
              onFailure.run();
            }
        });
    }

    /**
     * Shows the progress dialog, then asks the status API whether the code is usable together with
     * the stored access code. Only an available result reaches the callback. Every other outcome
     * hides the dialog and shows an error message instead.
     */
    public void validateActivationCode(@Nonnull String activationCode, @Nullable final ValidateActivationCodeCallback callback) {
        showLoadingDialog();
        ActivationCodeStatusApi activationCodeStatusApi = CoachBaseApi.activationCodeStatusApi();
        AccessCodeSettings accessCodeSettings = new AccessCodeSettings(context);
        String accessCode = accessCodeSettings.getAccessCode();
        activationCodeStatusApi.validateActivationCode(activationCode, accessCode, new Callback<ActivationCodeValidationResponse>() {
            @Override
            public void success(ActivationCodeValidationResponse result, Response response) {
                hideLoadingDialog();

                if (result != null && result.isAvailable()) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                } else {
                    // Falls back to the generic message when the response is null or carries no
                    // error. For example, a result with isAvailable false and no request error
                    // shows the unknown-error text.
                    AuthenticationRequestError errorCode = AuthenticationRequestError.UNKNOWN_ERROR;
                    if (result != null && result.getRequestError() != null) {
                        errorCode = result.getRequestError();
                    }

                    // The mapping accepts only four error values. Any other error returned by the
                    // server makes getErrorDialogText throw IllegalStateException here.
                    SimpleDialog dialog = AuthenticationResponseErrorDialog.baseErrorDialog(context).withText(getErrorDialogText(errorCode));
                    dialog.show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoadingDialog();

                SimpleDialog dialog = AuthenticationResponseErrorDialog.baseErrorDialog(context).withText(getErrorDialogText(AuthenticationRequestError.UNKNOWN_ERROR));
                dialog.show();

            }
        });
    }

    /**
     * Signs up with the code through the authentication helper. Success hides the dialog and calls
     * callback.onSuccess. Failure resets isClaiming, so the user can retry, and shows an error
     * dialog. callback.onError is never called from here.
     */
    public void claimActivationCode(@Nonnull String activationCode, @Nullable final ClaimActivationCodeCallback callback) {
        if (isClaiming) {
            return;
        }

        isClaiming = true;
        ClientInformation clientInformation = AuthenticationClientInformationHelper.getClientInformation(context);
        AuthenticationRequest request = AuthenticationRequestHelper.createActivationCodeSignUpRequest(activationCode, clientInformation);

        showLoadingDialog();
        AuthenticationHelper.processAuthenticationRequest(true, context, request, new AuthenticationHelper.AuthenticationCallback() {
            @Override
            public void success(Context context, Account account, AccessToken accessToken) {
                hideLoadingDialog();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void failure(Context context, AuthenticationRequest request, AuthenticationResponseError error) {
                hideLoadingDialog();
                isClaiming = false;

                SimpleDialog dialog;
                // The four activation-specific codes get this class's short messages. Every other
                // code goes to the helper's own dialog builder, which receives the request and the
                // full error.
                switch (error.errorCode) {
                    case ERROR_ACTIVATION_CODE_CLAIMED:
                    case ERROR_ACTIVATION_CODE_DOESNT_EXIST:
                    case ERROR_WRONG_APPLICATION:
                    case UNKNOWN_ERROR:
                        dialog = AuthenticationResponseErrorDialog.baseErrorDialog(context).withText(getErrorDialogText(error.errorCode));
                        break;
                    default:
                        dialog = AuthenticationResponseErrorDialog.createDialogForErrorCode(context, request, error);
                }

                dialog.show();
            }
        });
    }

    /**
     * Claims the code, waits for the follow-up refresh, then starts activityToStartOnSuccess and
     * finishes the calling fragment context. Error dialogs are shown by the claim itself, so this
     * callback has nothing to do on error.
     */
    public void claimActivationCode(final String activationCode,
                                    final Class<? extends Activity> activityToStartOnSuccess,
                                    final FragmentContext callingFragmentContext) {
        ClaimActivationCodeCallback callback = new ClaimActivationCodeCallback() {
            @Override
            public void onSuccess() {
                onActivationCodeClaimSuccessful(new RefreshProgramConfigurationCallback() {
                    @Override
                    public void refreshed(boolean hadUpdate) {
                        // Runs from the configuration refresh callback, so the next activity
                        // starts only after that step has reported back, whether or not it had an
                        // update.
                        Intent intent = new Intent(context, activityToStartOnSuccess);
                        context.startActivity(intent);

                        callingFragmentContext.finish();
                    }
                });
            }

            @Override
            public void onError(RetrofitError retrofitError) {
                // Nothing to do
            }
        };

        claimActivationCode(activationCode, callback);
    }

    /**
     * Claims the code and enrolls in one program API call, using the stored access code. A
     * non-success status shows the mapped message and reports onError(null). SUCCESS moves on to
     * post-enrollment work. A transport failure goes to onClaimError.
     */
    public void enrollWithActivationCode(@Nonnull String activationCode, @Nullable final ClaimActivationCodeCallback callback) {
        showLoadingDialog();
        AccessCodeSettings accessCodeSettings = new AccessCodeSettings(context);
        String accessCode = accessCodeSettings.getAccessCode();
        CoachBaseApi.program().claimAndEnrollWithActivationCode(accessCode, activationCode, new Callback<ClaimResponse>() {
            @Override
            public void success(ClaimResponse claimResponse, Response response) {
                ClaimResultStatus status = claimResponse.getStatus();
                if (status != ClaimResultStatus.SUCCESS) {
                    // showErrorDialog hides the loading dialog first, so this path does not need
                    // its own hide call.
                    showErrorDialog(status);
                    if (callback != null) {
                        callback.onError(null);
                    }
                } else {
                    onClaimSuccess(callback);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                onClaimError(error, callback);
            }
        });
    }

    /**
     * Claims the code with a direct POST and, on success, sends the user to the app's launch
     * activity. All results are handled here with dialogs or navigation; nothing is reported back
     * to a caller.
     */
    public void updateActivationCode(String activationCode) {
        String dataServer = ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value();
        AccessCodeSettings accessCodeSettings = new AccessCodeSettings(context);
        String accessCode = accessCodeSettings.getAccessCode();


        // Example: data server S, access code A1 and activation code XYZ give
        // S/health/users/A1/claim?code=XYZ. Both codes are concatenated exactly as given.
        final String endpoint = dataServer + "/health/users/" + accessCode + "/claim" + "?code=" + activationCode;

        showLoadingDialog();
        CoachBaseApi.secure().asyncPost(endpoint, new CallbackAdapter() {
            @Override
            protected void onSuccess(String responseJson) {
                // After a SUCCESS status, permissions are refreshed synchronously inside this
                // callback when a refresher is configured. A true result, or no refresher, leads
                // on to the configuration refresh and the launch activity; a false result shows
                // the generic error.
                ClaimResponse response = JsonUtils.fromJson(responseJson, ClaimResponse.class);
                ClaimResultStatus status = response.getStatus();
                if (status != ClaimResultStatus.SUCCESS) {
                    showErrorDialog(status);
                } else {
                    ProductPermissionsDataRefresher dataRefresher = AppConfiguration.get().getProductPermissionsDataRefresher(context);
                    try {
                        // A missing refresher counts as success. Because of the short-circuit,
                        // refreshProductPermissionDataSynchronously is called only when a
                        // refresher is configured.
                        boolean result = dataRefresher == null || dataRefresher.refreshProductPermissionDataSynchronously();
                        if (result) {
                            maybeRefreshProgramConfiguration(new RefreshProgramConfigurationCallback() {
                                @Override
                                public void refreshed(boolean hadUpdate) {
                                    // The progress dialog stays up through the permission and
                                    // configuration refreshes and is hidden only here, just before
                                    // the launch activity starts.
                                    hideLoadingDialog();
                                    Intent launchIntent = new Intent(context, AppConfiguration.get().getLaunchActivity());
                                    context.startActivity(launchIntent);
                                }
                            });
                        } else {
                            showErrorDialog(ClaimResultStatus.ERROR_UNKNOWN);
                        }
                    } catch (CantRefreshProductPermission ex) {
                        // Sends the refresher's exception to this adapter's own failure handler,
                        // so it shows the same generic error as a failed POST.
                        onFailure(Kind.UNEXPECTED, ex);
                    }
                }
            }

            @Override
            protected void onFailure(Kind failureType, Throwable t) {
                // showErrorDialog also dismisses the progress dialog shown before the POST.
                showErrorDialog(ClaimResultStatus.ERROR_UNKNOWN);
            }
        });

    }

    /**
     * Builds a new dialog on every call and overwrites the field. A dialog shown earlier and still
     * open is no longer referenced by it.
     */
    private void showLoadingDialog() {
        loadingDialog = ProgressDialog.createProgressDialog(context)
                .withTitle(R.string.activation_code_submitting_headline)
                .withText(R.string.activation_code_submitting_text);

        loadingDialog.show();
    }

    /**
     * Does nothing if no dialog was created or it is no longer showing. Any exception from dismiss
     * is swallowed so the callback that called this can go on to show errors or report results.
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Throwable ignored) {
            }
        }
    }

    private void showErrorDialog(ClaimResultStatus errorCode) {
        hideLoadingDialog();
        AuthenticationResponseErrorDialog.baseErrorDialog(context)
                .withText(getErrorDialogText(errorCode))
                .show();
    }

    /**
     * Maps a claim status to its message resource. Only the four listed statuses are accepted; any
     * other value, including SUCCESS, throws IllegalStateException.
     */
    private Spannable getErrorDialogText(ClaimResultStatus errorCode) {
        int textResId;
        switch (errorCode) {
            case ERROR_ACTIVATION_CODE_CLAIMED:
                textResId = R.string.activation_error_code_claimed;
                break;
            case ERROR_ACTIVATION_CODE_DOESNT_EXIST:
                textResId = R.string.activation_error_code_not_available;
                break;
            case ERROR_WRONG_APPLICATION:
                textResId = R.string.activation_error_wrong_application;
                break;
            case ERROR_UNKNOWN:
                textResId = R.string.activation_error_unknown;
                break;
            default:
                throw new IllegalStateException("Unexpected error code, should have been handled by coach base");
        }

        return LoginSignUpUtils.getErrorDialogText(context, textResId);
    }

    /**
     * The same mapping for authentication errors. Values outside the four listed throw, which is
     * why claimActivationCode passes only these four and sends the rest to the helper's dialog
     * builder.
     */
    private Spannable getErrorDialogText(AuthenticationRequestError error) {
        int textResId;
        switch (error) {
            case ERROR_ACTIVATION_CODE_CLAIMED:
                textResId = R.string.activation_error_code_claimed;
                break;
            case ERROR_ACTIVATION_CODE_DOESNT_EXIST:
                textResId = R.string.activation_error_code_not_available;
                break;
            case ERROR_WRONG_APPLICATION:
                textResId = R.string.activation_error_wrong_application;
                break;
            case UNKNOWN_ERROR:
                textResId = R.string.activation_error_unknown;
                break;
            default:
                throw new IllegalStateException("Unexpected error code, should have been handled by coach base: " + error);
        }

        return LoginSignUpUtils.getErrorDialogText(context, textResId);
    }

    /**
     * Hands control to the post-enrollment controller and gives it a hook that hides this
     * controller's progress dialog. Its completion or failure is then reported to callback, if one
     * was given.
     */
    private void onClaimSuccess(@Nullable final ClaimActivationCodeCallback callback) {
        postEnrollmentController.execute(new PostEnrollmentController.Listener() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onError(null);
                }
            }

            @Override
            public void hideLoadingDialog() {
                ActivationController.this.hideLoadingDialog();
            }
        });
    }

    /**
     * With a callback, the caller gets the transport error and handles it, and no dialog is shown
     * here. Without a callback, the generic error dialog is shown.
     */
    private void onClaimError(RetrofitError error, @Nullable ClaimActivationCodeCallback callback) {
        hideLoadingDialog();
        if (callback != null) {
            callback.onError(error);
        } else {
            showErrorDialog(ClaimResultStatus.ERROR_UNKNOWN);
        }
    }

}
