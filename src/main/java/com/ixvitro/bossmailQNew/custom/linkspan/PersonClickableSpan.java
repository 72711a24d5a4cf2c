/*
 * Draws a person's name in the link colour with no underline. A tap opens PersonInfoActivity for
 * that personId, with the extra type set to 0.
 */
package com.ixvitro.bossmailQNew.custom.linkspan;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.PersonInfoActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;

/**
 * 联系人信息中人名的,打开联系人详细信息
 *
 */
public class PersonClickableSpan extends ClickableSpan
{
	private long personId;
	
	public PersonClickableSpan(long personId)
	{
		this.personId = personId;
	}
	
	@Override
	public void updateDrawState(TextPaint ds)
	{
		ds.setColor(GlobalData.globalContext.getResources().getColor(R.color.feed_detail_name_color));
		ds.setUnderlineText(false);
	}
	
	@Override
	public void onClick(View widget)
	{
		Intent intent  = new Intent();
		intent.setClass(GlobalData.globalContext, PersonInfoActivity.class);
		intent.putExtra("personId", personId);
		intent.putExtra("type", 0);
		// Starting from GlobalData.globalContext needs NEW_TASK; CLEAR_TOP drops any activities
		// above an existing PersonInfoActivity in its task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GlobalData.globalContext.startActivity(intent);
	}
}
