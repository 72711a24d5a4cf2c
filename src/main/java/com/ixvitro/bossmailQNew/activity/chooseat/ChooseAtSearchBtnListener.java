/*
 * Runs the animated hand-off from the contact list to the search dialog. A click slides rootLayout
 * up by the title bar's height; when that ends, the title is hidden and the dialog shown.
 * Cancelling the dialog shows the title and slides the layout back, and when that slide ends the
 * offset applied on cancel is reversed. The dialog and its adapter are made once and kept on the
 * activity, while the listeners are rebuilt on each click with the current bar height.
 */
package com.ixvitro.bossmailQNew.activity.chooseat;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.ixvitro.bossmailQNew.activity.ChooseAtContactActivity;
import com.ixvitro.bossmailQNew.activity.search.SearchResultDialog;

public class ChooseAtSearchBtnListener implements View.OnClickListener{
	
	private ChooseAtContactActivity activity;
	
	public ChooseAtSearchBtnListener(ChooseAtContactActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		int bar_height = activity.titleLayout.getHeight();
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,-bar_height);
		animation.setDuration(200);
		// Keeps the layout drawn in its raised place until ShowDialogAnimationListener clears the
		// animation.
		animation.setFillAfter(true);
		final TranslateAnimation animation2 = new TranslateAnimation(0, 0, -bar_height, 0);
		animation2.setDuration(200);
		activity.rootLayout.startAnimation(animation);
		if(activity.dialog == null){
			activity.dialog = new SearchResultDialog(activity);
			SearchChooseAtResultAdapter adapter = new SearchChooseAtResultAdapter(activity,activity.getSearchSql());
			activity.dialog.setAdapter(adapter);
		}
		activity.dialog.setOnCancelListener(new OnSearDialogCancelListener(bar_height, animation2));
		animation.setAnimationListener(new ShowDialogAnimationListener());
		animation2.setAnimationListener(new HideDialogAnimationListener(bar_height));
	}
	
	private class OnSearDialogCancelListener implements DialogInterface.OnCancelListener {

		private int height;
		private TranslateAnimation animation;

		public OnSearDialogCancelListener(int height,TranslateAnimation animation) {
			this.height = height;
			this.animation = animation;
		}
		
		public void onCancel(DialogInterface dialog) {
			activity.rootLayout.offsetTopAndBottom(-height);
			activity.rootLayout.startAnimation(animation);
			activity.titleLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private class ShowDialogAnimationListener implements Animation.AnimationListener {

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			activity.rootLayout.setAnimation(null);
			activity.titleLayout.setVisibility(View.GONE);
			activity.dialog.show();
		}
	}
	
	private class HideDialogAnimationListener implements Animation.AnimationListener {

		private int height;

		public HideDialogAnimationListener(int height) {
			this.height = height;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Reverses the -height offset from onCancel and asks the now visible title bar to lay
			// out again.
			activity.rootLayout.offsetTopAndBottom(height);
			activity.titleLayout.requestLayout();
		}
	}
}
