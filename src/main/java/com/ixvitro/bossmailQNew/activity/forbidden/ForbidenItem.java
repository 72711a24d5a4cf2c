/*
 * Defines what each forbidden-list row must supply: id, name, remark, head image, pinyin sort key,
 * header letter and a type flag telling persons from groups. Ordering comes from Comparable and
 * search from ISearchable.
 */
package com.ixvitro.bossmailQNew.activity.forbidden;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvitro.bossmailQNew.activity.search.ISearchable;

public abstract class ForbidenItem implements Comparable<ForbidenItem>,
		ISearchable {
	// 所有的ForbidenItem必须实现如下的方法
	public static final int PERSON_TYPE = 0;
	/**
	 * compareTo in both subclasses reads these flags to put groups before persons.
	 */
	public static final int GROUP_TYPE = 1;

	public abstract long getId();

	public abstract String getName();

	public abstract String getMark();

	public abstract Bitmap getHeadPic(Context context);

	public abstract String getVarchat();

	public abstract String getStartChar();
	
	public abstract int getType();
}
