/*
 * Searches people, custom groups and groups in the app caches on a background task, wraps them as
 * organisation items, sorts them with the shared comparator and posts the list to the main thread.
 * AdapterHandler, bound to the main looper, swaps in the new result list and refreshes the view,
 * so resultList is replaced only on the main thread. Searches are queued through
 * SingleSearchTaskPool, so a new keyword drops an older search that has not started yet.
 */
package com.ixvitro.bossmailQNew.activity.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.customgroup.OrganCustomGroup;
import com.ixvitro.bossmailQNew.activity.customgroup.OrganGroup;
import com.ixvitro.bossmailQNew.activity.organ.OrganSearchPerson;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.activity.organization.OrganFactory;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description:搜索完整页面的结果
 */
public class SearchAllResultAdapter extends OrganSearchResultAdapter {
    private AdapterHandler handler;
    private List<IOrganItem> temp;

    private class AdapterHandler extends Handler {
        public AdapterHandler() {
            // context is assigned by the OrganSearchResultAdapter constructor, which finishes
            // before this handler is created, so the main looper can be looked up here.
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 means a search finished and msg.obj holds its sorted results.
            if (msg.what == 0) {
                // The list is replaced rather than filled, so the worker thread never changes the
                // list the ListView is reading.
                resultList = (List<IOrganItem>) msg.obj;
                notifyDataSetChanged();
            }
        }
    }

    public SearchAllResultAdapter(Context context) {
        super(context);
        handler = new AdapterHandler();
    }

    @Override
    public void search(final String key) {
        // The Thread is used only as a Runnable: the pool calls run() on its own worker thread and
        // never starts it.
        SingleSearchTaskPool.getInstance().putThread(new Thread() {
            @Override
            public void run() {
                List<Person> customList = PersonCache.searchPerson(key);
                List<CustomGroup> customGroupList = CustomGroupCache.getInstance().searchCustomGroup(key);
                List<Group> groupList = GroupCache.getInstance().searchGroup(key);
                // Capacity is the sum of the three result sizes, so the merged list does not need
                // to grow.
                List<IOrganItem> temp = new ArrayList(customList.size() + customGroupList.size() + groupList.size());
                for (Person person : customList) {
                    OrganSearchPerson organPerson = OrganFactory.getInstance().createOrganSearchPerson(person, 0);
                    temp.add(organPerson);
                }
                for (CustomGroup customGroup : customGroupList) {
                    OrganCustomGroup organCustomGroup = new OrganCustomGroup(customGroup);
                    temp.add(organCustomGroup);
                }
                for (Group group : groupList) {
                    OrganGroup organGroup = new OrganGroup(group);
                    temp.add(organGroup);
                }
                // Sorting on the worker keeps the main thread free; the order is by sort level,
                // then by sort string.
                Collections.sort(temp, comparator);
                // what 0 matches the check in AdapterHandler.handleMessage.
                handler.obtainMessage(0, temp).sendToTarget();
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position instead of the parent's id lookup, so item ids do not tell
        // rows apart.
        return 0;
    }
}
