/*
 * Runs the search-open sequence for a BaseActivity: the root layout slides up by the title bar's
 * height, then the title is hidden and a search dialog is shown. Cancelling the dialog slides the
 * root back down and makes the title visible again. The activity's rootLayout, titleLayout and
 * dialog fields carry the shared state, and the inner listeners all use the height measured at
 * click time.
 */
package com.ixvitro.bossmailQNew.activity.organ;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.ixvitro.bossmailQNew.activity.BaseActivity;
import com.ixvitro.bossmailQNew.activity.search.SearchAllResultAdapter;
import com.ixvitro.bossmailQNew.activity.search.SearchResultDialog;

public class OrganSearchBtnListener implements View.OnClickListener {
	private BaseActivity activity;

	public OrganSearchBtnListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Read on each click so the slide follows the title bar's current size; for example, a 120
		// px title slides the root from 0 to -120 px.
		int top = activity.titleLayout.getHeight();
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -top);
		animation.setDuration(200);
		// Keeps the root drawn at its shifted position after the 200 ms slide, until
		// ShowDialogAnimationListener clears the animation.
		animation.setFillAfter(true);
		
		final TranslateAnimation animationUp = new TranslateAnimation(0, 0, -top, 0);
		animationUp.setDuration(200);

		activity.rootLayout.startAnimation(animation);
		
		// The dialog and its adapter are built once and kept on the activity for later clicks.
		// Only the cancel and animation listeners are replaced on each click.
		if(activity.dialog == null) {
			activity.dialog = new SearchResultDialog(activity);
			SearchAllResultAdapter adapter = new SearchAllResultAdapter(activity);
			activity.dialog.setAdapter(adapter);
		} 

		activity.dialog.setOnCancelListener(new OnSearDialogCancelListener(top, animationUp));
		animation.setAnimationListener(new ShowDialogAnimationListener());
		animationUp.setAnimationListener(new HideDialogAnimationListener(top));
		
	}
	
	private class HideDialogAnimationListener implements Animation.AnimationListener {
		private int height;
		public HideDialogAnimationListener(int top) {
			this.height = top;
		}
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			activity.rootLayout.offsetTopAndBottom(height);
			activity.titleLayout.requestLayout();;
		}
	}
	
	private class OnSearDialogCancelListener implements DialogInterface.OnCancelListener{
		private int height;
		private TranslateAnimation animation;
		public OnSearDialogCancelListener(int top, TranslateAnimation animationUp) {
			this.height = top;
			this.animation = animationUp;
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			// Moves the root up by the slide height before the reverse slide starts;
			// HideDialogAnimationListener adds that height back when the slide ends.
			activity.rootLayout.offsetTopAndBottom(-height);
			activity.rootLayout.startAnimation(animation);
			activity.titleLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	private class ShowDialogAnimationListener implements Animation.AnimationListener {
		public ShowDialogAnimationListener() {
		}
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			activity.rootLayout.setAnimation(null);
			activity.titleLayout.setVisibility(View.GONE);
			activity.dialog.show();
            
		}
	}

}
