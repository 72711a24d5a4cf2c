/*
 * Shows a two-option bottom menu for one comment. Picking the first option writes state 3 to the
 * comment through FeedCommentDB inside a transaction and calls delFailCommentById on the feed
 * cache. If the feed server is connected, it also sends a cancel request through
 * FeedHandlerManager with a callback keyed by the comment id. The caller's handler then receives
 * REFRESH_VIEW so it can redraw. The second option closes the menu without doing anything.
 */
package com.ixvitro.bossmailQNew.activity.feed;

import android.content.Context;
import android.os.Handler;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.feed.callback.DelCommentCallback;
import com.ixvitro.bossmailQNew.activity.feed.item.FeedCommentItem;
import com.ixvitro.bossmailQNew.custom.popwin.BottomPopwin;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.feedDatabase.FeedCommentDB;
import com.ixvitro.bossmailQNew.manage.feed.FeedHandlerManager;

/**
 * 删除、查看评论的popwin
 */
public class FeedCommentDelBottomPopwin extends BottomPopwin {
    /**
     * 删除评论等相关操作完成，刷新视图
     */
    public static final int REFRESH_VIEW = 100;
    private Handler handler;
    private FeedCommentItem delcomment;

    public FeedCommentDelBottomPopwin(Context context, FeedCommentItem row,
                               Handler handler) {
        // Option indexes follow this array's order: index 0 is delete and index 1 is cancel,
        // matching the cases in handleClickListener.
        super(new int[] { R.string.feedcomment_del, R.string.cancel }, context);
        this.delcomment = row;
        this.handler = handler;
    };

    /**
     * BottomPopwin选项的点击事件
     * 
     * @param which
     *            点击选项的index
     */
    @Override
    protected void handleClickListener(int which) {
        switch (which) {
            case 0:
                //删除留言
                doDelFeedcomment();
                // REFRESH_VIEW is posted as soon as doDelFeedcomment returns. That happens even if
                // the database write or the server request threw, because both catch their own
                // exceptions.
                handler.sendEmptyMessage(REFRESH_VIEW);
                break;
            case 1:// 取消按钮
                break;
        }
    }

    /**
     * 将留言置为待删除状态
     */
    private void doDelFeedcomment()
    {
        // The state is set on the in-memory comment before the write, because setState persists
        // the object's current state. The in-memory object keeps state 3 even if the write fails.
        delcomment.getFeedComment().state = 3;
        FeedCommentDB dba = new FeedCommentDB();
        dba.beginTransaction();
        try
        {
            dba.setState(delcomment.getFeedComment());
            dba.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // endTransaction runs in finally. If setState threw, setTransactionSuccessful was
            // skipped and the transaction ends without being marked successful.
            dba.endTransaction();
        }
        
        FeedCache.getInstance().delFailCommentById(delcomment.getFeedComment());
        
        // When the feed server is not connected, only the local database and cache changes are
        // made and no request is sent.
        if (FeedCache.getInstance().isConnectedFeedServer()) {
            FeedHandlerManager manager = new FeedHandlerManager();
            DelCommentCallback callback = new DelCommentCallback(
                    delcomment.getId());
            try {
                manager.sendCancelComment(delcomment.getId(), callback);
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
    }
}
