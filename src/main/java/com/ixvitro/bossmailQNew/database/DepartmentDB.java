/*
 * Stores the department directory in a SQLite table named department, reached through the db
 * handle inherited from AbstractDb. Every write goes through convertDepartmentToCV and every read
 * through convertCursorToDepartment, so all queries share one column mapping. Departments are
 * soft-deleted by setting type to 1, and the listing and search queries return only rows whose
 * type is 0. The is_safe_dept flag drives visibility: setDepartmentVisible either marks every row
 * or clears one domain and re-marks a given list, and reading a row copies that flag into
 * isSafeDept, isSelfShow and isVisible.
 */
package com.ixvitro.bossmailQNew.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendDeptItem;
import com.ixvitro.bossmailQNew.activity.findfriend.FindFriendItem;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.Department;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DepartmentDB extends AbstractDb {

    /**
     * Primary key; callers supply it on insert, so it also serves as the row id in SQLite.
     */
    protected static String         DEPT_ID="deptid";

    protected static String         PARENT_ID="parent_id";

    protected static String         DOMAIN_NAME="domainname";

    /**
     * Stored as 1 or 0; a row reads back as visible only when this is exactly 1.
     */
    protected static String         IS_SAFE_DEPT="is_safe_dept";

    protected static String         NAME="name";

    protected static String         UPDATE_TIME="updatetime";

    protected static String         TYPE="type";    // 是否已删除

    protected static String         ACCOUNT="account";

    protected static String         TABLE_NAME="department";


    public DepartmentDB() {
        super();
    }

    /**
     * Returns non-deleted departments ordered by account, each built by convertCursorToDepartment;
     * an empty table gives an empty list, not null.
     */
    public List<Department> findAllDepts() {
        String sql = "select * from " + TABLE_NAME + " where " + TYPE + " = 0 order by " + ACCOUNT + " ";
        Cursor cursor = db.rawQuery(sql,null);
        int count=cursor.getCount();
        // The cursor's row count presizes the list so adding rows does not regrow it.
        List<Department> list = new ArrayList<Department>(count);
        while (cursor.moveToNext()) {
            list.add(convertCursorToDepartment(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Runs the same query and mapping as findAllDepts; the visibility of each returned item comes
     * from its stored is_safe_dept flag.
     */
    public List<Department> findAllDeptsAndSetInvisible() {
        String sql = "select * from " + TABLE_NAME + " where " + TYPE + " = 0 order by " + ACCOUNT + " ";
        Cursor cursor = db.rawQuery(sql,null);
        int count=cursor.getCount();
        List<Department> list = new ArrayList<Department>(count);
        while (cursor.moveToNext()) {
            list.add(convertCursorToDepartment(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Reads the newest update time over all rows, soft-deleted ones included; the result stays 0
     * when no row is read, and after handleMailParaChange it is 0 because every update time was
     * reset.
     */
    public long getMaxtime() {
        long result = 0;
        Cursor cursor = db.rawQuery(
                "select max(updateTime) from " + TABLE_NAME, null);
        if (cursor != null) {
            if (cursor.moveToFirst()){
                result = cursor.getLong(0);
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Returns null when no row has this id; soft-deleted rows are still returned, with type set to
     * true.
     */
    public Department findDepartmentById(long id) {
        String sql = "select * from " + TABLE_NAME
                + " where " + DEPT_ID + "=?";
        String[] params = { id + "" };
        Department d = null;
        Cursor cursor = db.rawQuery(sql,params);
        if (cursor != null && cursor.moveToFirst()) {
            d = convertCursorToDepartment(cursor);
        }
        cursor.close();
        return d;
    }

    /**
     * Substring search over names of non-deleted departments, ordered by deptid, with each match
     * wrapped in a FindFriendDeptItem.
     */
    public List<FindFriendItem> findDepartmentByKey(String queryKey) {
        List<FindFriendItem> result = new ArrayList<FindFriendItem>();

        String sql = "select * from " + TABLE_NAME + " where " + TYPE + "= " + " 0 "
                                + " and (" + NAME.toLowerCase()
									+ " like ? escape '/' )"
									+ " order by "
									+ DEPT_ID + "";        //模糊查询
        // The key goes through StringUtil.insertEscapeChar, is lowercased and is wrapped in % on
        // both sides, so "sales" becomes "%sales%"; the SQL names '/' as the escape character for
        // this pattern.
        String[] params = { "%" + StringUtil.insertEscapeChar(queryKey).toLowerCase() + "%" };

        Cursor cursor = db.rawQuery(sql, params);
        while (cursor.moveToNext()) {
            FindFriendDeptItem item = new FindFriendDeptItem(convertCursorToDepartment(cursor));
            result.add(item);
        }
        cursor.close();
        return result;
    }

    /**
     * The values from convertDepartmentToCV carry no id, so it is added here to keep the caller's
     * deptid as the primary key; deptId is then overwritten with the id SQLite returns, which is
     * -1 if the insert fails.
     */
    public void insertDepartment(Department department) {
        ContentValues values = convertDepartmentToCV(department);
        values.put(DEPT_ID, department.deptId);
        long deptId = db.insert(TABLE_NAME, null, values);
        department.deptId = deptId;
    }

    /**
     * Zeroing every update time makes getMaxtime report 0 afterwards.
     */
    public void handleMailParaChange(){
        String SQL = "update " + TABLE_NAME + " set " + UPDATE_TIME + "=0";
        db.execSQL(SQL);
    }

    /**
     * Matches on deptId and rewrites every other column, leaving the id unchanged; returns the
     * number of rows updated, 0 when the id is absent.
     */
    public int updateDepartmentById(Department department) {
        ContentValues values = convertDepartmentToCV(department);
        String WHERE_CONDITION = DEPT_ID + "=?";
        String[] params = { department.deptId+"" };
        return db.update(TABLE_NAME, values, WHERE_CONDITION, params);
    }

    /**
     * deptIds is pasted into the IN list as text, so it must be a comma-separated list of ids such
     * as "3,7"; matched rows get type 1 and drop out of findAllDepts and findDepartmentByKey.
     */
    public void updatePersonDeleted(String deptIds) {
        String pDeleted = "update " + TABLE_NAME + " set type = 1 where deptId in(" + deptIds + ")";
        db.execSQL(pDeleted);
    }

    /**
     * All inserts run before all updates inside one transaction; if any of them throws, the
     * exception is only printed and endTransaction rolls the whole batch back with no signal to
     * the caller.
     */
    public void updateDepartementList(List<Department> insertDeparts,
                                      List<Department> updateDeparts) {
        try {
            db.beginTransaction();

            for (Department department : insertDeparts) {
                this.insertDepartment(department);
            }

            for (Department department : updateDeparts) {
                this.updateDepartmentById(department);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void setDepartmentVisible(List<Long> deptIdList) {
        try {
            db.beginTransaction();

            // Needs GlobalData.currentAccount to be set; its domain limits which rows are cleared.
            String domain = GlobalData.currentAccount.getDomain();
            String clearVisibleDept = "update " + TABLE_NAME +
                    " set " + IS_SAFE_DEPT + "=0 where " + DOMAIN_NAME + "=?";
            String[] param = {domain + ""};
            // Clearing has to come first, because doing it after the loop would wipe the flags
            // just set. With rows 1, 2 and 3 in the domain and a list of [2], only row 2 ends with
            // the flag at 1.
            db.execSQL(clearVisibleDept, param);

            for (long deptId : deptIdList) {
                // 更新可管理的部门为可见
                String sqlVisibleDept = "update " + TABLE_NAME +
                        " set " + IS_SAFE_DEPT + "=1 where " + DEPT_ID + "=?";
                String[] param2 = {deptId + ""};
                db.execSQL(sqlVisibleDept, param2);
            }

            // Without this call, endTransaction rolls back both the clearing and the marking.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void setDepartmentVisible() {
        // 所有部门均设为可见
        String sql = "update " + TABLE_NAME + " set " + IS_SAFE_DEPT + "=1";
        db.execSQL(sql);
    }

    /******************** 转换方法 *********************/
    protected ContentValues convertDepartmentToCV(Department d) {

        // Leaves out deptid, so updates never change the key and inserts must add it themselves;
        // booleans are stored as 1 or 0.
        ContentValues values = new ContentValues();
        values.put(DOMAIN_NAME, d.domainName);
        values.put(NAME, d.name);
        values.put(TYPE, d.type ? 1 : 0);
        values.put(UPDATE_TIME, d.updateTime);
        values.put(PARENT_ID, d.parentId);
        values.put(ACCOUNT, d.account);
        values.put(IS_SAFE_DEPT, d.isSafeDept);

        return values;
    }

    protected Department convertCursorToDepartment(Cursor cursor) {
        Department department = new Department();
        department.deptId = cursor.getLong(cursor.getColumnIndex(DEPT_ID));
        department.domainName = cursor.getString(cursor.getColumnIndex(DOMAIN_NAME));
        department.name = cursor.getString(cursor.getColumnIndex(NAME));
        department.type = (cursor.getShort(cursor.getColumnIndex(TYPE)) == 1);
        department.updateTime = cursor.getLong(cursor.getColumnIndex(UPDATE_TIME));
        department.parentId = cursor.getLong(cursor.getColumnIndex(PARENT_ID));
        department.account = cursor.getString(cursor.getColumnIndex(ACCOUNT));
        department.isSafeDept = (cursor.getShort(cursor.getColumnIndex(IS_SAFE_DEPT)) == 1);

        // Both display flags start as copies of the stored flag.
        department.isSelfShow = department.isSafeDept;
        department.isVisible = department.isSafeDept;
        return department;
    }

    public static String getCreateSQL() {
        // deptid is an integer primary key, so it aliases SQLite's rowid and is the value insert
        // returns.
        return "create table if not exists " + TABLE_NAME
                + "(" + DEPT_ID + " integer primary key," + DOMAIN_NAME + " varchar," +
                ACCOUNT + " varchar," + NAME + " varchar," + UPDATE_TIME + " long," +
                TYPE + " integer," + IS_SAFE_DEPT  + " integer," + PARENT_ID + " long"
                + ");";
    }

    public static String getDestroySQL() {
        return "drop table if exists " + TABLE_NAME + ";";
    }

}
