/*
 * Lets the user edit their own group profile name, description and picture. onViewCreated loads
 * the stored profile. When there is none, it builds one from locally saved group profile data or
 * the nickname setting, plus the temporary profile's age and gender, and then fills the fields. A
 * picked picture is downsampled into a temp file and shown. Saving uploads that file to S3 first
 * when one exists, and the upload callback then calls saveProfile. saveProfile posts a new profile
 * to the server and, on success, stores it locally and refreshes the member list. The temp file is
 * deleted in onDestroy.
 */
package com.solveren.android.groups.feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.solveren.android.common.aws.AmazonS3Uploader;
import com.solveren.android.groups.FragmentPictureController;
import com.solveren.android.groups.GroupsAmazonS3Utilities;
import com.solveren.android.groups.NoomGroupsLocalSettings;
import com.solveren.shared.groups.model.GroupProfileData;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.solveren.wlc.profiles.data.storage.ProfileSettings;
import com.solveren.wlc.ui.base.BaseFragment;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.calorific.CalorificDatabase;
import com.lorbebex.calorific.Setting;
import com.lorbebex.calorific.SettingsTable;
import com.lorbebex.common.android.file.FileUtils;
import com.lorbebex.common.android.ui.simpledialog.ProgressDialog;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.common.android.utils.AccessCodeSettings;
import com.lorbebex.common.android.utils.ImageUtils;
import com.lorbebex.common.android.utils.PicassoImageLoader;
import com.lorbebex.noom.communication.NoomGroupsDataRefresher;
import com.lorbebex.noom.setup.TemporaryProfile;
import com.lorbebex.resources.R;

import java.io.File;

