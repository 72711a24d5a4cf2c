/*
 * Draws a phone number in the link colour with no underline. A tap hides the soft keyboard and
 * opens PopwinDialogActivity with dialog type 1 and the number as content.
 */
package com.ixvitro.bossmailQNew.custom.linkspan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.PopwinDialogActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;

public class ClickablePhoneSpan extends ClickableSpan
{
	private String phoneStr;
	private InputMethodManager inputMethod;
	
	public ClickablePhoneSpan(String phoneStr)
	{
		this.phoneStr = phoneStr;
		// The input method service is taken from GlobalData.globalContext, which must already be
		// set when the span is built.
		inputMethod =(InputMethodManager) GlobalData.globalContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	@Override  
	public void updateDrawState(TextPaint ds)
	{  
		ds.setColor(GlobalData.globalContext.getResources().getColor(R.color.feed_detail_name_color));//链接的颜色  
		ds.setUnderlineText(false);//链接不要下划线  
	}  
	
	@Override
	public void onClick(View widget)
	{
		// The widget's context is cast to Activity only to find the focused view; the dialog
		// itself is started from GlobalData.globalContext, hence NEW_TASK.
		hideKeyboard((Activity) widget.getContext());
		
		Intent intent = new Intent(widget.getContext(), PopwinDialogActivity.class);
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_TYPE, 1);
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_CONTENT, phoneStr);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalData.globalContext.startActivity(intent);
	}
	
	private void hideKeyboard(Activity activity)
	{  
		View view = activity.getCurrentFocus();
		
		// When no view has focus the keyboard is left alone.
		if(view != null)
		{
			inputMethod.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
