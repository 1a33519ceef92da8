/*
 * Screen with one checkbox for linking to Google Fit, backed by the instance returned by
 * GoogleFitManager.getInstance. Checking the box stores the wish to connect, shows a loading
 * overlay and asks the manager to connect. The listener set in onCreate then reports the outcome
 * or starts the Play services resolution flow, whose result returns through onActivityResult.
 * Several paths end in onFitConnected, which hides the overlay and sets the box: connecting with
 * Fit permission, disconnecting, a connection error and a declined resolution. Each callback that
 * touches the UI or starts an activity first checks that the activity is not destroyed.
 */
package com.lorbebex.noom.preferences;

import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.solveren.android.common.ViewUtils;
import com.solveren.common.android.google.GoogleApiClientConnector.GoogleApiClientConnectionListener;
import com.solveren.wlc.program.ProgramConfigurationSettings;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.common.FragmentContext;
import com.lorbebex.common.android.ui.simpledialog.SimpleDialog;
import com.lorbebex.noom.google.fit.GoogleFitManager;
import com.lorbebex.resources.R;

public class GoogleFitPreferenceActivity extends BaseFragmentActivity implements OnClickListener
{
    /**
     * Marks the resolution result in onActivityResult; results with any other request code go to
     * the superclass.
     */
    protected static final int REQUEST_RESOLVE_ERROR = 1001;
    private GoogleFitManager googleFitManager;

    private CheckBox checkBox;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features have to be requested before any content is set, so this comes before
        // super.onCreate and the layout setup.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        new ActivityDecorator(this).setupContentLayout(R.layout.google_fit_preference_screen)
                .setTitle(R.string.preference_screen_title_google_fit);

        checkBox = (CheckBox) findViewById(R.id.google_fit_preference_check_box);
        checkBox.setOnClickListener(this);

        googleFitManager = GoogleFitManager.getInstance(this);
        // The callbacks below use this to ask whether the activity is destroyed before they touch
        // views or start activities.
        final FragmentContext ctx = new FragmentContext(this);

        googleFitManager.setConnectionListener(new GoogleApiClientConnectionListener()
        {
            @Override
            public void onResolvableConnectionFail(ConnectionResult result)
            {
                if (!ctx.isDestroyed())
                {
                    try
                    {
                        // Launches the resolution UI. Its result returns to onActivityResult under
                        // REQUEST_RESOLVE_ERROR.
                        result.startResolutionForResult(GoogleFitPreferenceActivity.this, REQUEST_RESOLVE_ERROR);
                    }
                    catch (SendIntentException e)
                    {
                        Crashlytics.logException(e);
                    }
                }
            }

            @Override
            public void onClientConnecting()
            {
            }

            @Override
            public void onClientConnected()
            {
                // Connecting is not enough: the box is checked only when the manager also reports
                // Fit permission.
                if (!ctx.isDestroyed() && googleFitManager.hasPermissionForFit())
                {
                    onFitConnected(true);
                }
            }

            @Override
            public void onClientDisconnected()
            {
                if (!ctx.isDestroyed())
                {
                    onFitConnected(false);
                }
            }

            @Override
            public void onApiClientConnectionError(int connectionResultCode)
            {
                // The error code is logged whether or not the activity still exists; only the
                // dialog depends on the activity being alive.
                Throwable t = new Throwable("GoogleFitPreferenceActivity: failed to connect; error code: "
                        + connectionResultCode);
                Crashlytics.logException(t);

                if (!ctx.isDestroyed())
                {
                    showErrorDialog();
                }
            }
        });

        googleFitManager.maybeMarkUserInteractedWithGoogleFitSetup();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Asks the manager to connect each time the activity starts; the listener then updates the
        // box.
        googleFitManager.tryConnect();
    }

    @Override
    protected void onDestroy()
    {
        // The listener holds references to this activity. Clearing it stops the manager from
        // calling into a destroyed screen.
        googleFitManager.setConnectionListener(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.google_fit_preference_check_box)
        {
            // CheckBox toggles itself before calling onClick, so isChecked already holds the new
            // value.
            final boolean newValue = checkBox.isChecked();
            googleFitManager.setConnectToFit(newValue);

            // Unchecking only stores false. Checking stores true, shows the overlay and connects
            // with argument true.
            if (newValue)
            {
                allowInteraction(false);
                googleFitManager.connect(true);
            }
        }
    }

    /**
     * Hides the overlay and sets the box, so the screen is usable again after any outcome.
     */
    public void onFitConnected(boolean connected)
    {
        allowInteraction(true);
        checkBox.setChecked(connected);
    }

    /**
     * The loading background and animation are shown exactly when interaction is not allowed.
     */
    protected void allowInteraction(boolean allow)
    {
        ViewUtils.setVisibilityIfChanged(findViewById(R.id.google_fit_preference_loading_background), !allow);
        ViewUtils.setVisibilityIfChanged(findViewById(R.id.google_fit_preference_loading_animation), !allow);
    }

    private void showErrorDialog()
    {
        // The support email is inserted into the HTML error body. Autolinking is turned off, and
        // the links in the parsed HTML are made clickable instead.
        final ProgramConfigurationSettings programConfigurationSettings = new ProgramConfigurationSettings(this);
        final String supportEmail = programConfigurationSettings.getSupportEmail();

        final SimpleDialog simpleDialog = SimpleDialog.createSimpleDialog(this)
                .withTitle(R.string.google_fit_connect_error_title)
                .withText(Html.fromHtml(getString(R.string.google_fit_connect_error_body, supportEmail)))
                .withPositiveButton(R.string.ok)
                .disableAutoLink()
                .makeLinksInDialogTextClickable();

        simpleDialog.show();

        // After the dialog opens, the UI is reset as for a failed connection: overlay hidden, box
        // unchecked.
        onFitConnected(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_RESOLVE_ERROR)
        {
            // On success the connection is tried again. On any other result the box is unchecked
            // and the stored wish to connect is cleared.
            if (resultCode == RESULT_OK)
            {
                googleFitManager.connect(true);
            }
            else
            {
                onFitConnected(false);
                googleFitManager.setConnectToFit(false);
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
