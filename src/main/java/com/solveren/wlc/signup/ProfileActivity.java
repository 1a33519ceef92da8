package com.solveren.wlc.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.foodlogging.userprofiles.UserProfileTable;
import com.solveren.common.utils.StringUtils;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.calorific.caloriebudget.UserProfile;
import com.lorbebex.calorific.caloriebudget.UserProfile.Gender;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;
import com.lorbebex.noom.setup.Constants;
import com.lorbebex.noom.setup.SetupUtils;
import com.lorbebex.noom.setup.TemporaryProfile;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.noom.trainer.goals.decorator.BaseTaskDecorator;
import com.lorbebex.resources.R;

/**
 * Signup screen for gender, name, age and height. Height is typed either as whole centimetres or
 * as feet and inches, following the unit setting stored in UserSettings.
 */
public class ProfileActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Boolean intent extra. When it is true and no stored profile exists, the fields are refilled
	 * from TemporaryProfile.
	 */
	public static String RESTORE_TEMPORARY_PROFILE_VALUES = "RESTORE_TEMPORARY_PROFILE_VALUES";
	private UserSettings settings;

	// Gender
	private View genderLayout;
	private CustomFontView maleButton;
	private CustomFontView femaleButton;
	private Gender gender;

	// Name
	private EditText nameInputField;

	// Age
	private EditText ageInputField;

	// Height
	private EditText heightInputField;
	private CustomFontView ftButton;
	private CustomFontView cmButton;

	/**
	 * Both bounds are exclusive: only heights from 101 to 249 cm pass isHeightValid.
	 */
	private final static int MINIMUM_HEIGHT = 100; // 3'3"
	private final static int MAXIMUM_HEIGHT = 250; // 8'2"

	private final static String FEET_MARK = "'";
	private final static String INCH_MARK = "\"";

	/**
	 * Stays null unless a stored profile was found. When non-null, save() writes to the database
	 * instead of to TemporaryProfile.
	 */
	private UserProfile previousProfile = null;

	// Lifecycle
	// =========
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new UserSettings(this);
		
		new ActivityDecorator(this).showBackButtonWithoutTitle();

		setContentView(R.layout.profile_screen);

		// gender
		genderLayout = findViewById(R.id.profile_gender_layout);

		maleButton = (CustomFontView) findViewById(R.id.profile_male_button);
		maleButton.setOnClickListener(this);

		femaleButton = (CustomFontView) findViewById(R.id.profile_female_button);
		femaleButton.setOnClickListener(this);

		// name
		nameInputField = (EditText) findViewById(R.id.profile_name);

		// age
		ageInputField = (EditText) findViewById(R.id.profile_age);
		// Three digits are enough for any age and keep parseInt within int range.
		ageInputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });

		// height
		heightInputField = (EditText) findViewById(R.id.profile_height);
		heightInputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Reformatting only applies in feet/inches mode. The watcher skips an empty text
				// with nothing added, which is the callback fired by updateHeightInput's own
				// setText("").
				if (settings.isDisplayingImperialUnits() && !(StringUtils.isEmpty(s) && count < 1)) {
					updateHeightInput(s, count);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// ft button
		ftButton = (CustomFontView) findViewById(R.id.height_ft_in);
		ftButton.setOnClickListener(this);

		// cm button
		cmButton = (CustomFontView) findViewById(R.id.height_cm);
		cmButton.setOnClickListener(this);

		// Routing through onClick highlights the unit button, sets the field's length limit and
		// reformats the field. At this point the field is empty, so it stays empty.
		if (settings.isDisplayingImperialUnits()) {
			this.onClick(ftButton);
		} else {
			this.onClick(cmButton);
		}

		// Handle validations and save profile and move to the next signup screen
		TextView.OnEditorActionListener doneListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done and hardware Enter both attempt the save. The call returns false when
				// validation fails, so the key event is left unconsumed.
				return (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) ? saveAndContinueIfValid()
						: false;
			}
		};

		heightInputField.setOnEditorActionListener(doneListener);

		boolean restoreTemporaryProfile = getIntent().getBooleanExtra(RESTORE_TEMPORARY_PROFILE_VALUES, false);

		maybeRestorePreviousValues(restoreTemporaryProfile);
	}

	// Buttons
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.next_button, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return item.getItemId() == R.id.action_next ? saveAndContinueIfValid() : super.onOptionsItemSelected(item);
	}

	// Actions
	// =======

	/** Answer a flag indicating whether or not the profile was valid and has been saved */
	private boolean saveAndContinueIfValid() {
		// Returns true only when the input was valid and saved. This tells menu and editor
		// callbacks whether the event was handled.
		boolean canFinishActivity = true;
		if (validate()) {
			save();

			// If the user came here from a task, complete it and return to the task list
			boolean wasTask = BaseTaskDecorator.completeTaskFromIntent(getIntent(), this);
			if (wasTask) {
				NoomTrainerSettings settings = new NoomTrainerSettings(this);
				settings.setTasksUiNeedsRefresh(true);

				finish();
			} else {
				startActivity(new Intent(this, SignUpActivity.class));
			}
		} else {
			canFinishActivity = false;
		}
		return canFinishActivity;
	}

	private void maybeRestorePreviousValues(boolean restoreTemporaryProfile) {
        CalorificDatabase calorificDatabase = CalorificDatabase.getInstance(this);
                Setting previousNickname = new SettingsTable(calorificDatabase).getSetting(Setting.SettingName.NICKNAME);
		if (previousNickname != null) {
			nameInputField.setText(previousNickname.value);
		}

		// if a profile exists already get the info for gender,
		// height, age and restore it to the appropriate
		// buttons/textFields
        UserProfileTable userProfileTable = new UserProfileTable(this);
		// A stored profile takes precedence over the temporary profile.
		previousProfile = userProfileTable.getLatestProfile();
		if (previousProfile != null) {
			setGender(previousProfile.getGender());
			// Stored height is truncated to whole centimetres before being shown.
			setHeight((int) previousProfile.getHeightInCm());
			ageInputField.setText(String.valueOf(previousProfile.getAgeInYears()));
		} else if (restoreTemporaryProfile) {
			// Restore the info for gender, height and age from the temporary profile.
			if (TemporaryProfile.getInstance().gender != null) {
				setGender(TemporaryProfile.getInstance().gender);
			}
			// Zero means the value was never filled in, so nothing is restored for it.
			if (TemporaryProfile.getInstance().heightCm != 0) {
				setHeight((int) TemporaryProfile.getInstance().heightCm);
			}
			if (TemporaryProfile.getInstance().age != 0) {
				ageInputField.setText(String.valueOf(TemporaryProfile.getInstance().age));
			}
		}
	}

	private void save() {
        // Relies on validate() having passed. Otherwise parseInt can throw on an empty field.
        int ageInYears = Integer.parseInt(ageInputField.getText().toString());
        // Validation already confirmed the height parses, so the 0 fallback does not apply here.
        float heightCm = getHeightInCm(false);

		String nickname = nameInputField.getText().toString().trim();

		Setting nicknameSetting = new Setting(Setting.SettingName.NICKNAME, nickname);

        CalorificDatabase calorificDatabase = CalorificDatabase.getInstance(this);

        // first save the nickname
        new SettingsTable(calorificDatabase).saveSetting(nicknameSetting);

		// now we either re-save the existing profile with updated values,
		// or save the user's info in the temporary profile
		if (previousProfile != null) {
			// create copy with updated values!
            UserProfile newProfile = new UserProfile(previousProfile);
			newProfile.setGender(gender);
			newProfile.setAgeInYears(ageInYears);
			newProfile.setHeightInCm(heightCm);
            UserProfileTable profileTable = new UserProfileTable(this);
			profileTable.saveProfileToDatabase(newProfile);
		} else {
			// tell the temporary profile about its new values and save it for
			// retrieval throughout the signup process.
			TemporaryProfile.getInstance().gender = gender;
			TemporaryProfile.getInstance().age = ageInYears;
			TemporaryProfile.getInstance().heightCm = heightCm;
			SetupUtils.saveTemporaryProfile(this, TemporaryProfile.getInstance());
		}
        NoomTrainerSettings settings = new NoomTrainerSettings(this);
		// Marks profile setup as done the first time a profile is saved.
		if (!settings.getHasCompletedSetupProfile()) {
			settings.setHasCompletedSetupProfile();
		}
	}

	private boolean validate() {
		// Resets earlier highlights first so that fields now corrected lose their error state.
		clearErrors();
		// Every field is checked without stopping early, so all invalid fields are highlighted at
		// once.
		boolean isValid = true;

		// gender
		if (gender == null) {
			showError(genderLayout);
			// White text stays readable on the highlighted background.
			maleButton.setTextColorId(R.color.white);
			femaleButton.setTextColorId(R.color.white);
			isValid = false;
		}

		// name
		if (!hasValue(nameInputField)) {
			isValid = false;
			showError(nameInputField);
		}

		// age
		if (!hasValue(ageInputField)) {
			isValid = false;
			showError(ageInputField);
		} else if (Integer.parseInt(ageInputField.getText().toString()) < Constants.getMinAge()) {
			ageInputField.setError(this.getString(R.string.age_minimum_requirement, Constants.getMinAge()));
			isValid = false;
			showError(ageInputField);
		}

		// height
		if (!isHeightValid()) {
			isValid = false;
			showError(heightInputField);
		}

		return isValid;
	}

	private boolean hasValue(EditText editText) {
		return !StringUtils.isEmpty(editText.getText().toString());
	}

	private void showError(View view) {
		// clearErrors() undoes this highlight and these colours.
		view.setBackgroundResource(R.color.primary_color_light);
		if (view instanceof EditText) {
			EditText editText = (EditText) view;
			int whiteColor = getResources().getColor(R.color.white);
			editText.setHintTextColor(whiteColor);
			editText.setTextColor(whiteColor);
		}
	}

	private void clearErrors() {
		int greyFontColor = getResources().getColor(R.color.grey);
		int primaryFontColor = getResources().getColor(R.color.primary_color);
		// Resource id 0 removes the background set by showError.
		genderLayout.setBackgroundResource(0);

		nameInputField.setBackgroundResource(0);
		nameInputField.setHintTextColor(greyFontColor);
		nameInputField.setTextColor(primaryFontColor);

		ageInputField.setBackgroundResource(0);
		ageInputField.setHintTextColor(greyFontColor);
		ageInputField.setTextColor(primaryFontColor);
		ageInputField.setError(null);

		heightInputField.setBackgroundResource(0);
		heightInputField.setHintTextColor(greyFontColor);
		heightInputField.setTextColor(primaryFontColor);
	}

	// On Click
	// ========

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.profile_male_button) {
			maleButton.setTextColorId(R.color.primary_color);
			gender = Gender.MALE;
			femaleButton.setTextColorId(R.color.grey);
			nameInputField.requestFocus();
		} else if (id == R.id.profile_female_button) {
			femaleButton.setTextColorId(R.color.primary_color);
			gender = Gender.FEMALE;
			maleButton.setTextColorId(R.color.grey);
			nameInputField.requestFocus();
		} else if (id == R.id.profile_name) {
			nameInputField.requestFocus();
		} else if (id == R.id.profile_age) {
			ageInputField.requestFocus();
		} else if (id == R.id.profile_height) {
			heightInputField.requestFocus();
		} else if (id == R.id.height_ft_in) {
			// Read the height before flipping the unit setting. getHeightInCm parses according to
			// the current unit, and setHeight then formats in the new one. For example, 5' 7" is
			// 67 in, which is 170 cm, shown as "170".
			int cmHeight = getHeightInCm(false);

			ftButton.setTextColorId(R.color.primary_color);
			settings.setIsDisplayingImperialUnits(true);

			cmButton.setTextColorId(R.color.grey);

			// Six characters fit the longest formatted value, e.g. 5' 11".
			heightInputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			setHeight(cmHeight);
		} else if (id == R.id.height_cm) {
			int cmHeight = getHeightInCm(false);

			cmButton.setTextColorId(R.color.primary_color);
			settings.setIsDisplayingImperialUnits(false);

			ftButton.setTextColorId(R.color.grey);

			heightInputField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
			setHeight(cmHeight);
		}
	}

	// Gender
	// ======

	private void setGender(Gender gender) {
		// Applied through onClick so the button colours and focus match the restored value.
		this.gender = gender;
		if (gender == Gender.MALE) {
			this.onClick(maleButton);
		} else {
			this.onClick(femaleButton);
		}
	}

	// Height
	// ======

	private void setHeight(int heightInCm) {

		// Zero means no height, so the field is cleared.
		if (heightInCm == 0) {
			heightInputField.setText("");
		} else if (settings.isDisplayingImperialUnits()) {
			// Rounded to the nearest inch. For example, 170 cm is 66.93 in, which rounds to 67 and
			// shows as 5' 7".
			int totalInches = (int) Math.round(DistanceConversionUtils
					.convert(heightInCm, DistanceConversionUtils.UnitType.CENTIMETER, DistanceConversionUtils.UnitType.INCH));

			int feet = totalInches / 12;
			int inch = totalInches % 12;

			heightInputField.setText(String.valueOf(feet) + FEET_MARK + " " + String.valueOf(inch) + INCH_MARK);
		}
		// If the user is using metric
		else {
			heightInputField.setText(String.valueOf(heightInCm));
			// Keeps the cursor after the digits so typing continues at the end.
			heightInputField.setSelection(heightInputField.getText().length());
		}
	}

	/**
	 * Returns 0 when no height can be read: no feet mark, a non-integer metric value, or a parse
	 * failure when rethrowNumberFormatException is false. Validation passes true so malformed
	 * input fails instead of becoming 0.
	 */
	private int getHeightInCm(boolean rethrowNumberFormatException) {
		int cmHeight = 0;
		String currentHeight = heightInputField.getText().toString();

		if (settings.isDisplayingImperialUnits()) {
			int feetSeparatorPosition = currentHeight.indexOf(FEET_MARK);
			int inchesSeparatorPosition = currentHeight.indexOf(INCH_MARK);

			if (feetSeparatorPosition < 0) {
				// return that there was not a height value
				return 0;
			}

			try {
				int feet = Integer.parseInt(currentHeight.substring(0, feetSeparatorPosition));

				// If they've used both separators, then they may have supplied a value for inches like
				// 1' 6" so we must extract the inches value between the feet and inches separators.
				// If there are inches, they could be typed in like 1' 6" (space between feet and
				// inches), 1'6" (no space between feet and inches), 1' (no inches). Therefore the
				// value for inches will need to be trimmed of whitespace.
				int inches = 0;
				// A missing inch mark means feet only, so inches stay 0.
				if (inchesSeparatorPosition > 0) {
					// +1 so we don't include the feet mark
					inches = Integer.parseInt(currentHeight.substring(feetSeparatorPosition + 1, inchesSeparatorPosition).trim());
				}

				// The result is truncated. For example, 5' 7" is 67 in, or 170.18 cm, which
				// becomes 170.
				cmHeight = (int) DistanceConversionUtils.convertToCm(feet * 12 + inches, DistanceConversionUtils.UnitType.INCH).distance;
			} catch (NumberFormatException e) {
				if (rethrowNumberFormatException) {
					throw e;
				} else {
					return 0;
				}
			}
		} else {
			if (StringUtils.isInteger(currentHeight)) {
				cmHeight = Integer.parseInt(currentHeight);
			}
		}

		return cmHeight;
	}

	private boolean isHeightValid() {
		boolean isValid = false;
		try {
			int height = getHeightInCm(true);
			isValid = height > MINIMUM_HEIGHT && height < MAXIMUM_HEIGHT;
		} catch (NumberFormatException e) {
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Update the Height input field with feet and inch marks based on the length of the input.
	 * 
	 * @param input
	 *            - the current text of the height field
	 * @param charactersAdded
	 *            - the number of characters just added; below 1 when a character was removed
	 */
	private void updateHeightInput(CharSequence input, int charactersAdded) {
		if (charactersAdded < 1) {
			// Deleting the feet digit's mark ("5'" becomes "5") clears the field.
			if (input.length() == 1) {
				heightInputField.setText("");
			} else if (input.length() == 4) {
				heightInputField.setText(input.subSequence(0, 2));
			} else if (input.length() == 5) {
				heightInputField.setText(input.subSequence(0, 4) + INCH_MARK);
			}
		} else {
			if (input.length() == 1) {
				// The first digit typed is feet. The feet mark is added straight away, e.g. "5"
				// becomes "5'".
				heightInputField.setText(input + FEET_MARK);
			} else if (input.length() == 3) {
				// The second digit typed becomes inches: "5'6" becomes 5' 6".
				heightInputField.setText(input.subSequence(0, 2) + " " + String.valueOf(input.charAt(2)) + INCH_MARK);
			} else if (input.length() == 6) {
				// A digit typed after the inch mark lands at index 5, while the first inch digit
				// is at index 3.
				char recentlyTyped = input.charAt(5);
				char inchesFirstDigit = input.charAt(3);

				if (StringUtils.isInteger(recentlyTyped)) {
					// Only accept a second digit of inches if it makes 10 or 11,
					// otherwise ignore the last digit.
					if (Integer.parseInt(String.valueOf(recentlyTyped)) < 2 && inchesFirstDigit == '1') {
						heightInputField.setText(input.subSequence(0, 4) + String.valueOf(recentlyTyped) + INCH_MARK);
					} else {
						heightInputField.setText(input.subSequence(0, 5));
					}
				}
			}

			// Set the cursor to the end of the string
			heightInputField.setSelection(heightInputField.getText().length());
		}
	}

}
