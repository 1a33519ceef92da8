/*
 * Screen where the user requests a password reset link. The email field's Done or Enter action and
 * the send button both call sendResetLink, which asks ResetPasswordController to generate the link
 * and then shows a success or a failure dialog. OK on the success dialog finishes the activity,
 * while the failure dialog offers to email support. The sendingLink flag is shared by both
 * triggers and stops repeated sends.
 */
package com.solveren.wlc.signup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solveren.wlc.program.ProgramConfigurationSettings;
import com.solveren.wlc.signuphealth.ResetPasswordController;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.EmailUtils;
import com.lorbebex.resources.R;

public class ResetPasswordActivity extends BaseFragmentActivity {

    private ResetPasswordController resetPasswordController;
    
    private SimpleDialog successDialog;
    private SimpleDialog failureDialog;
    
    /**
     * Set while a request runs and left set after a success. Only a failure clears it, so once a
     * link has been sent every later tap or Enter is ignored.
     */
    private boolean sendingLink = false;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        new ActivityDecorator(this).showBackButtonWithoutTitle();
        
        setContentView(R.layout.reset_password_layout);
        
        FragmentContext context = new FragmentContext(this);
        resetPasswordController = new ResetPasswordController(context);
        
        EditText emailField = resetPasswordController.getEmailField();
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result;
                // Covers both the soft keyboard's Done action and a hardware Enter key. The event
                // is null for plain IME actions, hence the null check. Returning true marks the
                // action as consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    sendResetLink();
                    result = true;
                } else {
                    result = false;
                }
                return result;
            }
        });
        
        View sendButton = findViewById(R.id.reset_password_send_button);
        sendButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                sendResetLink();
            }});
    }
    
    private void sendResetLink() {
        if (!sendingLink) {
            sendingLink = true;
            
            // The returned flag picks the dialog. On false the failure path also clears
            // sendingLink so the user can try again.
            boolean sentLink = resetPasswordController.generateResetLink();
            if(sentLink) {
                // A new dialog is built only when none exists or the previous one is no longer
                // showing, so repeated triggers never stack two copies.
                if(successDialog == null || !successDialog.isShowing()) {
                    successDialog = successDialog(this);
                    successDialog.show();
                }
            } else {
                if(failureDialog == null || !failureDialog.isShowing()) {
                    failureDialog = failureDialog(this);
                    failureDialog.show();
                }
                sendingLink = false;
            }
        }
    }
    
    /**
     * Only finishes this activity, so the user lands on whatever screen sits below it in the back
     * stack.
     */
    public void moveBackToLogin() {
        finish();
    }
    
    /**
     * Builds the dialog without showing it. OK dismisses the dialog and then finishes the activity
     * through moveBackToLogin.
     */
    public SimpleDialog successDialog(Context context) {
        SimpleDialog dialog = SimpleDialog.createSimpleDialog(context)
                .withTitle(R.string.reset_password_success_headline)
                .disableAutoLink()
                .withPositiveButton(R.string.ok)
                .withText(R.string.reset_password_success_text)
                .withOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                moveBackToLogin();
                                
                            default:
                                break;
                        }
                    }
                });
        return dialog;
    }
    
    /**
     * The negative button only dismisses. The positive button opens an email composer addressed to
     * the support address from ProgramConfigurationSettings, with a string resource passed as the
     * last argument.
     */
    private SimpleDialog failureDialog(final Context context) {
        SimpleDialog dialog = SimpleDialog.createSimpleDialog(context)
                                          .withTitle(R.string.reset_password_failure_headline)
                                          .disableAutoLink()
                                          .withNegativeButton(R.string.account_no_account_for_info_error_button1)
                                          .withPositiveButton(R.string.reset_password_failure_contact_support_button)
                                          .withText(R.string.reset_password_failure_unknown)
                                          .withOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        String to = new ProgramConfigurationSettings(context).getSupportEmail();
                        EmailUtils.composeEmail(context, to, null, null, context.getString(R.string.groups_feedback_email_picker_text));
                        
                    default:
                        break;
                }
            }
        });
        return dialog;
    }
}
