/*
 * Keeps a registry of ICheckNotice listeners behind a lazily created singleton and passes an
 * add-check-message event to each of them. Registration and removal lock the list, while
 * noticeAddCheckMsg iterates over what GroupCache.copyOf returns.
 */
package com.ixvitro.bossmailQNew.data.cache;

import com.ixvitro.bossmailQNew.activity.iupdate.ICheckNotice;

import java.util.ArrayList;
import java.util.List;

public class CheckMsgCache {

    private static CheckMsgCache instance;

    private List<ICheckNotice> iNoticeList = new ArrayList<ICheckNotice>();

    public static CheckMsgCache getInstance() {
        if (instance == null) {
            instance = new CheckMsgCache();
        }
        return instance;
    }

    public void noticeAddCheckMsg() {
        for (ICheckNotice i : GroupCache.copyOf(iNoticeList)) {
            i.addCheckMsg();
        }
    }

    public void removeINotice(ICheckNotice i) {
        synchronized (iNoticeList) {
            iNoticeList.remove(i);
        }
    }

    public void registerINotice(ICheckNotice i) {
        synchronized (iNoticeList) {
            iNoticeList.add(i);
        }
    }
}
