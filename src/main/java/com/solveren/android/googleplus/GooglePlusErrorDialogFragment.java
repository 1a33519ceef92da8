package com.solveren.android.googleplus;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * GooglePlusErrorDialogFragment is a fragment that displays an error dialog
 * for Google Play Services.
 */
public final class GooglePlusErrorDialogFragment extends DialogFragment {

	 // Argument names
    public static final String ARG_ERROR_CODE = "errorCode";
    /**
     * The request code is handed to the Play Services error dialog for its resolution activity.
     */
    public static final String ARG_REQUEST_CODE = "requestCode";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

	    // The arguments are set only by create(). Constructing the fragment any other way leaves
	    // them null.
	    Bundle args = getArguments();

	    // Build the error dialog from the arguments passed in to the fragment
	    return GooglePlayServicesUtil.getErrorDialog(args.getInt(ARG_ERROR_CODE),
	            getActivity(), args.getInt(ARG_REQUEST_CODE));
	}

	/**
	 * Passing the codes as arguments keeps them available when the system recreates the fragment.
	 */
	public static DialogFragment create(int errorCode, int requestCode) {

	    DialogFragment fragment = new GooglePlusErrorDialogFragment();
	    // Pass the codes to the fragment as arguments
	    Bundle args = new Bundle();
	    args.putInt(ARG_ERROR_CODE, errorCode);
	    args.putInt(ARG_REQUEST_CODE, requestCode);
	    fragment.setArguments(args);
	    return fragment;
	}
}
