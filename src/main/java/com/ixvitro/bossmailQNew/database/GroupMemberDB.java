/*
 * Keeps group membership rows in a table whose primary key is the pair (group_id, person_id), so a
 * person appears at most once in each group, with one lever value per row. GroupDB calls this
 * class to load a group's members, to write them and to clear them. getGroupMember turns the rows
 * into the members, admins and host fields of a Group. Updates and deletes find rows by group and
 * person, except updateGroupHost, which finds the row by lever.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.data.entity.Group;
import com.ixvitro.bossmailQNew.data.entity.GroupMember;

import java.util.List;
import java.util.Vector;

public class GroupMemberDB extends AbstractDb {

    protected static String TABLE_NAME = "group_member";

    protected static String GROUP_ID = "group_id";
    protected static String PERSON_ID = "person_id";
    protected static String LEVER = "lever";

    /**
     * Rows come back in descending lever order and every row is added to members. LEVER_ADMIN rows
     * are appended to the existing admins list, so calling this twice on the same Group adds each
     * admin twice. If several rows carry LEVER_HOST, the last one read becomes host. allCount is
     * set only after the loop, once members is complete.
     */
    public void getGroupMember(Group group) {
        String query = "select * from " + TABLE_NAME + " where " + GROUP_ID
                + "=? order by " + LEVER + " desc";
        Cursor cursor = db.rawQuery(query, new String[]{group.sId + ""});
        group.members = new Vector<GroupMember>(cursor.getCount());
        while (cursor.moveToNext()) {
            GroupMember groupMember = convertCursorToGroupMember(cursor);
            group.members.add(groupMember);
            // lever 1: host, lever 2: admin
            switch (groupMember.lever) {
                case Group.LEVER_ADMIN:
                    group.admins.add(groupMember);
                    break;
                case Group.LEVER_HOST:
                    group.host = groupMember;
                    break;
            }
        }
        group.allCount = group.getSize();
        cursor.close();
    }

    /**
     * Takes personId first and the group sid second. It returns true as soon as one matching row
     * is read, and false when none exists.
     */
    public boolean isContainBySidAndPersonId(long personId, long gsid) {
        String sql = "select * from " + TABLE_NAME + " where " + GROUP_ID
                + " = " + gsid + " and " + PERSON_ID + " = " + personId
                + " order by " + LEVER + " desc";
        Cursor cursor = db.rawQuery(sql, null);
        GroupMember groupMember = null;
        while (cursor.moveToNext()) {
            groupMember = convertCursorToGroupMember(cursor);
            break;
        }
        cursor.close();
        return groupMember != null ? true : false;
    }

    /**
     * Runs one delete per member, matching both its person and its group.
     */
    public void deleteGroupMember(List<GroupMember> groupMembers) {
        for (GroupMember groupMember : groupMembers) {
            db.delete(TABLE_NAME, PERSON_ID + "=? and " + GROUP_ID
                            + "=?",
                    new String[]{groupMember.personId + "",
                            groupMember.groupId + ""});
        }
    }

    /**
     * Rewrites group_id, person_id and lever of the matching row. If no row matches, nothing
     * changes and no row is added.
     */
    public void updateLever(long gid, long pid, int lever) {
        GroupMember groupMember = new GroupMember(gid, pid, lever);
        ContentValues contentValues = convertGroupMemberToCV(groupMember);
        db.update(TABLE_NAME, contentValues, GROUP_ID + "=? and "
                        + PERSON_ID + "=?",
                new String[]{gid + "", pid + ""});
    }

    /**
     * Removes the listed persons from a single group, one delete per id.
     */
    public void deleteGroupMember(List<Long> pids, long gsid) {
        for (Long pid : pids) {
            db.delete(TABLE_NAME, PERSON_ID + "=? and " + GROUP_ID + "=?",
                    new String[]{pid + "", gsid + ""});
        }
    }

    public void deleteAllGroupMember(long gsid) {
        db.delete(TABLE_NAME, GROUP_ID + "=?", new String[]{gsid + ""});
    }

    public void updateGroupMember(GroupMember groupMember) {
        ContentValues contentValues = convertGroupMemberToCV(groupMember);
        db.update(TABLE_NAME, contentValues, PERSON_ID + "=? and "
                        + GROUP_ID + "=?",
                new String[]{groupMember.personId + "",
                        groupMember.groupId + ""});
    }

    /**
     * Finds the row with lever 1 in group sid and moves it to person pid, keeping lever 1. pid
     * must not already have a row in that group, because the key allows one row per (group_id,
     * person_id) pair.
     */
    public void updateGroupHost(long sid, long pid) {
        GroupMember groupMember = new GroupMember(sid, pid, 1);
        ContentValues contentValues = convertGroupMemberToCV(groupMember);
        db.update(TABLE_NAME, contentValues, LEVER + "=? and "
                        + GROUP_ID + "=?",
                new String[]{"1", sid + ""});
    }

    public void insertGroupMembers(List<GroupMember> groupMembers) {
        for (GroupMember groupMember : groupMembers) {
            insertGroupMember(groupMember);
        }
    }

    /**
     * SQLiteDatabase.insert returns -1 instead of throwing when the (group_id, person_id) pair
     * already exists. The result is ignored here, so a duplicate leaves the stored row as it is.
     * This is why callers clear a group's members before writing them again.
     */
    public void insertGroupMember(GroupMember groupMember) {
        ContentValues contentValues = convertGroupMemberToCV(groupMember);
        db.insert(TABLE_NAME, null, contentValues);
    }

    protected ContentValues convertGroupMemberToCV(GroupMember groupMember) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(GROUP_ID, groupMember.groupId);
        contentValues.put(PERSON_ID, groupMember.personId);
        contentValues.put(LEVER, groupMember.lever);
        return contentValues;
    }

    protected GroupMember convertCursorToGroupMember(Cursor cursor) {
        GroupMember groupMember = new GroupMember();
        groupMember.personId = cursor.getLong(cursor
                .getColumnIndex(PERSON_ID));
        groupMember.lever = cursor.getInt(cursor.getColumnIndex(LEVER));
        groupMember.groupId = cursor.getLong(cursor
                .getColumnIndex(GROUP_ID));
        return groupMember;
    }

    /**
     * The composite primary key limits each person to one row in each group.
     */
    public static String getCreateSQL() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ");
        sql.append(TABLE_NAME + "(");
        sql.append(GROUP_ID + " integer,");
        sql.append(PERSON_ID + " integer,");
        sql.append(LEVER + " long,");
        sql.append("primary key (" + GROUP_ID + "," + PERSON_ID + ")");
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
