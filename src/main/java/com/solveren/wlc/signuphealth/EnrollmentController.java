/*
 * Enrolls in a requested curriculum through the program API, sending the stored access code and
 * the device's current language. A progress dialog is shown before the request. A non-success
 * status is logged as a non-fatal exception, shown as an error dialog and reported to the caller
 * as onError(null). A transport failure goes to the caller, or to a generic dialog when there is
 * no caller. A SUCCESS status hands over to the post-enrollment controller, which is given a hook
 * to hide the dialog and reports completion or failure.
 */
package com.solveren.wlc.signuphealth;

import android.content.Context;
import android.text.Spannable;

import com.crashlytics.android.Crashlytics;
import com.solveren.coachbase.CoachBaseApi;
import com.solveren.coachbase.signup.AuthenticationResponseErrorDialog;
import com.solveren.shared.curriculum.Curriculum;
import com.solveren.shared.health.EnrollmentRequest;
import com.solveren.shared.health.SignUpResponse;
import com.lorbebex.common.android.ui.simpledialog.ProgressDialog;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.resources.R;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EnrollmentController {

    /**
     * onError receives null when the server answered with a non-success status or post-enrollment
     * failed, and receives the transport error otherwise.
     */
    public interface Callback {
        void onSuccess();
        void onError(@Nullable RetrofitError retrofitError);
    }

    private Context context;
    private PostEnrollmentController postEnrollmentController;

    private ProgressDialog loadingDialog;

    public EnrollmentController(Context context) {
        this.context = context;
        this.postEnrollmentController = new PostEnrollmentController(context);
    }

    public void enrollInCurriculum(@Nonnull Curriculum requestedCurriculum, @Nullable final Callback callback) {
        showLoadingDialog();
        String accessCode = new AccessCodeSettings(context).getAccessCode();
        String deviceLanguage = LocaleUtils.getCurrentLanguage();
        // The access code is read once and used both inside the request body and as the API call's
        // own argument.
        EnrollmentRequest enrollmentRequest = new EnrollmentRequest(accessCode, requestedCurriculum, deviceLanguage, null);

        CoachBaseApi.program().enrollInCurriculum(accessCode, enrollmentRequest.toJson(), new retrofit.Callback<SignUpResponse>() {
            @Override
            public void success(SignUpResponse signUpResponse, Response response) {
                final SignUpResponse.Status status = signUpResponse.status;
                if (status != SignUpResponse.Status.SUCCESS) {
                    // Example log message: "SignupResponse.status: ERROR_NO_ACCESS_CODE
                    // response.status: 200", which pairs the status in the body with the HTTP
                    // status.
                    String signUpStatus = "SignupResponse.status: " + signUpResponse.status.name() + " response.status: " + response.getStatus();
                    RuntimeException exception = new RuntimeException(signUpStatus);
                    Crashlytics.logException(exception);

                    showErrorDialog(status);
                    // showErrorDialog has already dismissed the progress dialog, so this call
                    // finds nothing showing and returns.
                    hideLoadingDialog();
                    if (callback != null) {
                        callback.onError(null);
                    }
                } else {
                    onEnrollSuccess(callback);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                onEnrollError(error, callback);
            }
        });
    }

    private void onEnrollSuccess(@Nullable final Callback callback) {
        // The progress dialog is not hidden before this hand-off; closing it is left to the
        // listener's hideLoadingDialog hook.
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
                EnrollmentController.this.hideLoadingDialog();
            }
        });
    }

    /**
     * With a callback, only the dialog is hidden and the caller decides what to show. Without one,
     * the generic enrollment error is displayed.
     */
    private void onEnrollError(RetrofitError error, @Nullable Callback callback) {
        hideLoadingDialog();
        if (callback != null) {
            callback.onError(error);
        } else {
            showErrorDialog(SignUpResponse.Status.ERROR_UNKNOWN);
        }
    }

    /**
     * Each call replaces the stored dialog, so hideLoadingDialog can close only the latest one.
     */
    private void showLoadingDialog() {
        loadingDialog = ProgressDialog.createProgressDialog(context)
                .withTitle(R.string.activation_code_submitting_headline)
                .withText(R.string.activation_code_submitting_text);
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Throwable ignored) {
            }
        }
    }

    private void showErrorDialog(SignUpResponse.Status status) {
        hideLoadingDialog();
        AuthenticationResponseErrorDialog.baseErrorDialog(context)
                .withText(getErrorDialogText(status))
                .show();
    }

    /**
     * Unlike the activation mappings, this one never throws. SUCCESS, ERROR_UNKNOWN and any
     * unlisted status all fall back to the generic message.
     */
    private Spannable getErrorDialogText(SignUpResponse.Status errorCode) {
        int textResId;
        switch (errorCode) {
            case ERROR_NO_ACCESS_CODE:
                textResId = R.string.enrollment_error_no_access_code;
                break;
            case ERROR_NO_SUBSCRIPTION_FOUND:
                textResId = R.string.enrollment_error_no_subscription_found;
                break;
            case SUCCESS:
            case ERROR_UNKNOWN:
            default:
                textResId = R.string.activation_error_unknown;
                break;
        }

        return LoginSignUpUtils.getErrorDialogText(context, textResId);
    }

}
