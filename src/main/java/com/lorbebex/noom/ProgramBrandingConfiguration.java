/*
 * Extends the coach branding with a program-specific support address and shows the current
 * curriculum's name as the app status.
 */
package com.lorbebex.noom;

import android.content.Context;

import com.solveren.wlc.curriculum.CurriculumConfigurationManager;
import com.lorbebex.resources.R;

public class ProgramBrandingConfiguration extends CoachDefaultBrandingConfiguration {

    public ProgramBrandingConfiguration(Context context) {
        super(context);
    }

    @Override
    public String getSupportEmail() {
        return context.getString(R.string.support_email_program);
    }

    @Override
    public String getAppStatusString() {
        // Looked up on every call, so the status follows curriculum changes without rebuilding
        // this object.
        return CurriculumConfigurationManager.get(context).getCurriculumName();
    }

}
