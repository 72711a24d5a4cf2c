/*
 * Keeps groups in a SQLite table keyed by sid and keeps their member rows, held by GroupMemberDB,
 * in step with them. Every read goes through convertCursorToGroup, which also runs a member query,
 * so each Group returned already carries its members, admins and host. Writes go through
 * convertGroupToCV. The insert paths either replace a row found by sid or update some of its
 * fields, then rewrite the member rows. A Group's state field is stored in the is_deleted column,
 * and isforbidden is stored as 1 or 0.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.GroupMember;
import com.ixvitro.bossmailQNew.data.entity.QueryGroup;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class GroupDB extends AbstractDb {

    private static final Logger logger = Logger.getLogger("");

    /**
     * Table and column names are used both by the queries below and by getCreateSQL, so renaming
     * one here changes the schema and every query together.
     */
    protected static String TABLE_NAME = "_group";

    protected static String SID = "sid";
    protected static String NAME = "name";
    protected static String REMARK = "remark";
    protected static String UPDATETIME = "updatetime";
    protected static String IS_DELETED = "is_deleted";
    protected static String ISFORBIDDEN = "isforbidden";
    protected static String CHECKMODE = "checkmode";

    /**
     * The sid column is the primary key, so at most one row can match. The result is that row with
     * its members loaded, or null when no row matches.
     */
    public Group findGroupById(long sid) {
        String queryString = "select * from " + TABLE_NAME + " where "
                + SID + "=?";
        Cursor cursor = db.rawQuery(queryString, new String[]{sid + ""});
        Group result = null;
        if (cursor != null && cursor.moveToFirst()) {
            result = convertCursorToGroup(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Reads the single row returned by the max() aggregate; 0 stays as the result only when the
     * cursor has no first row to read.
     */
    public long getMaxtime() {
        String queryString = "select max(" + UPDATETIME + ") from "
                + TABLE_NAME;
        Cursor cursor = db.rawQuery(queryString, null);
        long result = 0;
        if (cursor != null && cursor.moveToFirst()) {
            result = cursor.getLong(0);
        }
        cursor.close();
        return result;
    }

    public List<Group> findAllGroup() {
        String queryString = "select * from " + TABLE_NAME;
        // Each row read here triggers one more query for that group's members inside
        // convertCursorToGroup.
        Cursor cursor = db.rawQuery(queryString, new String[]{});
        List<Group> result = new ArrayList<Group>(cursor.getCount());
        while (cursor.moveToNext()) {
            Group group = convertCursorToGroup(cursor);
            // state 4: group is being deleted
            if (group.state != 4) {
                result.add(group);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Acts as a replace: when sId is nonzero and a row already exists, the group and all its
     * member rows are removed first, so the insert does not clash with the primary key on sid. The
     * member rows come only from group.members, which must not be null because the loop in
     * insertGroupMembers iterates it.
     */
    public void insertGroup(Group group) {
        logger.warn("insert:" + group);
        ContentValues contentValues = convertGroupToCV(group);
        contentValues.put(SID, group.sId);
        if (group.sId != 0) {
            Group g = findGroupById(group.sId);
            if (g != null) {
                deleteGroupCompletelyById(group.sId);
            }
        }
        db.insert(TABLE_NAME, null, contentValues);
        new GroupMemberDB().insertGroupMembers(group.members);
    }

    /**
     * For a group already stored, all member rows are cleared and only remark, name and checkmode
     * are rewritten; updatetime, is_deleted and isforbidden keep their stored values. For a new
     * group, the whole queryGroup.group is inserted under getGroupSid(). In both branches the only
     * member row written afterwards is the host.
     */
    public void insertQueryGroup(QueryGroup queryGroup) {
        logger.warn("insert:" + queryGroup);
        Group g = findGroupById(queryGroup.getGroupSid());
        if (g != null) {
            GroupMemberDB groupMemberDB = new GroupMemberDB();
            groupMemberDB.deleteAllGroupMember(queryGroup.getGroupSid());
            ContentValues contentValues = new ContentValues();
            contentValues.put(REMARK, queryGroup.getRemark());
            contentValues.put(NAME, queryGroup.getGroupName());
            contentValues.put(CHECKMODE, queryGroup.getCheckMode());
            db.update(TABLE_NAME, contentValues,
                    SID + "=?",
                    new String[]{queryGroup.getGroupSid() + ""});

        } else {
            ContentValues contentValues = convertGroupToCV(queryGroup.group);
            contentValues.put(SID, queryGroup.getGroupSid());
            db.insert(TABLE_NAME, null, contentValues);
        }
        // lever 1: group host
        new GroupMemberDB().insertGroupMember(new GroupMember(
                queryGroup.getGroupSid(), queryGroup.hostId, Group.LEVER_HOST));
        // Gives the host an entry in PersonCache under hostId with hostName; the 0L argument is
        // passed as it stands.
        PersonCache.insertEmptyNewPersonById(queryGroup.hostId, 0L, queryGroup.hostName);
    }

    /**
     * There are three outcomes. If no row exists, the group is inserted with a single host member.
     * If a row exists whose state is not STATE_NORMAL, its members are replaced by the host alone
     * and remark, name and checkmode are updated, but its state column is left as it is. If the
     * stored group is in STATE_NORMAL, nothing is written.
     */
    public void insertGroupByCheckInfo(Group group, long hostId) {
        Group grp = findGroupById(group.sId);
        if (null == grp) {
            ContentValues contentValues = convertGroupToCV(group);
            contentValues.put(SID, group.sId);
            db.insert(TABLE_NAME, null, contentValues);
            new GroupMemberDB().insertGroupMember(new GroupMember(
                    group.sId, hostId, Group.LEVER_HOST));
        } else {
            if (grp.state != Group.STATE_NORMAL) {
                GroupMemberDB groupMemberDB = new GroupMemberDB();
                groupMemberDB.deleteAllGroupMember(group.sId);
                ContentValues contentValues = new ContentValues();
                contentValues.put(REMARK, group.remark);
                contentValues.put(NAME, group.name);
                contentValues.put(CHECKMODE, group.checkMode);
                db.update(TABLE_NAME, contentValues,
                        SID + "=?",
                        new String[]{group.sId + ""});
                groupMemberDB.insertGroupMember(new GroupMember(
                        group.sId, hostId, Group.LEVER_HOST));
            }
        }
    }

    public void insertGroup(List<Group> groups) {
        for (Group group : groups) {
            insertGroup(group);
        }
    }

    /**
     * Runs one UPDATE per group, each matched by sId.
     */
    public void updateGroupStates(List<Group> groups) {
        for (Group group : groups) {
            updateGroupState(group.sId, group.state);
        }
    }

    /**
     * The state value goes into the is_deleted column, and both numbers are joined into the SQL
     * text.
     */
    public void updateGroupState(long sid, int state) {
        logger.warn("update:" + sid);
        String s = "update " + TABLE_NAME + " set " + IS_DELETED + " = "
                + state + " where " + SID + "=" + sid;
        db.execSQL(s);
    }

    /**
     * The array argument is placed verbatim inside in(...), so it must be a comma-separated list
     * of sids. For example, "3,7" gives "where sid in(3,7)". Every listed row gets isforbidden 1
     * and the same updatetime.
     */
    public void updateGroupToNoHint(String array, long updateTime) {
        String s = "update " + TABLE_NAME + " set isforbidden = 1" + ", updatetime = " + updateTime + " where sid in(" + array + ")";
        db.execSQL(s);
    }

    /**
     * This mirrors updateGroupToNoHint, but sets isforbidden to 0.
     */
    public void updateGroupToHint(String array, long updateTime) {
        String s = "update " + TABLE_NAME + " set isforbidden = 0" + ", updatetime = " + updateTime + " where sid in(" + array + ")";
        db.execSQL(s);
    }

    /**
     * All columns, sid included, are rewritten from the object, and member rows are not touched.
     * The method returns the number of rows updated, which is 0 when no row has that sid.
     */
    public int updateGroupInfoById(Group group) {
        logger.warn("update:" + group);
        ContentValues contentValues = convertGroupToCV(group);
        return db.update(TABLE_NAME, contentValues,
                SID + "=?",
                new String[]{group.sId + ""});
    }

    /**
     * Adds up the per-group update counts. For example, three groups of which one is not stored
     * give 2.
     */
    public int updateGroupsById(List<Group> groups) {
        int i = 0;
        for (Group group : groups) {
            i += updateGroupInfoById(group);
        }
        return i;
    }

    /**
     * 从数据库中完全删除。
     */
    public void deleteGroupsCompletely(List<Group> groups) {
        for (Group group : groups) {
            deleteGroupCompletelyById(group.sId);
        }
    }

    /**
     * Member rows are deleted before the group row, so no members remain under a sid whose group
     * row is gone.
     */
    public void deleteGroupCompletelyById(long groupId) {
        logger.info("delete:" + groupId);
        new GroupMemberDB().deleteAllGroupMember(groupId);
        db.delete(TABLE_NAME, SID + "=?",
                new String[]{groupId + ""});
    }

    /**
     * The boolean isforbidden becomes 1 or 0, and state is stored in the is_deleted column.
     */
    protected ContentValues convertGroupToCV(Group group) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SID, group.sId);
        contentValues.put(NAME, group.name);
        contentValues.put(REMARK, group.remark);
        contentValues.put(UPDATETIME, group.updateTime);
        contentValues.put(IS_DELETED, group.state);
        contentValues.put(ISFORBIDDEN, group.isforbidden ? 1 : 0);
        contentValues.put(CHECKMODE, group.checkMode);
        return contentValues;
    }

    /**
     * Columns are looked up by name, so the column order of select * does not matter. isforbidden
     * is true only when the stored value is exactly 1. The final call fills members, admins, host
     * and allCount from the member table.
     */
    protected Group convertCursorToGroup(Cursor cursor) {
        Group group = new Group();
        group.sId = cursor.getLong(cursor.getColumnIndex(SID));
        group.name = cursor.getString(cursor.getColumnIndex(NAME));
        group.remark = cursor.getString(cursor.getColumnIndex(REMARK));
        group.updateTime = cursor.getLong(cursor.getColumnIndex(UPDATETIME));
        group.checkMode = cursor.getShort(cursor.getColumnIndex(CHECKMODE));
        group.state = cursor.getInt(cursor.getColumnIndex(IS_DELETED));
        group.isforbidden = cursor.getInt(cursor.getColumnIndex(ISFORBIDDEN)) == 1;
        new GroupMemberDB().getGroupMember(group);
        return group;
    }

    /**
     * sid is declared "integer primary key", which SQLite makes the rowid, so each sid holds at
     * most one row.
     */
    public static String getCreateSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ");
        sql.append(TABLE_NAME + "(");
        sql.append(SID + " integer primary key,");
        sql.append(NAME + " varchar,");
        sql.append(REMARK + " varchar,");
        sql.append(IS_DELETED + " integer,");
        sql.append(CHECKMODE + " integer,");
        sql.append(UPDATETIME + " long,");
        sql.append(ISFORBIDDEN + " integer");
        sql.append(");");
        return sql.toString();
    }

    public static String getDestroySQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("drop table if exists ");
        sql.append(TABLE_NAME + ";");
        return sql.toString();
    }

}
