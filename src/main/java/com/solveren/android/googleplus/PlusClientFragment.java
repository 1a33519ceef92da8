package com.solveren.android.googleplus;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

/**
 * Headless fragment that holds the Google+ client of its activity and signs the user in. The
 * activity must implement {@link OnSignedInListener}; it hears of the signed-in client, and passes
 * its activity results on to {@link #handleOnActivityResult(int, int, Intent)}.
 */
public final class PlusClientFragment extends Fragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG_PLUS_CLIENT = "PlusClientFragment";
    private static final String TAG_ERROR_DIALOG = "PlusClientFragmentErrorDialog";

    /**
     * No sign-in is in progress.
     */
    private static final int NO_REQUEST = -1;

    public interface OnSignedInListener {
        void onSignedInGooglePlus(GoogleApiClient plusClient);
    }

    private GoogleApiClient plusClient;
    private int signInRequestCode = NO_REQUEST;

    /**
     * Returns the fragment of the activity, adding it first if the activity has none.
     */
    public static PlusClientFragment getPlusClientFragment(FragmentActivity activity) {
        if (!(activity instanceof OnSignedInListener)) {
            throw new IllegalArgumentException("The activity must implement OnSignedInListener");
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        PlusClientFragment fragment = (PlusClientFragment) fragmentManager.findFragmentByTag(TAG_PLUS_CLIENT);
        if (fragment == null) {
            fragment = new PlusClientFragment();
            fragmentManager.beginTransaction().add(fragment, TAG_PLUS_CLIENT).commit();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        plusClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
                .addApi(Plus.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Signs in; a missing account choice or permission is asked of the user with the given
     * request code.
     */
    public void signIn(int requestCode) {
        signInRequestCode = requestCode;
        if (plusClient.isConnected()) {
            notifySignedIn();
        } else if (!plusClient.isConnecting()) {
            plusClient.connect();
        }
    }

    /**
     * Continues the sign-in after the user answered the resolution of a failed connection.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (signInRequestCode == NO_REQUEST || requestCode != signInRequestCode) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            plusClient.connect();
        } else {
            signInRequestCode = NO_REQUEST;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (signInRequestCode != NO_REQUEST) {
            notifySignedIn();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (signInRequestCode == NO_REQUEST || getActivity() == null) {
            return;
        }
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(getActivity(), signInRequestCode);
                return;
            } catch (IntentSender.SendIntentException e) {
                // The resolution is gone: connect again for a fresh result.
                plusClient.connect();
                return;
            }
        }
        GooglePlusErrorDialogFragment.create(result.getErrorCode(), signInRequestCode)
                .show(getFragmentManager(), TAG_ERROR_DIALOG);
        signInRequestCode = NO_REQUEST;
    }

    private void notifySignedIn() {
        signInRequestCode = NO_REQUEST;
        Activity activity = getActivity();
        if (activity instanceof OnSignedInListener) {
            ((OnSignedInListener) activity).onSignedInGooglePlus(plusClient);
        }
    }
}
