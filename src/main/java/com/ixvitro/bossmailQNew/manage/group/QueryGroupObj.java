package com.ixvitro.bossmailQNew.manage.group;

import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.entity.QueryGroup;
import com.ixvitro.bossmailQNew.javaapi.WeakReference;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.util.BQLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends group search queries and hands results to listeners held by weak references. getInstance
 * gives a shared instance and createInstance a separate one. Each query uses an anonymous callback
 * that decodes the reply through GroupManager, saves each result to the database, replaces
 * groupList and notifies listeners. The isQuery flag keeps one name search per instance from
 * overlapping another.
 */
public class QueryGroupObj {
    private List<QueryGroup> groupList;
    private List<WeakReference<IQueryGroup>> iQueryGroup = new ArrayList<>();
    private static QueryGroupObj queryGroupObj;
    /**
     * Set only by queryGroup(String). It is cleared on a send failure, a parse error or a
     * completed result, including results of id-only queries.
     */
    private boolean isQuery = false;

    public interface IQueryGroup {
        void notifyQueryGroup(List<QueryGroup> groupList);

        void notifyQueryFailure();
    }

    public static QueryGroupObj getInstance() {
        if (queryGroupObj == null) {
            queryGroupObj = new QueryGroupObj();
        }
        return queryGroupObj;
    }

    public static QueryGroupObj createInstance() {
        return new QueryGroupObj();
    }

    /**
     * A query is sent only for a group id that is not already cached.
     */
    public void queryGroupWithCheckCache(long gid) throws IOException {
        if (GroupCache.getInstance().findGroupById(gid) == null) {
            executeQueryGroup("", gid);
        }
    }

    public void queryGroup(long gid) throws IOException {
        executeQueryGroup("", gid);
    }

    /**
     * The name doubles as an id when it parses as a number. Example: "123" sends filter "123" with
     * id 123. "abc" sends filter "abc" with id 0 and clears isQuery at once, so another name
     * search can start before "abc" replies.
     */
    public void queryGroup(String name) throws IOException {
        if (!isQuery) {
            isQuery = true;
            long gId = 0L;
            try {
                gId = Long.parseLong(name);
            } catch (Exception e) {
                isQuery = false;
            }
            executeQueryGroup(name, gId);
        }
    }

    private void executeQueryGroup(String filter, long gid) throws IOException {
        GroupManager manager = new GroupManager();
        IMessageCallBack iMessageCallBack = new IMessageCallBack() {
            @Override
            public void doSendSuccess(byte[] sendData) {

            }

            @Override
            public void doSendFailure() {
                isQuery = false;
                notifyQueryFailure();
            }

            @Override
            public void handleResult(byte[] result) {
                List<QueryGroup> res;
                GroupManager manager = new GroupManager();
                try {
                    res = manager.executeQueryRequest(result);
                } catch (ConvertDataException e) {
                    e.printStackTrace();

                    BQLog.error(ZzyUtil.dumpThrowable(e));
                    // A parse error clears isQuery and reports a failure, so later name
                    // searches can run.
                    isQuery = false;
                    notifyQueryFailure();
                    return;
                }
                // Each result is saved before groupList is replaced and listeners are notified.
                // isQuery is cleared only after the notification.
                for (QueryGroup q : res) {
                    q.saveToDb();
                }
                groupList = res;
                notifyQueryGroup(groupList);
                isQuery = false;
            }
        };
        manager.setQueryRequest(gid, filter, iMessageCallBack);
    }

    /**
     * Returns null when there are no results yet or the index is outside 0 to size minus 1.
     */
    public QueryGroup getQueryGroup(int index){
        if (groupList == null || groupList.size() <= index || index < 0) {
            return null;
        }

        return groupList.get(index);
    }

    public List<QueryGroup> getGroupList(){
        return groupList;
    }

    /**
     * Empties the stored list in place. Listeners that received this same list through
     * notifyQueryGroup see it emptied too.
     */
    public void clear(){
        if(groupList != null)
            groupList.clear();
    }

    public void addIQueryGroup(QueryGroupObj.IQueryGroup iqg) {
        iQueryGroup.add(new WeakReference<>(iqg));
    }

    public void removeIQueryGroup(QueryGroupObj.IQueryGroup iqg) {
        iQueryGroup.remove(new WeakReference<>(iqg));
    }

    /**
     * Listeners whose targets have been collected are skipped but not removed.
     */
    private void notifyQueryGroup(List<QueryGroup> list) {
        for (final WeakReference<QueryGroupObj.IQueryGroup> reference : iQueryGroup) {
            QueryGroupObj.IQueryGroup q = reference.get();
            if (q != null) {
                q.notifyQueryGroup(list);
            }
        }
    }

    private void notifyQueryFailure() {
        for (final WeakReference<QueryGroupObj.IQueryGroup> reference : iQueryGroup) {
            QueryGroupObj.IQueryGroup q = reference.get();
            if (q != null) {
                q.notifyQueryFailure();
            }
        }
    }
}
