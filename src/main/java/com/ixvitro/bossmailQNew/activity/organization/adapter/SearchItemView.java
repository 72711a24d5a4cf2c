/*
 * Search-box header row. inflateView builds it once from the search header layout and keeps that
 * view on later calls. setView applies the current skin's person-row background, so it needs
 * inflateView to have run first.
 */
package com.ixvitro.bossmailQNew.activity.organization.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.skin.SkinManager;

public class SearchItemView extends AbsOrganHeadItem {

	public SearchItemView(Context context) {
		super(context);
	}

	@Override
	public void setView() {
		view.setBackgroundResource(SkinManager.getInstance().getiSkin().getOrganListPersonBg());
	}

	@Override
	public void inflateView(LayoutInflater inflater) {
		if(view == null){
			view = inflater.inflate(R.layout.search_list_header_view, null);
		}
	}

}
