/*
 * Login-screen root layout that tells its listener when its height drops from, or returns to, the
 * full height it first recorded.
 */
package com.ixvitro.bossmailQNew.activity.login;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvitro.bossmailQNew.R;

public class LoginLayout extends RelativeLayout {

	private ImageView iv;// logo图片
	private int viewHeight = 0;// 根视图的高度
	private ILayoutSizeChanged listener;
	public LoginLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// The first call records the larger of the two heights as the full height. With viewHeight
		// 1800, a change to 1000 calls smaller, and the change back to 1800 calls bigger.
		if(viewHeight==0){
			viewHeight = h>oldh?h:oldh;
		}
		
		if (iv==null) {
			iv = (ImageView) findViewById(R.id.loginLogoIv);
		}
		
		if(h<oldh&&oldh==viewHeight && listener!=null){
			// 高度变小
			listener.smaller();
		}
		
		if(h>oldh&&h==viewHeight && listener!=null){
			// 高度变大
			listener.bigger();
		}
		
	}

	public void setListener(ILayoutSizeChanged listener) {
		this.listener = listener;
	}
}
