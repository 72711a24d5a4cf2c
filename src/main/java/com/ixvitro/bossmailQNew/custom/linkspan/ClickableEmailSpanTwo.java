/*
 * Draws an email address in the link colour with no underline. A tap hands it to whatever app
 * handles a mailto URI, and shows a toast when starting one fails.
 */
package com.ixvitro.bossmailQNew.custom.linkspan;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

public class ClickableEmailSpanTwo extends ClickableSpan
{
	private String emailStr;
	
	public ClickableEmailSpanTwo(String emailStr)
	{
		this.emailStr = emailStr;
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
		Intent localIntent = new Intent("android.intent.action.SENDTO");
		
		StringBuilder valueBuilder = new StringBuilder();
		// The address is appended unchanged after the mailto scheme, with no encoding.
		valueBuilder.append("mailto:").append(emailStr);
		
		localIntent.setData(Uri.parse(valueBuilder.toString()));
		// The start comes from GlobalData.globalContext rather than the widget's Activity, and
		// Android requires NEW_TASK when starting from a non-Activity context.
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		try
		{
			GlobalData.globalContext.startActivity(localIntent);
		}
		catch(Exception e)
		{
			// Reached when startActivity throws, for instance when no installed app handles the
			// SENDTO intent.
			AndroidUtil.showShortToast_All(GlobalData.globalContext, R.string.no_found_email_app);
		}
	}
}
