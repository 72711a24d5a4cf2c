/*
 * Keeps the link target in URLSpan's URL and carries a separate content string beside it. onClick
 * does not call super, so a tap hides the soft keyboard and opens PopwinDialogActivity with dialog
 * type 3 instead of following the link.
 */
package com.ixvitro.bossmailQNew.custom.linkspan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.PopwinDialogActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;

public class ClickableURLSpan extends URLSpan
{
	private String content;
	private InputMethodManager inputMethod;
	
	public ClickableURLSpan(String url, String content)
	{
		super(url);
		this.content = content;
		inputMethod =(InputMethodManager) GlobalData.globalContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onClick(View widget)
	{
		Context context = widget.getContext();
		// The widget's context is cast to Activity, so the span must be shown inside an Activity's
		// view.
		hideKeyboard((Activity) context);
		Intent intent = new Intent(context, PopwinDialogActivity.class);
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_TYPE, 3);
		// The URL is sent under INTENT_DIALOG_CONTENT, and the content string under
		// INTENT_DIALOG_URL.
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_CONTENT, super.getURL());
		intent.putExtra(PopwinDialogActivity.INTENT_DIALOG_URL, content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void updateDrawState(TextPaint ds)
	{
		// URLSpan's default link drawing runs first; the colour and underline set after it
		// override those two parts.
		super.updateDrawState(ds);
		ds.setColor(GlobalData.globalContext.getResources().getColor(R.color.feed_detail_name_color));// 链接的颜色
		ds.setUnderlineText(false);// 链接不要下划线
	}
	
	private void hideKeyboard(Activity activity)
	{  
		View view = activity.getCurrentFocus();
		
		if(view != null)
		{
			inputMethod.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