public class ProfileEditFragment extends BaseFragment implements View.OnClickListener,
        AmazonS3Uploader.OnAmazonS3FileUploadedListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.groups_member_profile_edit_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.context = new FragmentContext(this);
        
        noomProfile = new ProfileSettings(context).getUserNoomProfile();
        
        if (noomProfile == null) {
            TemporaryProfile temporaryProfile = TemporaryProfile.getInstance();

            GroupProfileData groupProfileData = new NoomGroupsLocalSettings(context).getGroupProfileData();
            // When no group profile data was saved, an empty one is made and only its name is
            // filled, from the nickname setting when that setting exists.
            if (groupProfileData == null) {
                groupProfileData = new GroupProfileData();
                SettingsTable calorificSettings = new SettingsTable(CalorificDatabase.getInstance(context));
                Setting name = calorificSettings.getSetting(Setting.SettingName.NICKNAME);
                if (name != null) {
                    groupProfileData.name = name.value;
                }
            }

            String accessCode = AccessCodeSettings.getAccessCode(context);

            noomProfile = new NoomProfile(accessCode,
                    groupProfileData.name, temporaryProfile.age, temporaryProfile.gender,
                    groupProfileData.description, groupProfileData.profilePictureURL);
        }
        context.setTitle(getString(R.string.groups_profile_menu_edit));
        // The picture controller restores any in-progress pick from savedInstanceState.
        pictureController = new FragmentPictureController(this, savedInstanceState);

        name = (EditText)view.findViewById(R.id.profile_name_edit);
        description = (EditText)view.findViewById(R.id.profile_description_edit);
        image = (ImageView)view.findViewById(R.id.profile_picture);

        // A null name or description leaves the matching field empty.
        if (noomProfile.name != null) {
            name.setText(noomProfile.name);
        }
        if (noomProfile.description != null) {
            description.setText(noomProfile.description);
        }
        // The default photo is used as the placeholder for the current profile picture.
        PicassoImageLoader.getPicasso(context)
        .load(noomProfile.profilePictureURL)
        .placeholder(R.drawable.default_profile_photo)
        .into(image);              
        image.setOnClickListener(this);

        // Enables the options menu that holds the save item.
        setHasOptionsMenu(true);

        // Both dialogs are built once and reused by the upload and save callbacks.
        errorDialog = SimpleDialog.createSimpleDialog(context)
                .withTitle(R.string.groups_post_upload_error_header)
                .withText(R.string.groups_post_upload_error_content);
        progressDialog = ProgressDialog.createProgressDialog(context).withText(R.string.groups_signup_uploading_profile);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profile_edit_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = false;

        if (item.getItemId() == R.id.groups_profile_menu_save) {
            // With a newly picked picture, saving waits for the upload, and OnAmazonS3FileUploaded
            // calls saveProfile afterwards; without one, the profile is saved at once with the
            // existing picture URL.
            if (imageFile != null) {
                progressDialog.show();
                String fileName = GroupsAmazonS3Utilities.generateS3ProfilePicturePath(context);
                pictureController.uploadPicture(fileName, imageFile, this, context);
            } else {
                saveProfile();
            }
            itemHandled = true;
        }

        return itemHandled;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.profile_picture) {
            pictureController.openActionPickerDialog();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // pictureController is still null if state is saved before onViewCreated has run.
        if (pictureController != null) {
            pictureController.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pictureController.onActivityResult(requestCode, resultCode, data);
        // Only an OK result is handled: the picked file is downsampled to at most
        // MAX_WIDTH_PROFILE_PIC_PX wide into a temp file, and that file is decoded and shown.
        if (resultCode == Activity.RESULT_OK) {
            String filePath = pictureController.getFilePath();
            imageFile = ImageUtils.downsamplePictureAndSaveInTemp(filePath, MAX_WIDTH_PROFILE_PIC_PX, context);
            Bitmap imageBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            image.setImageBitmap(imageBitmap);
        }
    }

    @Override
    public void OnAmazonS3FileUploaded(Uri imageUri) {
        // The dialog is closed here, and saveProfile shows it again while the server save runs.
        progressDialog.dismiss();
        // Storing the uploaded URL makes saveProfile use it instead of the old picture URL.
        newPictureUrl = imageUri.toString();
        saveProfile();
    }

    @Override
    public void OnAmazonS3FileUploadFail(String message) {
        progressDialog.dismiss();
        errorDialog.show();
    }

    public void saveProfile() {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // hide the keyboard
        inputManager.hideSoftInputFromWindow(getView().findViewById(R.id.profile_name_edit).getWindowToken(), 
                0);

        String newName = name.getText().toString().trim();
        String newDescription = description.getText().toString().trim();
        // The new upload URL wins; otherwise the picture already on the profile is kept.
        String pictureUrl = newPictureUrl != null ? newPictureUrl : noomProfile.profilePictureURL;

        // The local variable shadows the field, so the access code, age and gender are read
        // through the qualified field and carried over unchanged.
        NoomProfile noomProfile = new NoomProfile(ProfileEditFragment.this.noomProfile.accessCode,
                newName, ProfileEditFragment.this.noomProfile.age, ProfileEditFragment.this.noomProfile.gender,
                newDescription, pictureUrl);

        new ProfileDataAccess(context).saveNoomProfileToServer(noomProfile, new ProfileDataAccess.RefreshProfileCallback() {
            
            @Override
            public void onSuccess(NoomProfile noomProfile) {
                progressDialog.dismiss();
                
                // The profile returned by the server is stored as the user's profile, and the
                // member list is refreshed so others see the change.
                new ProfileSettings(context).setUserNoomProfile(noomProfile);
                new NoomGroupsDataRefresher(context).refreshMemberList();
            }
            
            @Override
            public void onFailure() {
                progressDialog.dismiss();
                errorDialog.show();
            }
        });
        // The dialog is shown once the save request has started, and either callback dismisses it.
        progressDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the downsampled temp file made in onActivityResult.
        if (imageFile != null) {
            FileUtils.safeDeleteFile(imageFile);
        }
    }

    private static final int MAX_WIDTH_PROFILE_PIC_PX = 800;

    private FragmentContext context;
    private EditText name;
    private EditText description;
    private ImageView image;
    private NoomProfile noomProfile;
    private ProgressDialog progressDialog;
    private FragmentPictureController pictureController;
    private File imageFile;
    /**
     * Stays null until an upload succeeds, and saveProfile uses null to mean that the existing
     * picture URL is kept.
     */
    private String newPictureUrl;
    private SimpleDialog errorDialog;
}
