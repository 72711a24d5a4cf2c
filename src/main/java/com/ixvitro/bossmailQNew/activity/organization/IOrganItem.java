/*
 * Defines the common base of every row in the organization lists, either a person or a parent node
 * such as a department, group or domain. Each row carries its depth in lever, which the adapters
 * turn into left indentation, and an isExtended flag for whether its children are shown.
 * Subclasses supply the identity, name, type, check state, chat intent and head picture. They also
 * supply one clickItem overload per adapter type, so an adapter passes itself and the model, and
 * the overload picked by its static type handles the click.
 */
package com.ixvitro.bossmailQNew.activity.organization;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ixvitro.bossmailQNew.activity.addmember.ChooseGroupAdapter;
import com.ixvitro.bossmailQNew.activity.feed.FeedSetVisibleAdapter;
import com.ixvitro.bossmailQNew.activity.feed.FeedVisibleAdapterModel;
import com.ixvitro.bossmailQNew.activity.organization.adapter.AbsOrganizationAdapter;
import com.ixvitro.bossmailQNew.activity.search.ISearchable;

public abstract class IOrganItem implements Comparable<IOrganItem>, ISearchable
{
	public static final int PERSON_TYPE = 0;
	public static final int DEPT_TYPE   = 1;
	public static final int TYPE_PERSON = PERSON_TYPE;
	public static final int TYPE_DEPT   = DEPT_TYPE;
	/** A node that has children (a department or group). */
	public static final int PARENT      = DEPT_TYPE;
	/**
	 * Number of row types; the getType values 0 and 1 stay below it, as Android view-type
	 * recycling requires.
	 */
	public static final int TYPE_COUNT = 2;
	public static final int ID_GROUP_DEPT =  Integer.MAX_VALUE - 2;
	public static final int ID_CUSTOM_DEPT = Integer.MAX_VALUE - 1;

	public int              lever;
	public boolean          isExtended;

	@Override
	public String toString() {
		return "IOrganItem [lever=" + lever + ", isExtended=" + isExtended + "]";
	}
	
	public abstract long getId( );
	public abstract String getName( );
	public abstract String getTypeName(Context context);
	public abstract int getType( );
	public abstract void setDeptChecked( boolean isChecked );
	public abstract boolean isCheck( );
	public abstract void setCheck(boolean isChecked);
	public abstract Intent getChatIntent( Context context );
	public abstract boolean isEnable();
	
	public abstract void clickItem( AbsOrganizationAdapter adapter, OrganizationAdapterModel model,int position,Context context );
	public abstract void clickItem( ChooseGroupAdapter adapter, OrganizationAdapterModel model,int position,Context context );
	public abstract void clickItem( CustomGroupListAdapter adapter, OrganizationAdapterModel model,int position,Context context );
	public abstract Bitmap getHeadPic(Context context);
	public abstract void clickDeptItem( FeedSetVisibleAdapter adapter, FeedVisibleAdapterModel model, int position, Context context );
}
