/*
 * Lets the user pick between two sign-up paths, coach or health, or open a help overlay. Every
 * click comes to one onClick, which dispatches on the view id. Each time the screen resumes, the
 * stored activation code is cleared before super.onResume runs.
 */
package com.solveren.wlc.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solveren.wlc.curriculum.CurriculumSettings;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.noom.preferences.UpidSignUpActivity;
import com.lorbebex.resources.R;

public class SignUpForkActivity extends BaseFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ActivityDecorator(this).showBackButtonWithoutTitle();
		setContentView(R.layout.sign_up_fork_screen);

		findViewById(R.id.sign_up_method_coach_option).setOnClickListener(this);
		findViewById(R.id.sign_up_method_health_option).setOnClickListener(this);
		findViewById(R.id.sign_up_upid_explanation_button).setOnClickListener(this);

	}

	@Override
	protected void onResume() {
        CurriculumSettings curriculumSettings = new CurriculumSettings(getApplicationContext());
        // Cleared on every resume, so a code entered on a later screen is dropped when the user
        // comes back here.
        curriculumSettings.setInputActivationCode(null);

        super.onResume();
	}

	@Override
	public void onClick(View view) {
        int viewId = view.getId();

		// Ids other than these three are ignored.
		if (viewId == R.id.sign_up_method_coach_option) {
            startActivity(new Intent(this, ProfileActivity.class));

        } else if (viewId == R.id.sign_up_method_health_option) {
            startActivity(new Intent(this, UpidSignUpActivity.class));

        } else if (viewId == R.id.sign_up_upid_explanation_button) {
            // Shows the help content as an overlay rather than starting another activity.
            UpidHelpView.show(this);
        }
	}
}
