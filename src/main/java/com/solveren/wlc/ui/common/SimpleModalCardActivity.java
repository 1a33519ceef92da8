/*
 * Launches a modal card whose content fragment is named only by a class-name extra. getFragment
 * turns that name back into an instance by reflection. The static helpers build the launch intent
 * by merging the caller's extras with the class-name extra.
 */
package com.solveren.wlc.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solveren.common.utils.StringUtils;

/** 
 * Startable modal activity that takes fragment class name as singular argument. 
 * Subclass to change modal card activity's behaviour. 
 */
public class SimpleModalCardActivity extends ModalCardActivity {

  private static final String EXTRA_FRAGMENT_CLASS_NAME = "EXTRA_FRAGMENT_CLASS_NAME"; 

  @Override
  public Fragment getFragment(Bundle arguments) {
    String className = arguments.getString(EXTRA_FRAGMENT_CLASS_NAME);
    // A missing or empty class name throws before any reflection is tried.
    if (StringUtils.isEmpty(className)) {
      throw new IllegalStateException("Simple modal activity launched without a fragment class name");
    }
    
    Fragment fragment;
    try {
      Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) Class.forName(className);
      // The named class needs an accessible no-arg constructor. Any failure to load, cast or
      // instantiate it is rethrown as a RuntimeException carrying the class name.
      fragment = fragmentClass.newInstance();
    } catch (Exception e) {
      throw new RuntimeException("Failed to load fragment class: " + className);
    }
    
    return fragment;
  }

  public static Intent getIntentToStartActivity(Context context, Class<? extends Fragment> fragmentClass) {
    return getIntentToStartActivity(context, fragmentClass, null);
  }

  public static Intent getIntentToStartActivity(Context context, Class<? extends Fragment> fragmentClass, Bundle extras) {
    Intent launchIntent = new Intent(context, SimpleModalCardActivity.class);
    
    // Null or empty caller extras are skipped.
    if (extras != null && !extras.isEmpty()) {
      launchIntent.putExtras(extras);
    }
    
    // The class name is added last, so it replaces any caller extra that uses the same key.
    launchIntent.putExtras(createExtras(fragmentClass));
    return launchIntent;
  }

  public static Bundle createExtras(Class<? extends Fragment> fragmentClass) {
    Bundle result = new Bundle();
    result.putString(EXTRA_FRAGMENT_CLASS_NAME, fragmentClass.getName());
    return result;
  }
  
  public static void startActivity(Context context, Class<? extends Fragment> fragmentClass) {
    startActivity(context, fragmentClass, null);
  }

  public static void startActivity(Context context, Class<? extends Fragment> fragmentClass, Bundle extras) {
    Intent launchIntent = getIntentToStartActivity(context, fragmentClass, extras);
    context.startActivity(launchIntent);
  }
}
