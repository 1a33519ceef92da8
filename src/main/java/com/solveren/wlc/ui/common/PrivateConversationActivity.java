/*
 * Opens a single-fragment screen for a private conversation with the contact whose access code
 * arrives in the intent extras, and titles it with that contact's name. The access code and the
 * compose flag are passed on as arguments to PrivateConversationMultiModeFragment, which picks the
 * coaching or group variant. Back presses go to the fragment first, and any menu item selection
 * hides the soft keyboard. The fragment can retitle the screen through setTitle.
 */
package com.solveren.wlc.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.solveren.android.common.SoftKeyboardHelper;
import com.solveren.shared.profiles.model.NoomProfile;
import com.solveren.wlc.profiles.data.ProfileDataAccess;
import com.solveren.wlc.ui.base.ActivityDecorator;
import com.solveren.wlc.ui.base.BaseFragmentActivity;
import com.solveren.wlc.ui.base.FragmentBuilder;
import com.solveren.wlc.ui.base.FragmentUtils;
import com.lorbebex.resources.R;

/** Displays a private conversation with another user, either the coach or a group member. */
public class PrivateConversationActivity extends BaseFragmentActivity implements FragmentContext.OnFragmentUiListener {

  /**
   * This key names both the intent extra and the fragment argument.
   * PrivateConversationMultiModeFragment reads the access code back under this same name.
   */
  public static String CONVERSATION_WITH_ACCESS_CODE = "conversation_with_access_code";
  public static String START_COMPOSE_SCREEN = "start_compose_screen";
  protected ActivityDecorator activityDecorator;
  private Fragment mainFragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    String accessCode = getIntent().getExtras().getString(CONVERSATION_WITH_ACCESS_CODE);
    // The compose flag defaults to false when the extra is absent.
    boolean startComposeScreen = getIntent().getExtras().getBoolean(START_COMPOSE_SCREEN, false);

    final NoomProfile contact = new ProfileDataAccess(this).getNoomProfileOrDefault(accessCode);

    mainFragment = new FragmentBuilder()
        .addString(CONVERSATION_WITH_ACCESS_CODE, accessCode)
        .addBoolean(START_COMPOSE_SCREEN, startComposeScreen)
        .getFragment(PrivateConversationMultiModeFragment.class);

    activityDecorator = new ActivityDecorator(this)
        .setTitle(contact.name)
        .setupWithSingleFragment(mainFragment);
  }

  @Override
    public void onBackPressed() {
      // Default back handling runs only when the helper returns false, meaning the fragment in
      // single_fragment_container did not take the press.
      if (!FragmentUtils.maybeForwardBackPressToFragment(this, R.id.single_fragment_container)) {
        super.onBackPressed();
      }
    }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The keyboard is hidden first, and then the inherited handling decides whether the item was
    // consumed.
    SoftKeyboardHelper.hide(this);
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void setTitle(Fragment fragment, String title) {
    // The title is applied no matter which fragment asked for it.
    activityDecorator.setTitle(title);
  }
}
