package com.ixvitro.bossmailQNew.manage.group;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.javaapi.WeakReference;
import com.ixvitro.bossmailQNew.model.infomation.GroupCheckInformation;
import com.ixvitro.bossmailQNew.socket.data.group.SMessageGroupTransAck2;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.util.BQLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared holder for one pending join-group request. A caller sets a GroupCheckInformation, asks
 * isNeedCheck, then calls applyJionGroup. The same instance serves as the message callback for the
 * reply, which it decodes with GroupCheckInfoManager and forwards as state and failure tip to
 * every registered IJoinGroup still reachable through its weak reference.
 */
public class JoinGroup implements IMessageCallBack {
    private static JoinGroup joinGroup;
    private List<WeakReference<IJoinGroup>> iJoinGroups = new ArrayList<>();
    private GroupCheckInformation gcInfo;

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static JoinGroup getInstance() {
        if (joinGroup == null) {
            joinGroup = new JoinGroup();
        }
        return joinGroup;
    }

    public void setGcInfo(GroupCheckInformation gcInfo) {
        this.gcInfo = gcInfo;
    }

    /**
     * Check mode 1 means the join needs checking. setGcInfo must have been called, and clear not
     * called since, or gcInfo is null here.
     */
    public boolean isNeedCheck() {
        return gcInfo.getCheckMode() == 1;
    }

    public void applyJionGroup(String note) {
        gcInfo.apply(note);
    }

    @Override
    public void doSendFailure() {
        AndroidUtil.showShortToastNotUi(R.string.result_failure);
    }

    @Override
    public void doSendSuccess(byte[] data) {

    }

    /**
     * If decoding fails, the error is logged and no listener is told anything.
     */
    @Override
    public void handleResult(byte[] result) {
        GroupCheckInfoManager manager = new GroupCheckInfoManager();
        SMessageGroupTransAck2 sMsgGroupTrans2 = null;
        try {
            sMsgGroupTrans2 = manager.executeJoinGroup(result);
        } catch (ConvertDataException e) {
            e.printStackTrace();
            BQLog.error(ZzyUtil.dumpThrowable(e));
            return;
        }
        getInstance().notifyJoinGroupResult(sMsgGroupTrans2.state, sMsgGroupTrans2.getFailureTip());
    }

    public void addIJoinGroup(IJoinGroup ijoin) {
        iJoinGroups.add(new WeakReference<>(ijoin));
    }

    /**
     * Removal depends on how this WeakReference type defines equality, since a new wrapper is
     * passed to remove.
     */
    public void removeIJoinGroup(IJoinGroup group) {
        iJoinGroups.remove(new WeakReference<>(group));
    }

    /**
     * References whose target is gone are skipped but stay in the list.
     */
    public void notifyJoinGroupResult(int state, String toask) {
        for (final WeakReference<IJoinGroup> reference : iJoinGroups) {
            IJoinGroup group = reference.get();
            if (group != null) {
                group.notifyJoinGroupResult(state, toask);
            }
        }
    }

    /**
     * Drops only the request information; registered listeners remain.
     */
    public void clear() {
        gcInfo = null;
    }

    public interface IJoinGroup {
        void notifyJoinGroupResult(int state, String toask);
    }
}
