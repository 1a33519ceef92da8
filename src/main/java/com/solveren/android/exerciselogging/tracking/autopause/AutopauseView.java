/*
 * An overlay shown while autopaused: it inflates its layout, dims the background and swallows
 * touches. Its change-settings text opens the autostart and autopause preference screen.
 */
package com.solveren.android.exerciselogging.tracking.autopause;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbebex.noom.preferences.AutostartAutopausePreferenceActivity;
import com.lorbebex.resources.R;

public class AutopauseView extends RelativeLayout implements View.OnClickListener
{
   public AutopauseView(Context context, AttributeSet attrs)
   {
      super(context, attrs);

      inflate(context, R.layout.tracking_autopaused_view, this);

      setBackgroundResource(R.color.dialog_dim_background);
      TextView changeSettingsButton = (TextView) findViewById(R.id.autopause_change_settings);
      // Only the settings text gets this listener, so onClick does not need to inspect which view
      // was clicked.
      changeSettingsButton.setOnClickListener(this);

      // Consumes touches so that views underneath this overlay don't receive them.
      setClickable(true);
   }

   @Override
   public void onClick(View v)
   {
      final Context context = getContext();
      final Intent intent = new Intent(context, AutostartAutopausePreferenceActivity.class);
      context.startActivity(intent);
   }
}
