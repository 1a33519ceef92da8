/*
 * Builds the error dialogs shown after a failed sign-up or login. createDialogForErrorCode picks a
 * builder from the parsed error code and the request's credential type. Each builder starts from
 * baseErrorDialog and adds text. Some also add three stacked buttons whose click handler dismisses
 * the dialog and may then open a login screen, the main app or the help page. The
 * incorrect-password case adds an HTML link to the server's password reset page, built from the
 * account email.
 */
package com.solveren.coachbase.signup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.solveren.common.android.AppConfiguration;
import com.solveren.common.utils.Flag;
import com.solveren.shared.security.AuthenticationCredentialsType;
import com.solveren.shared.security.AuthenticationRequest;
import com.solveren.wlc.signup.EmailLogInActivity;
import com.solveren.wlc.signup.LogInActivity;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.LocaleUtils;
import com.lorbebex.common.android.utils.ServerFlags;
import com.lorbebex.noom.NoomLauncher;
import com.lorbebex.resources.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AuthenticationResponseErrorDialog {
	/**
	 * Built once, when the class loads, from the server URL flag's value at that moment plus the
	 * reset path.
	 */
	public static Flag<String> RESET_ACCOUNT_PASSWORD_URL = Flag.setValue(ServerFlags.NOOM_TOMCAT_DATA_SERVER_URL.value() + "/NoomServer/resetPassword");

	/**
	 * The shared starting point: error headline, auto-linking off, clickable links in the text,
	 * and an OK positive button. The three-button builders set their own positive button after
	 * this.
	 */
	public static SimpleDialog baseErrorDialog(Context context) {
		return SimpleDialog.createSimpleDialog(context)
				.withTitle(R.string.account_error_headline)
				.disableAutoLink()
				.makeLinksInDialogTextClickable()
				.withPositiveButton(R.string.ok);
	}

	public static SimpleDialog incorrectPassword(Context context, String email) {
		SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
		// The message is the incorrect-password text, a blank line, and then the footer resource
		// with this email's reset URL filled in.
		messageBuilder.append(context.getText(R.string.account_incorrect_password)).append("\n\n")
				.append(passwordResetUrl(context, R.string.account_error_footer_incorrect_password, email));
		return baseErrorDialog(context).withText(messageBuilder);
	}

	public static SimpleDialog noAccountFound(final Context context, AuthenticationCredentialsType type) {
		int id = 0;
		// Only these three credential types have a text. Any other type throws
		// IllegalArgumentException, and a null type throws NullPointerException from the switch.
		switch (type) {
		case EMAIL_AND_PASSWORD:
			id = R.string.account_no_account_for_info_email;
			break;
		case FACEBOOK:
			id = R.string.account_no_account_for_info_facebook;
			break;
		case GOOGLE_PLUS:
			id = R.string.account_no_account_for_info_google_plus;
			break;
		default:
			throw new IllegalArgumentException("Cannot show no account dialog for type: " + type);
		}		
		return baseErrorDialog(context)
				.withText(id)
				.withVerticalButtons()
				.withPositiveButton(R.string.account_no_account_for_info_error_button1)
				.withNeutralButton(R.string.account_no_account_for_info_error_button2)
				.withNegativeButton(R.string.account_no_account_for_info_error_button3)
				.withOnClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The first button only closes the dialog. The second starts the main
						// app's launch intent, and the third opens the configured help URL through
						// ACTION_VIEW.
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							break;
						case DialogInterface.BUTTON_NEUTRAL:
							context.startActivity(NoomLauncher.getIntentToLaunchNoom(context));
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							String helpUrl = AppConfiguration.get().getURLForHelp(context);
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
							context.startActivity(intent);
							break;
						}	
					}
				});
	}

	public static SimpleDialog noAccountEmailProvided(Context context) {
		return baseErrorDialog(context).withText(R.string.account_unknown_error);
	}

	public static SimpleDialog accountEmailExists(final Context context, final AuthenticationCredentialsType type) {
		return baseErrorDialog(context)
				.withText(R.string.account_already_exists)
				.withVerticalButtons()
				.withPositiveButton(R.string.account_already_exists_error_button1)
				.withNeutralButton(R.string.account_already_exists_error_button2)	
				.withNegativeButton(R.string.account_already_exists_error_button3)
				.withOnClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// Email-and-password users go to the email login screen, and every
							// other credential type goes to the general login screen. The neutral
							// button only closes the dialog.
							if (type.equals(AuthenticationCredentialsType.EMAIL_AND_PASSWORD)) {
								context.startActivity(new Intent(context, EmailLogInActivity.class));
							} else {
								context.startActivity(new Intent(context, LogInActivity.class));
							}	
							break;
						case DialogInterface.BUTTON_NEUTRAL:
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							String helpUrl = AppConfiguration.get().getURLForHelp(context);
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
							context.startActivity(intent);
							break;
						}	
					}
				});
	}

	public static SimpleDialog createDialogForErrorCode(final Context context, AuthenticationRequest request, AuthenticationResponseError responseError) {
		final SimpleDialog dialog;
		// PRINCIPAL_EXISTS and ACCOUNT_EMAIL_EXISTS share the already-exists dialog, and codes
		// without a case get the generic text.
		switch (responseError.errorCode) {
		case PRINCIPAL_EXISTS:
			dialog = accountEmailExists(context,request.type);
			break;
		case ACCOUNT_EMAIL_EXISTS:
			dialog = accountEmailExists(context, request.type);
			break;
		case WRONG_ACCOUNT_TYPE:
			dialog = baseErrorDialog(context).withText(R.string.account_wrong_account_type);
			break;
		case INCORRECT_PASSWORD:
			// For an email request the principal is the email address, so it goes into the reset
			// link; other credential types get the generic text.
			if (request.type == AuthenticationCredentialsType.EMAIL_AND_PASSWORD) {
				dialog = incorrectPassword(context, request.principal);
			} else {
				dialog = baseErrorDialog(context).withText(R.string.account_unknown_error);
			}
			break;
		case NO_ACCOUNT_FOR_INFO:
			dialog = noAccountFound(context, request.type);
			break;
		default:
			dialog = baseErrorDialog(context).withText(R.string.account_unknown_error);
			break;
		}
		return dialog;
	}

	/**
	 * Returns the reset URL with showReturnPage=true, the current language and the email as query
	 * parameters.
	 */
	@Deprecated
	public static String getPasswordResetUrlString(String accountEmail) {
		// Encode the email so characters like '+' or '&' survive as a query parameter.
		String encodedEmail = accountEmail;
		if (accountEmail != null) {
			try {
				encodedEmail = URLEncoder.encode(accountEmail, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Java always supports UTF-8, so this fallback only keeps the raw email.
				encodedEmail = accountEmail;
			}
		}
		return RESET_ACCOUNT_PASSWORD_URL.value() + "?showReturnPage=true&language=" + LocaleUtils.getCurrentLanguage() + "&email=" + encodedEmail;
	}

	public static Spanned passwordResetUrl(Context context, int resId, String accountEmail) {
		// The string resource must take the URL as its format argument. Html.fromHtml then turns
		// its markup, such as a link, into styled spans.
		return Html.fromHtml(context.getString(resId, getPasswordResetUrlString(accountEmail)));
	}
}
