/*
 * Base for the fixed header rows above the organization list: subclasses create their view in
 * inflateView and store it in view, and refresh it in setView; getView returns null until
 * inflateView has run.
 */
package com.ixvitro.bossmailQNew.activity.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class AbsOrganHeadItem {
	protected View view;
	protected Context context;
	public AbsOrganHeadItem(Context context) {
		this.context = context;
	}
	public View getView() {
		return view;
	}
	public abstract void inflateView(LayoutInflater inflater);
	public abstract void setView();
}
