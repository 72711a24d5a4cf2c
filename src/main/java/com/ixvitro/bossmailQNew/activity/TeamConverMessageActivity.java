/*
 * Group information screen; doOnCreate is empty and adds no views.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;

/**
 * 群组信息
 */
public class TeamConverMessageActivity extends CoreActivity {

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
	}

}
