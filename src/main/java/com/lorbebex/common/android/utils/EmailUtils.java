package com.lorbebex.common.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import com.solveren.common.utils.StringUtils;

import java.util.regex.Pattern;

public class EmailUtils {

    public static final Pattern EMAIL_ADDRESS_PATTERN = Patterns.EMAIL_ADDRESS;

    public static boolean isValidEmailAddress(String emailAddress) {
        return emailAddress != null && EMAIL_ADDRESS_PATTERN.matcher(emailAddress.trim()).matches();
    }

    /**
     * Lets the user pick an email app, with a message to the address filled in. Subject and body
     * may be null or empty; chooserTitle heads the app picker.
     */
    public static void composeEmail(Context context, String toAddress, String subject, String body,
                                    String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", toAddress, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {toAddress});
        if (!StringUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!StringUtils.isEmpty(body)) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
