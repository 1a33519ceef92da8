/*
 * Lets the user enter the group profile's name and bio, with both fields prefilled from the stored
 * profile data. Next trims both texts and highlights each empty field, and the page then stays
 * put. When both are filled they are written into the shared profile data, which is saved before
 * the flow moves on. The fields' default backgrounds are kept when the view is made, so
 * markIfEmpty can restore them after a highlight.
 */
package com.solveren.android.groups.signup;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solveren.common.utils.StringUtils;
import com.lorbebex.resources.R;

/**
 * Sign-up page for the name and the short bio that group members see. Both are required.
 */
public class GroupsBioFragment extends GroupsSignupPageFragment {

    private EditText nameInputField;
    private EditText descriptionInputField;
    /**
     * Backgrounds from the layout, kept so markIfEmpty can put them back once a highlighted field
     * is filled.
     */
    private Drawable nameDefaultBackground;
    private Drawable descriptionDefaultBackground;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.groups_signup_bio_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameInputField = (EditText) view.findViewById(R.id.groups_signup_bio_name);
        descriptionInputField = (EditText) view.findViewById(R.id.groups_signup_bio_description);
        // Taken here, before any highlight can replace them, so the saved drawables are the
        // layout's own.
        nameDefaultBackground = nameInputField.getBackground();
        descriptionDefaultBackground = descriptionInputField.getBackground();

        // groupProfileData is set by the superclass call above, which therefore has to come first;
        // a value saved by an earlier visit reappears here.
        nameInputField.setText(groupProfileData.name);
        descriptionInputField.setText(groupProfileData.description);
    }

    @Override
    public boolean onPageForward() {
        // Trimmed, so input of only spaces counts as empty: "  " becomes "" and is highlighted.
        String name = nameInputField.getText().toString().trim();
        String description = descriptionInputField.getText().toString().trim();

        // Every empty field is highlighted at once; a filled one loses an earlier highlight.
        boolean hasError = false;
        // |= rather than || so the second check still runs when the first field is empty, letting
        // both fields be marked in one press.
        hasError |= markIfEmpty(nameInputField, name);
        hasError |= markIfEmpty(descriptionInputField, description);
        if (hasError) {
            // False keeps the flow on this page, and nothing is stored.
            return false;
        }

        groupProfileData.name = name;
        groupProfileData.description = description;
        // Saved before returning true, so the next page, which reads the profile data when its
        // view is made, sees these values.
        saveProfileData();
        return true;
    }

    /**
     * Returns true for an empty value. The field must be one of the two input fields, since any
     * other field would get the description's default background.
     */
    private boolean markIfEmpty(EditText field, String value) {
        boolean isEmpty = StringUtils.isEmpty(value);
        if (isEmpty) {
            field.setBackgroundResource(R.color.primary_color_light);
        } else {
            field.setBackgroundDrawable(field == nameInputField ? nameDefaultBackground : descriptionDefaultBackground);
        }
        return isEmpty;
    }
}
