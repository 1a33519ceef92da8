/*
 * One page of a multi-page flow that takes an activation code from a text field. On the positive
 * button it either validates the code (before sign-up) or enrolls with it (after sign-up) through
 * an ActivationController, and it moves to the next page on success. The mode comes from a boolean
 * argument set by newInstance. The negative button opens a help view, and empty or whitespace-only
 * input does nothing.
 */
package com.lorbebex.noom.preferences;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solveren.common.utils.StringUtils;
import com.solveren.shared.program.ActivationCodeValidationResponse;
import com.solveren.wlc.curriculum.CurriculumSettings;
import com.solveren.wlc.signup.UpidHelpView;
import com.solveren.wlc.signuphealth.ActivationController;
import com.solveren.wlc.ui.base.MultiPageActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.ui.StackedButton;
import com.lorbebex.resources.R;

import retrofit.RetrofitError;

public class UpidActivationFragment extends MultiPageActivity.MultiPageHostedFragment {

    private static final String KEY_IS_POST_SIGN_UP = "IS_POST_SIGN_UP";
    private ActivationController activationController;
    private Context context;
    private EditText inputField;
    private View spacer;
    private StackedButton stackedButton;
    private boolean isPostSignUp;

    /**
     * newInstance is the only place the arguments are set. onViewCreated reads them back without a
     * check, so an instance built with the plain constructor has no arguments there.
     */
    public static UpidActivationFragment newInstance(boolean isPostSignUp) {
        UpidActivationFragment fragment = new UpidActivationFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(KEY_IS_POST_SIGN_UP, isPostSignUp);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upid_activation_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This wrapper is used by the callbacks and the help view; the controller gets its own
        // FragmentContext instance.
        context = new FragmentContext(this);
        isPostSignUp = getArguments().getBoolean(KEY_IS_POST_SIGN_UP);

        activationController = new ActivationController(new FragmentContext(this));
        inputField = (EditText) view.findViewById(R.id.upid_activation_input);
        spacer = view.findViewById(R.id.upid_activation_spacer);
        stackedButton = (StackedButton) view.findViewById(R.id.upid_activation_stacked_button);

        stackedButton.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input is trimmed, so a field holding only spaces counts as empty and the
                // click is ignored.
                String activationCode = inputField.getText().toString().trim();
                if (!StringUtils.isEmpty(activationCode)) {
                    if (isPostSignUp) {
                        enrollWithActivationCode(activationCode);
                    } else {
                        validateActivationCode(activationCode);
                    }
                }
            }
        }).and().getNegativeButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UpidHelpView.show(context);
            }
        });
    }

    /**
     * Pre-sign-up path. Only onSuccess is overridden: it stores the activation code from the
     * server response rather than the raw input, flags a fresh program sign-up, and moves on.
     */
    private void validateActivationCode(String activationCode) {
        ActivationController.ValidateActivationCodeCallback callback = new ActivationController.ValidateActivationCodeCallback() {
            @Override
            public void onSuccess(ActivationCodeValidationResponse response) {
                CurriculumSettings curriculumSettings = new CurriculumSettings(context);
                curriculumSettings.setInputActivationCode(response.getActivationCode());
                new NoomTrainerSettings(context).setJustSignedUpForPrograms(true);
                showNextPage();
            }
        };
        activationController.validateActivationCode(activationCode, callback);
    }

    /**
     * Post-sign-up path. A successful claim flags the program sign-up and advances. A failed claim
     * reaches the empty onError and the page does not advance.
     */
    private void enrollWithActivationCode(String activationCode) {
        ActivationController.ClaimActivationCodeCallback callback = new ActivationController.ClaimActivationCodeCallback() {
            @Override
            public void onSuccess() {
                new NoomTrainerSettings(context).setJustSignedUpForPrograms(true);
                showNextPage();
            }

            @Override
            public void onError(RetrofitError error) {
            }
        };
        activationController.enrollWithActivationCode(activationCode, callback);
    }

}
