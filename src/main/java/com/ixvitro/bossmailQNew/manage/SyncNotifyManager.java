/*
 * Parses a sync notification from raw bytes and, depending on its type, starts a refresh: 1
 * reloads custom groups, 3 reloads contact groups and 4 reloads suppressed items. Type 2 and any
 * other value do nothing. A ConvertDataException from parsing reaches the caller, while an
 * IOException from starting a request shows a short toast.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.manage.addfriend.FriendHandlerManager;
import com.ixvitro.bossmailQNew.socket.data.SMessageSyncNotify;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;

/**
 * 同步完成通知管理类
 * 
 */
public class SyncNotifyManager {

    /**
     * 同步通知请求管理
     * 
     * @param data
     * @throws ConvertDataException
     */
    public void execute(byte[] data) throws ConvertDataException {
	DataParser dp = new DataParser(data);
	SMessageSyncNotify notify = new SMessageSyncNotify();
	notify.convertByDp(dp);
	try {
	    if (notify.type == 1) {
		// 自定义分组通知处理
		CustomGroupManager customGroupManager = new CustomGroupManager();
		customGroupManager.sendRequest();
	    } else if (notify.type == 2) {
		// 系统订阅分组通知处理

	    } else if (notify.type == 3) {
		// 用户联系人分组处理通知处理
		FriendHandlerManager manager = new FriendHandlerManager();
		manager.sendContactGroupRequest();
	    } else if (notify.type == 4) {
		// 删除分组中广告的需要抑制的通知处理
		GetNoHintItemsManager noHintItemsManager = new GetNoHintItemsManager();
		noHintItemsManager.sendRequest();
	    }
	} catch (IOException e) {
	    // The toast uses GlobalData.globalContext because this method has no context of its own.
	    AndroidUtil.showShortToast(GlobalData.globalContext, R.string.do_syncNotify_failed);
	    e.printStackTrace();
	}
    }
}
