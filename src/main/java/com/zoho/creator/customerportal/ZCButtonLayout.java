/*
 * Wraps one framework button model in an Android view. It inflates a button layout, styles it by
 * button type, applies the disabled and hidden state, and sends touches to the hosting form
 * activity. The constructor builds the view once, and rebuildButtonLayout later reapplies the
 * disabled and hidden state to that same button. The context must be an Activity for inflation,
 * and touches require it to be a FormActivity.
 */
package com.zoho.creator.customerportal;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.zoho.creator.jframework.ZCButton;
import com.zoho.creator.jframework.ZCButtonType;

public class ZCButtonLayout extends LinearLayout {
	private ZCButton zcButton;
	int id = 0;
	View view = null;

	LayoutInflater inflater = null;
	private Context context;
	ProximaNovaButton button = null;

	int k;
	float scale;

	public ZCButtonLayout(Context context, ZCButton zcButton) {
		super(context);
		this.zcButton = zcButton;
		this.context = context;
		// The cast means any Context that is not an Activity throws ClassCastException during
		// construction.
		inflater = ((Activity) context).getLayoutInflater();
		constructLayoutForButton();
	}

	public ZCButtonLayout(Context context, ZCButton zcButton, int id) {
		super(context);
		this.zcButton = zcButton;
		this.context = context;
		this.id = id;
		inflater = ((Activity) context).getLayoutInflater();
		constructLayoutForButton();
	}
	
	
	
	public ZCButtonType getButtonType() {
		return zcButton.getButtonType();
	}

	private void constructLayoutForButton() {
		view = inflater.inflate(R.layout.layout_for_button_submit, null);
		LinearLayout linearLayoutForSubmitButton = (LinearLayout) view.findViewById(R.id.linearlayoutForBtnSubmit);
		button = (ProximaNovaButton) view.findViewById(R.id.buttonSubmit);

		LinearLayout linearlayout = new LinearLayout(getContext());
		linearlayout.setOrientation(LinearLayout.VERTICAL);

		button.setTextSize(20);

		button.setGravity(Gravity.CENTER);
		button.setText(zcButton.getName());
		button.setFocusable(true);
		button.setFocusableInTouchMode(true);

		// SUBMIT and BUTTON types get the submit background, and every other type gets the
		// cancel-style background.
		if (zcButton.getButtonType() == ZCButtonType.SUBMIT || zcButton.getButtonType() == ZCButtonType.BUTTON) {
			button.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.round_crnr_sub_button));
		} else {
			button.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.round_crnr_cancl_button));
		}

		// Undoes the touch-mode focusability set above, so the button stays focusable only through
		// non-touch navigation.
		button.setFocusableInTouchMode(false);

		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The loader text is set on every touch event, not only on release. A name of
				// "submit" picks the submitting text, a link name of "update" picks the updating
				// text, and anything else picks loading; each comparison ignores case.
				if (zcButton.getName().equalsIgnoreCase("submit")) {
					MobileUtil.setLoaderText(getResources().getString(R.string.submitting));
				} else if (zcButton.getLinkName().equalsIgnoreCase("update")) {
					MobileUtil.setLoaderText(getResources().getString(R.string.updating));
				} else {
					MobileUtil.setLoaderText(getResources().getString(R.string.loading));
				}
				((FormActivity) context).keyboard();
				// Only the release event records and performs the click; down and move events just
				// set the loader text and call keyboard.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((FormActivity) context).setButtonClickDone(true);
					((FormActivity) context).setZCButton(zcButton);

					if (((FormActivity) context).getCurrentFocus() != null) {
						((FormActivity) context).getCurrentFocus().clearFocus();
					}
					// If a user-input action is already running, the click flag and button are
					// still stored, but doButtonClick is not called here.
					if (!((FormActivity) context).isOnUserInputRunning()) {
						((FormActivity) context).doButtonClick(zcButton);
					}
				}
				// Returning false lets the button's own touch handling continue.
				return false;
			}
		});
		if (zcButton.isDisabled()) {
			// A zero-length alpha animation with fill-after keeps the button at 0.2 opacity as its
			// disabled look.
			AlphaAnimation alpha = new AlphaAnimation(1, (float) 0.2);
			alpha.setDuration(0); // Make animation instant
			alpha.setFillAfter(true); // Tell it to persist after the animation ends
			button.startAnimation(alpha);
			button.setEnabled(false);
		} else {
			button.setEnabled(true);
			linearLayoutForSubmitButton.clearAnimation();
		}

		if (zcButton.isHidden()) {
			button.setVisibility(GONE);
		} else {
			button.setVisibility(VISIBLE);
		}

		linearlayout.addView(linearLayoutForSubmitButton, idleLinearlayoutParams());
		addView(linearlayout, idleLinearlayoutParams());
	}
	
	private LinearLayout.LayoutParams idleLinearlayoutParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		return params;
	}
	
	/**
	 * Only the disabled and hidden state are reapplied; the text, focus settings and background
	 * set at construction stay as they were.
	 */
	public void rebuildButtonLayout() {
		if(button != null)
		{	
			if (zcButton.isDisabled()) {
				AlphaAnimation alpha = new AlphaAnimation(1, (float) 0.2);
				alpha.setDuration(0); // Make animation instant
				alpha.setFillAfter(true); // Tell it to persist after the animation ends
				button.startAnimation(alpha);
				button.setEnabled(false);
			} else {
				button.setEnabled(true);
				button.clearAnimation();
			}
	
			if (zcButton.isHidden()) {
				button.setVisibility(GONE);
			} else {
				button.setVisibility(VISIBLE);
			}
		}
	}
}
