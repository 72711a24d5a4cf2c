/*
 * Lazily creates a shared ShakeManager whose ShakeListener is bound to GlobalData.globalContext,
 * and shows a short toast on each reported shake; setEnable switches detection on or off.
 * GlobalData.globalContext must be set before the first getInstance call.
 */
package com.ixvitro.bossmailQNew.util;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.helper.ShakeListener;

public class ShakeManager implements ShakeListener.OnShakeListener{
	
	private static ShakeManager instance;
	private ShakeListener mShakeListener;
	
	public static ShakeManager getInstance(){
		if(instance == null){
			instance = new ShakeManager();
		}
		return instance;
	}
	
	public ShakeManager(){
		mShakeListener = new ShakeListener(GlobalData.globalContext);
		mShakeListener.setOnShakeListener(this);
	}
	
	public void setEnable(boolean enable){
		mShakeListener.setEnable(enable);
	}

	@Override
	public void onShake() {
		AndroidUtil.showShortToast(GlobalData.globalContext, "摇摇");
		
	}

}
