/*
 * Draws an email address in the shared link colour with no underline. A tap hides the soft
 * keyboard and opens PopwinDialogActivity with dialog type 2 and the address as content.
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

public class ClickableEmailSpan extends ClickableSpan
{
	private String emailStr;
	private InputMethodManager inputMethod;
	
	public ClickableEmailSpan(String emailStr)
	{
		this.emailStr = emailStr;
		// The input method service comes from GlobalData.globalContext, so that context must be
		// set before any span is built.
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
		Context context = widget.getContext();
		// The widget's context is cast to Activity, so this span must sit in a view hosted by an
		// Activity.
		hideKeyboard((Activity) context);  
		Intent intent = new Intent(context, PopwinDialogActivity.class);
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_TYPE, 2);
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_CONTENT, emailStr);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	private void hideKeyboard(Activity activity)
	{  
		// With no focused view there is no window token to hide from, so nothing is done.
		View view = activity.getCurrentFocus();
		
		if(view != null)
		{
			inputMethod.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
