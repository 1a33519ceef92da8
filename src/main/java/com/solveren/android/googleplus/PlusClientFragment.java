package com.solveren.android.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.solveren.common.android.google.GoogleApiClientConnector;

/**
 * A headless fragment that keeps a Google+ client for its activity, which must implement
 * OnSignedInListener. signIn connects the client, runs the resolution the connection asks for (the
 * account picker or consent screen) and tells the activity once the user is signed in. The activity
 * hands its activity results to handleOnActivityResult.
 */
public class PlusClientFragment extends Fragment implements GoogleApiClientConnector.GoogleApiClientConnectionListener {

    public interface OnSignedInListener {
        void onSignedInGooglePlus(GoogleApiClient plusClient);
    }

    private static final String TAG_PLUS_CLIENT = "PlusClientFragment";
    private static final String TAG_ERROR_DIALOG = "PlusClientFragmentErrorDialog";
    private static final int NO_SIGN_IN_REQUEST = -1;

    private PlusClientConnector connector;
    /**
     * The request code of the sign-in under way, or NO_SIGN_IN_REQUEST.
     */
    private int signInRequestCode = NO_SIGN_IN_REQUEST;

    /**
     * Returns the activity's fragment, adding it first if the activity has none yet.
     */
    public static PlusClientFragment getPlusClientFragment(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(TAG_PLUS_CLIENT);
        if (fragment instanceof PlusClientFragment) {
            return (PlusClientFragment) fragment;
        }
        PlusClientFragment plusClientFragment = new PlusClientFragment();
        fragmentManager.beginTransaction().add(plusClientFragment, TAG_PLUS_CLIENT).commitNow();
        return plusClientFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across configuration changes, so a sign-in under way is not lost.
        setRetainInstance(true);
        connector = new PlusClientConnector(getActivity().getApplicationContext());
        connector.setConnectionListener(this);
    }

    @Override
    public void onDestroy() {
        connector.setConnectionListener(null);
        if (connector.googleApiClient != null) {
            connector.googleApiClient.disconnect();
        }
        super.onDestroy();
    }

    public void signIn(int requestCode) {
        signInRequestCode = requestCode;
        connector.connect(true);
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (signInRequestCode == NO_SIGN_IN_REQUEST || requestCode != signInRequestCode) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // The resolution is done; connecting again completes the sign-in.
            connector.connect(true);
        } else {
            signInRequestCode = NO_SIGN_IN_REQUEST;
        }
    }

    @Override
    public void onClientConnected() {
        if (signInRequestCode == NO_SIGN_IN_REQUEST) {
            return;
        }
        signInRequestCode = NO_SIGN_IN_REQUEST;
        if (getActivity() instanceof OnSignedInListener) {
            ((OnSignedInListener) getActivity()).onSignedInGooglePlus(connector.googleApiClient);
        }
    }

    @Override
    public void onClientConnecting() {
    }

    @Override
    public void onClientDisconnected() {
    }

    @Override
    public void onResolvableConnectionFail(ConnectionResult connectionResult) {
        if (signInRequestCode == NO_SIGN_IN_REQUEST || getActivity() == null) {
            return;
        }
        try {
            connectionResult.startResolutionForResult(getActivity(), signInRequestCode);
        } catch (IntentSender.SendIntentException e) {
            // The resolution could not be started; trying again gives a fresh result.
            connector.connect(true);
        }
    }

    @Override
    public void onApiClientConnectionError(int status) {
        if (signInRequestCode == NO_SIGN_IN_REQUEST) {
            return;
        }
        int requestCode = signInRequestCode;
        signInRequestCode = NO_SIGN_IN_REQUEST;
        if (isAdded()) {
            GooglePlusErrorDialogFragment.create(status, requestCode).show(getFragmentManager(), TAG_ERROR_DIALOG);
        }
    }

    private static class PlusClientConnector extends GoogleApiClientConnector {

        PlusClientConnector(Context context) {
            super(context);
        }

        @Override
        protected void setApis(GoogleApiClient.Builder apiClientBuilder) {
            apiClientBuilder.addApi(Plus.API);
        }

        @Override
        protected void setScopes(GoogleApiClient.Builder apiClientBuilder) {
            apiClientBuilder.addScope(Plus.SCOPE_PLUS_LOGIN);
        }
    }
}
