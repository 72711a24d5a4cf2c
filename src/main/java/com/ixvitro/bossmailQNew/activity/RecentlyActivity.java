/*
 * Shows recent chats, or a placeholder layout when there are none. A RecentlyModel is built with a
 * main-looper handler and is registered with BaseChatCache and PersonCache only between onResume
 * and onPause. The model posts messages that RecentlyHandler turns into adapter updates. Each
 * resume reloads the whole list from the model, so changes made while paused are picked up.
 */
package com.ixvitro.bossmailQNew.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.recently.RecentlyAdapter;
import com.ixvitro.bossmailQNew.activity.recently.RecentlyModel;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;

public class RecentlyActivity extends CoreActivity{
    private ListView recentlyLv;
    private LinearLayout recentlyNoItemLayout;
    private RecentlyModel model;
    private RecentlyAdapter adapter;

    private Handler handler;
    @Override
    protected void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.recently);
        initViews();
        initComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and removing in onPause means the model only gets chat and person
        // notices while the activity is in the foreground.
        BaseChatCache.registerMsgNotice(model);
        PersonCache.registerIPersonChange(model);
        PersonCache.registerIPersonOffline(model);
        model.reloadData();
        adapter.setItemList(model.getDataList());
        refreshAdapter(true);
    }

    @Override
    protected void onPause() {
        BaseChatCache.removeMsgNotice(model);
        PersonCache.removeIPersonChange(model);
        PersonCache.removeIPersonOffline(model);
        super.onPause();
    }

    private void initViews() {
        recentlyLv = (ListView) findViewById(R.id.recently_list);
        recentlyNoItemLayout = (LinearLayout) findViewById(R.id.recentlyNoItemLayout);
    }

    private void initComponents() {
        // The handler must exist before the model, which keeps it. The adapter reads repostHandler
        // from AddChatRepostMemberActivity.instance, so that static instance must be set before
        // this activity is created.
        handler = new RecentlyHandler(this.getMainLooper());
        model = new RecentlyModel(handler, this);
        adapter = new RecentlyAdapter(this, AddChatRepostMemberActivity.instance.repostHandler);
        recentlyLv.setAdapter(adapter);
    }

    /**
     * 刷新adapter,如果没有有效的item,则显示占位图
     */
    private void refreshAdapter(boolean showDB) {
        // After the adapter refreshes, a count below 1 swaps the list for the placeholder. Both
        // views are set every time so the screen stays right as items come and go.
        adapter.refreshAdapter(showDB);
        int count = adapter.getCount();
        if (count < 1) {
            recentlyNoItemLayout.setVisibility(View.VISIBLE);
            recentlyLv.setVisibility(View.GONE);
        } else {
            recentlyNoItemLayout.setVisibility(View.GONE);
            recentlyLv.setVisibility(View.VISIBLE);
        }
    }

    private class RecentlyHandler extends Handler {
        public RecentlyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 301, 302 and 306 each add the single BaseChat in msg.obj and refresh with
            // true. Code 303 reloads the full list from the model and refreshes with false. Other
            // codes are ignored.
            switch (msg.what) {
                case 301:
                case 302:
                    adapter.addItem((BaseChat) msg.obj);
                    refreshAdapter(true);
                    break;
                case 306:
                    adapter.addItem((BaseChat) msg.obj);
                    refreshAdapter(true);
                    break;
                case 303:
                    model.reloadData();
                    adapter.setItemList(model.getDataList());
                    refreshAdapter(false);
                    break;
                default:
                    break;
            }
        }
    }
}
