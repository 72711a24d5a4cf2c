/*
 * Makes a person's name in feed text tappable. A tap opens that person's feed list; if PersonCache
 * has no such person or its type flag is true, it shows a not-exist toast and purges that person's
 * feeds and comments from FeedCache.
 */
package com.ixvitro.bossmailQNew.custom.linkspan;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.MyFeedListActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

/**
 *	圈子正文中人名的点击Span类
 */
public class FeedClickableSpan extends ClickableSpan
{
	private long personId;
	
	public FeedClickableSpan(long personId)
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
		Person person = PersonCache.getPersonById(personId);
		
		// A null lookup and a true type take the same branch, so the FeedCache cleanup runs in
		// both cases.
		if(person == null || person.type == true)
		{
			AndroidUtil.showShortToast_All(GlobalData.globalContext, R.string.person_not_exist);
			FeedCache.getInstance().deletePersonFeedAndComment(personId);
		}
		else
		{
			Intent intent = new Intent(GlobalData.globalContext, MyFeedListActivity.class);
			intent.putExtra("personId", personId);
			// CLEAR_TOP drops activities stacked above an existing MyFeedListActivity in its task;
			// NEW_TASK is needed because the start comes from GlobalData.globalContext rather than
			// an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			GlobalData.globalContext.startActivity(intent);
		}
	}
}
