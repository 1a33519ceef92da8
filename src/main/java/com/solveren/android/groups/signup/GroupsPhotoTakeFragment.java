/*
 * Opens the picture controller's chooser when the button is tapped, and keeps the controller's
 * state across recreation through onSaveInstanceState. When a picture comes back with RESULT_OK,
 * it is scaled down to the controller's width into a temporary file. That file is given to every
 * confirm page among the host's pages, and the flow then advances.
 */
package com.solveren.android.groups.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.android.groups.FragmentPictureController;
import com.solveren.wlc.ui.base.MultiPageActivity;
import com.lorbebex.common.android.utils.ImageUtils;
import com.lorbebex.resources.R;

import java.io.File;

/**
 * Sign-up page that has the user take or pick a profile picture. The flow hides its Next button
 * here: once a picture is chosen it is scaled down, handed to the confirm page and the flow moves
 * on by itself.
 */
public class GroupsPhotoTakeFragment extends GroupsSignupPageFragment implements View.OnClickListener {

    /**
     * Made in onViewCreated, so it is null before the view exists.
     */
    private FragmentPictureController pictureController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.groups_signup_photo_take_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Given savedInstanceState, so the state that onSaveInstanceState stored is restored after
        // recreation.
        pictureController = new FragmentPictureController(this, savedInstanceState);
        view.findViewById(R.id.groups_signup_photo_take_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        pictureController.openActionPickerDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The controller is still null if state is saved before the view was made.
        if (pictureController != null) {
            pictureController.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on first, so the controller records the result before hasPictureBeenTaken and
        // getFilePath are read.
        pictureController.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && pictureController.hasPictureBeenTaken()) {
            File pictureFile = ImageUtils.downsamplePictureAndSaveInTemp(pictureController.getFilePath(),
                    FragmentPictureController.PICTURE_WIDTH, context);
            MultiPageActivity activity = getMultiPageActivity();
            // A null file, when scaling down fails, or a missing host activity leaves the user on
            // this page.
            if (pictureFile != null && activity != null) {
                // Every page is checked, so each confirm page in the flow receives the same file.
                for (Fragment page : activity.getPages()) {
                    if (page instanceof GroupsPhotoConfirmFragment) {
                        ((GroupsPhotoConfirmFragment) page).setPictureFile(pictureFile);
                    }
                }
                // Moves on only after the confirm page holds the file, since that page reads it
                // when its view is made.
                showNextPage();
            }
        }
    }
}
