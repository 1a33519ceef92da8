/*
 * Collects the health signup profile (gender, name, age, height and about-me text) as one page of
 * a multi-page flow, prefilled from group profile data loaded in onViewCreated. Clicks go through
 * onClick, which setup also calls directly to select the height unit and any stored gender. In
 * imperial mode a text watcher reshapes typed digits into feet-and-inches text, which
 * getHeightInCm parses back; metric mode takes whole centimetres. Moving forward, from the
 * multi-page activity or the Done key on the about-me field, runs validate and then save, which
 * writes the values to the settings table, the temporary profile, the group profile data and the
 * trainer settings.
 */
package com.solveren.wlc.signuphealth;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solveren.android.exerciselogging.settings.UserSettings;
import com.solveren.android.groups.NoomGroupsLocalSettings;
import com.solveren.android.groups.signup.GroupsSignupPageFragment;
import com.solveren.common.utils.StringUtils;
import com.solveren.shared.groups.model.GroupProfileData;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.base.MultiPageActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.calorific.caloriebudget.UserProfile;
import com.lorbebex.common.android.ui.fonts.CustomFontView;
import com.lorbebex.common.unitConversion.DistanceConversionUtils;
import com.lorbebex.noom.setup.Constants;
import com.lorbebex.noom.setup.SetupUtils;
import com.lorbebex.noom.setup.TemporaryProfile;
import com.lorbebex.noom.trainer.NoomTrainerSettings;
import com.lorbebex.resources.R;

public class ProfileFragment extends BaseFragment implements View.OnClickListener, MultiPageActivity.Page {

	/**
	 * Exclusive bounds used by isHeightValid, in centimetres: a height passes only from 101 to 249
	 * cm.
	 */
	private static final int MINIMUM_HEIGHT = 100;
	private static final int MAXIMUM_HEIGHT = 250;
	/**
	 * Marks written by setHeight and updateHeightInput and searched for by getHeightInCm, so
	 * formatting and parsing must keep using the same characters.
	 */
	private static final String FEET_MARK = "'";
	private static final String INCH_MARK = "\"";

	private FragmentContext context;
	private UserSettings settings;

	/**
	 * Stays null until a gender button is clicked or prefilled; validate rejects the page while it
	 * is null.
	 */
	private UserProfile.Gender gender;

	private View genderLayout;
	private CustomFontView maleButton;
	private CustomFontView femaleButton;
	private EditText nameInputField;
	private EditText ageInputField;
	private EditText heightInputField;
	private CustomFontView ftButton;
	private CustomFontView cmButton;
	private EditText aboutMeInputField;

	private GroupProfileData groupProfileData;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.profile_screen, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		context = new FragmentContext(this);
		settings = new UserSettings(context);
		groupProfileData = GroupsSignupPageFragment.initProfileData(context);
		
		genderLayout = context.findViewById(R.id.profile_gender_layout);
		maleButton = (CustomFontView) context.findViewById(R.id.profile_male_button);
		maleButton.setOnClickListener(this);
		femaleButton = (CustomFontView) context.findViewById(R.id.profile_female_button);
		femaleButton.setOnClickListener(this);

		nameInputField = (EditText) context.findViewById(R.id.profile_name);
		nameInputField.setHint(R.string.signup_health_profile_name);

