/*
 * Defines the rudder_setting.db schema: a single safe_setting table whose column-name constants
 * SafeSettingDao reuses to build its SQL. The table is created on first open at version 1. Every
 * setting is stored as text, and userId is unique, so each user has at most one row.
 */
package com.landevik.rudder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * 安全设置数据库辅助类
 */
public class SettingDBHelper extends SQLiteOpenHelper {

    //数据库名常量
    public static final String SETTING_DBNAME = "rudder_setting.db";

    //初始数据库版本号
    public static final int START_VERSION = 1;

    /**
     * 安全设置数据表名和字段
     */
    //用户安全设置数据表
    public static final String RUDDER_SAFE_SETTING = "safe_setting"; //数据表名
    /**
     * The key for every DAO query; onCreate declares it UNIQUE.
     */
    public static final String USER_ID = "userId";
    public static final String TRACE_AVAILABLE = "traceAvailable"; //是否可以上传轨迹信息
    public static final String TRACE_WEEKDAYS = "traceWeekdays"; //上传轨迹信息的星期
    public static final String TRACE_TIME_RANGE = "traceTimeRange"; //上传轨迹信息的时间段
    public static final String GEO_AVAILABLE = "geoAvailable"; //是否可以触发地理围栏
    public static final String GEO_WEEKDAYS = "geoWeekdays"; //触发地理围栏的星期
    public static final String GEO_TIME_RANGE = "geoTimeRange"; //触发地理围栏的时间段
    public static final String POSITION = "position"; //围栏圆心位置信息
    public static final String GEO_RADIUS = "geoRadius"; //围栏半径
    public static final String POSITION_ALLOW_DELAY = "positionAllowDelay"; //位置信息允许的时延
    public static final String TRACE_UPDATE_FREQUENCY = "traceUpdateFrequency"; //轨迹信息更新的频率

    /**
     * Passing a null cursor factory makes queries use the default cursor type.
     */
    public SettingDBHelper(Context context){
        super(context,SETTING_DBNAME,null,START_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The BaseColumns _id column is an autoincrement key the DAO never writes. geoTimeRange
        // comes after geoRadius here, which does not matter because inserts name their columns and
        // reads look columns up by name.
        String settingTabSql = "create table "+ RUDDER_SAFE_SETTING +
                "("+BaseColumns._ID+" integer primary key autoincrement , " +
                USER_ID+" text UNIQUE," +
                TRACE_AVAILABLE+" text,"+
                TRACE_WEEKDAYS+" text,"+
                TRACE_TIME_RANGE+ " text,"+
                GEO_AVAILABLE+" text,"+
                GEO_WEEKDAYS+" text,"+
                POSITION+" text,"+
                GEO_RADIUS+" text,"+
                GEO_TIME_RANGE+" text,"+
                POSITION_ALLOW_DELAY+" text,"+
                TRACE_UPDATE_FREQUENCY+" text)";
        db.execSQL(settingTabSql);
    }

    /**
     * The body is empty, so opening with a higher version would leave the existing table
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
