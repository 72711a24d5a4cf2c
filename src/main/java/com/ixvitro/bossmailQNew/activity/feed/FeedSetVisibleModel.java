/*
 * Builds a DeptData structure on construction and returns its list of organization items on
 * request, every call reading that same instance.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import android.content.Context;

import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.StructData;

import java.util.List;

public class FeedSetVisibleModel {
    private StructData data;

    public FeedSetVisibleModel(Context context) {
        init();
    }

    private void init() {
        data = new DeptData();
    }

    public List<IOrganItem> getDataList() {
        return data.getStructList();
    }
}
