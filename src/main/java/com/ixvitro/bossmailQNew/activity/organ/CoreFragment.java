/*
 * Base class for the organization fragments: it keeps the host BaseActivity and SkinManager for
 * subclasses, gives no-op onShow/onHide hooks, and cancels the activity's dialog if it is still
 * showing when the fragment stops.
 */
package com.ixvitro.bossmailQNew.activity.organ;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixvitro.bossmailQNew.activity.BaseActivity;
import com.ixvitro.bossmailQNew.skin.SkinManager;

abstract public class CoreFragment extends Fragment{
	protected BaseActivity activity;
	protected SkinManager skinManager;
	public void onShow(){}
	public void onHide(){}
	@Override
	public void onStop(){
		super.onStop();
		if(activity.dialog != null && activity.dialog.isShowing()){
			activity.dialog.cancel();
		}
	}
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		this.activity = (BaseActivity) activity;
	}
	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		skinManager = SkinManager.getInstance();
	}
}
