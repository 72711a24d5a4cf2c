package com.ixvitro.bossmailQNew.database;

/**
 * 关系数据库Db工具类
 */
public class DBUtil {
}