		ageInputField = (EditText) context.findViewById(R.id.profile_age);
		ageInputField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(3)});

		heightInputField = (EditText) context.findViewById(R.id.profile_height);
		heightInputField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only imperial mode reformats the text. The empty-with-nothing-inserted case
				// stops the watcher after updateHeightInput clears the field, because that setText
				// fires onTextChanged again.
				if (!settings.isDisplayingImperialUnits() || (StringUtils.isEmpty(s) && count < 1)) {
					return;
				}

				updateHeightInput(s, count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		ftButton = (CustomFontView) context.findViewById(R.id.height_ft_in);
		ftButton.setOnClickListener(this);
		cmButton = (CustomFontView) context.findViewById(R.id.height_cm);
		cmButton.setOnClickListener(this);

		// Returns onPageForward's result, so Done or Enter is consumed only when the page
		// validates and saves; otherwise false leaves the key to default handling.
		TextView.OnEditorActionListener doneListener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ? onPageForward() : false;
			}
		};

		context.findViewById(R.id.health_about_me_text_area_wrapper).setVisibility(View.VISIBLE);
		aboutMeInputField = (EditText) context.findViewById(R.id.about_me_text_area);
		aboutMeInputField.setOnEditorActionListener(doneListener);

		// Selecting the unit through onClick applies its colours, length filter and stored
		// setting; the height field is still empty here, so it reads as 0 and stays blank.
		if (settings.isDisplayingImperialUnits()) {
			onClick(ftButton);
		}
		else {
			onClick(cmButton);
		}
		
		if (groupProfileData.verifiedGender != null) {
			if (groupProfileData.verifiedGender == UserProfile.Gender.MALE) {
				onClick(maleButton);
			}
			else {
				onClick(femaleButton);
			}
		}

		nameInputField.setText(groupProfileData.name);
		if (groupProfileData.verifiedAge != null) {
			ageInputField.setText(groupProfileData.verifiedAge.toString());
		}
		if (groupProfileData.verifiedHeight != null) {
			setHeight(groupProfileData.verifiedHeight.intValue());
		}
		aboutMeInputField.setText(groupProfileData.description);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.profile_male_button) {
			maleButton.setTextColorId(R.color.primary_color);
			gender = UserProfile.Gender.MALE;
			femaleButton.setTextColorId(R.color.grey);
			nameInputField.requestFocus();
		}
		else if (id == R.id.profile_female_button) {
			femaleButton.setTextColorId(R.color.primary_color);
			gender = UserProfile.Gender.FEMALE;
			maleButton.setTextColorId(R.color.grey);
			nameInputField.requestFocus();
		}
		else if (id == R.id.profile_name) {
			nameInputField.requestFocus();
		}
		else if (id == R.id.profile_age) {
			ageInputField.requestFocus();
		}
		else if (id == R.id.profile_height) {
			heightInputField.requestFocus();
		}
		else if (id == R.id.height_ft_in) {
			// The height is read before the unit setting flips, so the text is parsed in the old
			// unit and then rewritten by setHeight in the new one. Six characters fit the longest
			// imperial form, such as 5' 11".
			final int cm = getHeightInCm(false);
			ftButton.setTextColorId(R.color.primary_color);
			settings.setIsDisplayingImperialUnits(true);
			cmButton.setTextColorId(R.color.grey_dark);
			heightInputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
			setHeight(cm);
		}
		else if (id == R.id.height_cm) {
			final int cm = getHeightInCm(false);
			cmButton.setTextColorId(R.color.primary_color);
			settings.setIsDisplayingImperialUnits(false);
			ftButton.setTextColorId(R.color.grey_dark);
			heightInputField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
			setHeight(cm);
		}
		else if (id == R.id.about_me_text_area) {
			aboutMeInputField.requestFocus();
		}
	}

	/**
	 * Expects validate to have passed, since the age is parsed without a guard. Height is stored
	 * as the whole centimetres from getHeightInCm, and the same trimmed name goes to both the
	 * nickname setting and the group profile.
	 */
	private void save() {
		final int ageYears = Integer.parseInt(ageInputField.getText().toString());
		final float heightCm = getHeightInCm(false);
		final String name = nameInputField.getText().toString().trim();
		final String description = aboutMeInputField.getText().toString().trim();
		
		Setting nickname = new Setting(Setting.SettingName.NICKNAME, name);
		CalorificDatabase calorificDatabase = CalorificDatabase.getInstance(context);
		SettingsTable settingsTable = new SettingsTable(calorificDatabase); 
		settingsTable.saveSetting(nickname);

		TemporaryProfile.getInstance().gender = gender;
		TemporaryProfile.getInstance().age = ageYears;
		TemporaryProfile.getInstance().heightCm = heightCm;
		SetupUtils.saveTemporaryProfile(context, TemporaryProfile.getInstance());
		
		groupProfileData.name = name;
		groupProfileData.verifiedAge = ageYears;
		groupProfileData.verifiedGender = gender;
		groupProfileData.verifiedHeight = heightCm;
		groupProfileData.description = description;
		new NoomGroupsLocalSettings(context).setGroupProfileData(groupProfileData);

		// Mark the setup profile task as complete if it isn't already.
		NoomTrainerSettings noomTrainerSettings = new NoomTrainerSettings(context);
		if (!noomTrainerSettings.getHasCompletedSetupProfile()) {
			noomTrainerSettings.setHasCompletedSetupProfile();
		}
	}

	/**
	 * Clears earlier highlights first, then checks every field without stopping at the first
	 * failure, so all invalid fields are marked at once; returns true only when none failed.
	 */
	private boolean validate() {
		clearErrors();

		boolean hasError = false;
		if (gender == null) {
			hasError = true;
			showError(genderLayout);
			maleButton.setTextColorId(R.color.white);
			femaleButton.setTextColorId(R.color.white);
		}
		if (!hasValue(nameInputField)) {
			hasError = true;
			showError(nameInputField);
		}
		if (!hasValue(ageInputField)) {
			hasError = true;
			showError(ageInputField);
		}
		else if (Integer.parseInt(ageInputField.getText().toString()) < Constants.getMinAge()) {
			ageInputField.setError(getString(R.string.age_minimum_requirement, Constants.getMinAge()));
			hasError = true;
			showError(ageInputField);
		}
		if (!isHeightValid()) {
			hasError = true;
			showError(heightInputField);
		}
		if (!hasValue(aboutMeInputField)) {
			hasError = true;
			showError(aboutMeInputField);
		}

		return !hasError;
	}
	
	private boolean hasValue(EditText editText) {
		return !StringUtils.isEmpty(editText.getText().toString());
	}

	/**
	 * Highlights a field with the light primary background; text fields also get white hint and
	 * text colours, which clearErrors reverts.
	 */
	private void showError(View view) {
		view.setBackgroundResource(R.color.primary_color_light);
		if (view instanceof EditText) {
			EditText editText = (EditText) view;
			int textColor = getResources().getColor(R.color.white);
			editText.setHintTextColor(textColor);
			editText.setTextColor(textColor);
		}
	}

	/**
	 * Undoes every change showError and the age error message make; resource 0 removes the
	 * background.
	 */
	private void clearErrors() {
		int hintTextColor = getResources().getColor(R.color.grey);
		int textColor = getResources().getColor(R.color.primary_color);

		genderLayout.setBackgroundResource(0);

		nameInputField.setBackgroundResource(0);
		nameInputField.setHintTextColor(hintTextColor);
		nameInputField.setTextColor(textColor);

		ageInputField.setBackgroundResource(0);
		ageInputField.setHintTextColor(hintTextColor);
		ageInputField.setTextColor(textColor);
		ageInputField.setError(null);

		heightInputField.setBackgroundResource(0);
		heightInputField.setHintTextColor(hintTextColor);
		heightInputField.setTextColor(textColor);

		aboutMeInputField.setBackgroundResource(0);
		aboutMeInputField.setHintTextColor(hintTextColor);
		aboutMeInputField.setTextColor(textColor);
	}

	private void setGender(UserProfile.Gender gender) {
		this.gender = gender;
		if (gender == UserProfile.Gender.MALE) {
			onClick(maleButton);
		}
		else {
			onClick(femaleButton);
		}
	}

	/**
	 * A value of 0 means no height and clears the field. In imperial mode the centimetres are
	 * converted and rounded to whole inches, then split by 12: 70 inches gives 5 and 10, shown as
	 * 5' 10". The cursor moves to the end so further typing appends.
	 */
	private void setHeight(final int cm) {
		if (cm == 0) {
			heightInputField.setText("");
		}
		else {
			if (settings.isDisplayingImperialUnits()) {
				final int totalInches = (int) Math.round(DistanceConversionUtils.convert(cm, DistanceConversionUtils.UnitType.CENTIMETER,
						DistanceConversionUtils.UnitType.INCH));
				final int feet = totalInches / 12;
				final int inches = totalInches % 12;
				heightInputField.setText(String.valueOf(feet) + FEET_MARK  + " " + String.valueOf(inches) + INCH_MARK );
			}
			else {
				heightInputField.setText(String.valueOf(cm));
			}
			heightInputField.setSelection(heightInputField.getText().length());
		}
	}

	/**
	 * Returns 0 when there is no usable height: no feet mark in imperial mode, or a non-integer in
	 * metric mode. Imperial 5' 10" gives 5 feet and 10 inches, 70 inches in total, converted to
	 * centimetres and truncated to int; 5' with no inch mark counts 0 inches. With throwIfInvalid,
	 * a number that fails to parse is rethrown instead of giving 0.
	 */
	private int getHeightInCm(final boolean throwIfInvalid) {
		final String value = heightInputField.getText().toString();
		int heightCm = 0;
		if (settings.isDisplayingImperialUnits()) {
			final int feetIndex = value.indexOf(FEET_MARK);
			final int inchIndex = value.indexOf(INCH_MARK);
			if (feetIndex < 0) {
				return heightCm;
			}
			int inches = 0;
			try {
				final int feet = Integer.parseInt(value.substring(0, feetIndex));
				if (inchIndex > 0) {
					inches = Integer.parseInt(value.substring(feetIndex + 1, inchIndex).trim());
				}
				heightCm = (int) DistanceConversionUtils.convertToCm(feet * 12 + inches, DistanceConversionUtils.UnitType.INCH).distance;
			}
			catch (final NumberFormatException e) {
				if (throwIfInvalid) {
					throw e;
				}
				return heightCm;
			}
		}
		else {
			if (StringUtils.isInteger(value)) {
				heightCm = Integer.parseInt(value);
			}
		}
		return heightCm;
	}

	/**
	 * A failed imperial parse counts as invalid; metric text that is not an integer gives 0, which
	 * also fails the range check.
	 */
	private boolean isHeightValid() {
		try {
			final int cm = getHeightInCm(true);
			return cm > MINIMUM_HEIGHT && cm < MAXIMUM_HEIGHT;
		}
		catch (final NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Works on text lengths in the pattern F' I" or F' II". When characters are added, a single
	 * digit gets the feet mark (5 becomes 5'), a third character is moved after a space and closed
	 * with the inch mark (5'1 becomes 5' 1"), and a sixth character typed after 5' 1" stays as a
	 * second inch digit only if it makes 10 or 11, otherwise it is dropped. When deleting, the
	 * steps run backwards: 5' 10 becomes 5' 1", 5' 1 becomes 5', and a lone 5 becomes empty.
	 */
	private void updateHeightInput(CharSequence s, int count) {
		if (count < 1) {
			if (s.length() == 1) {
				heightInputField.setText("");
			}
			else if (s.length() == 4) {
				heightInputField.setText(s.subSequence(0, 2));
			}
			else if (s.length() == 5) {
				heightInputField.setText(s.subSequence(0, 4) + "\"");
			}
		}
		else {
			// Each setText here fires onTextChanged again; the new lengths 2 and 5, or 6 ending
			// with the inch mark rather than a digit, match no branch that changes the text, so
			// the rewrite settles.
			if (s.length() == 1) {
				heightInputField.setText(s + FEET_MARK );
			}
			else if (s.length() == 3) {
				heightInputField.setText(s.subSequence(0, 2) + " " + String.valueOf(s.charAt(2)) + INCH_MARK);
			}
			else if (s.length() == 6) {
				char newChar = s.charAt(5);
				char fmChar = s.charAt(3);
				if (StringUtils.isInteger(newChar)) {
					if (Integer.parseInt(String.valueOf(newChar)) < 2 && fmChar == '1') {
						heightInputField.setText(s.subSequence(0, 4) + String.valueOf(newChar) + INCH_MARK);
					}
					else {
						heightInputField.setText(s.subSequence(0, 5));
					}
				}
			}
			heightInputField.setSelection(heightInputField.getText().length());
		}
	}

	@Override
	public boolean onPageForward() {
		if (!validate()) {
			return false;
		}

		save();

		return true;
	}

	@Override
	public boolean onPageBackward() {
		return true;
	}

}
