/*
 * Shows a fixed-width string as a row of TextSwitchers, one per character, and animates each
 * changed character with the slide_in_bottom and slide_out_top animations. The initial text fixes
 * the width: the constructor inflates one character layout per place into the container. setText
 * later updates only the places whose character differs from the one shown. lastDisplayedText
 * mirrors what is visible and is what setText compares against.
 */
package com.lorbebex.common.android.uiutils.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.lorbebex.resources.R;

public class CharacterAnimator {

	private final Context context;
	private final ViewGroup containerView; 
	private final ViewSwitcher.ViewFactory viewFactory;
	
	private final int characterLayoutResId;
	private final int textSwitcherResId = R.id.character_switcher;
	
	/**
	 * Fixed at construction; an empty initial text gives zero places, and then setText changes
	 * nothing.
	 */
	private final int numberOfPlaces;
	private String lastDisplayedText;
	
	public CharacterAnimator(Context context, 
			                 ViewGroup containerView, ViewSwitcher.ViewFactory viewFactory, 
			                 int characterLayoutResId, 
			                 String initialText) 
	{
		this.context = context;
		this.containerView = containerView;
		this.viewFactory = viewFactory;
		this.characterLayoutResId = characterLayoutResId;
		this.numberOfPlaces = initialText.length();
		
		initializeViews(initialText);
	}

	private void initializeViews(String initialText) {
		for (int i=0; i < numberOfPlaces; ++i) {
		    ViewGroup layout = (ViewGroup)View.inflate(context, characterLayoutResId, null);
		    containerView.addView(layout);
		    
			TextSwitcher numberView = (TextSwitcher)layout.findViewById(textSwitcherResId);
		    numberView.setFactory(viewFactory);
		    // The initial characters appear without animation; only later changes animate.
		    numberView.setAnimateFirstView(false);
		    
		    Animation in = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
		    Animation out = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
		    
		    numberView.setInAnimation(in);
		    numberView.setOutAnimation(out);
		    
		    numberView.setText(Character.toString(initialText.charAt(i)));
		}
		
		lastDisplayedText = initialText;
	}

	public void setText(String text) {
		// Only the first numberOfPlaces characters can be shown, and places beyond a shorter text
		// keep their current character.
		int numberOfLoops = Math.min(text.length(), numberOfPlaces);
		
		for (int i=0; i < numberOfLoops; ++i) {
			if (lastDisplayedText.charAt(i) != text.charAt(i)) {
			    // Child i is place i only if the container holds nothing but the layouts added in
			    // initializeViews, in their original order.
			    ViewGroup layout = (ViewGroup)containerView.getChildAt(i);
			    
				TextSwitcher numberView = (TextSwitcher)layout.findViewById(textSwitcherResId);
			    numberView.setText(Character.toString(text.charAt(i)));
			}
		}
		
		// For example, with "1234" shown, setText("56") animates places 0 and 1 and records
		// "5634". A longer text is recorded whole, but only its first numberOfPlaces characters
		// are compared later.
		lastDisplayedText = text.length() < numberOfPlaces
				? text + lastDisplayedText.substring(text.length())
				: text;
	}
}
