/*
 * Stores and reads one safe-setting row per user in the safe_setting table, using SettingDBHelper
 * for the connection and column names. Each public method gets its handle from the helper and
 * closes it before returning. The two-argument updateSetting instead works on a handle it is given
 * and leaves it open, so insertOneSetting can check for a row and then update it on the same
 * connection. Rows are matched by userId, and the private selectByUserId query serves both that
 * existence check and the lookup.
 */
package com.landevik.rudder.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landevik.rudder.entity.SafeSetting;

/**
 * 安全设置相关数据库操作
 */
public class SafeSettingDao {

    /**
     * Built once per DAO; every method takes its database handle from this helper.
     */
    private SettingDBHelper helper;

    public SafeSettingDao(Context context){
        helper = new SettingDBHelper(context);
    }

    /**
     * 插入一条安全设置数据，已存在则更新
     * @param entity
     */
    public void insertOneSetting(SafeSetting entity){
        SQLiteDatabase db = helper.getReadableDatabase();
        // The lookup cursor is closed once the existence check is read; the database is closed on both branches.
        Cursor c = selectByUserId(db,entity.getUserId());
        // moveToFirst is true only when a row with this userId already exists, so an existing user
        // is updated instead of hitting the UNIQUE constraint on userId with a second insert.
        boolean exists = c.moveToFirst();
        c.close();
        if(exists){
            updateSetting(entity,db);
            db.close();
        }else{
            // The order here must match the column list in the insert below; the last value, from
            // getTraceRecordFrequency, fills the traceUpdateFrequency column.
            Object[] args = {entity.getUserId(),entity.getTraceAvailable(),entity.getTraceWeekdays(),entity.getTraceTimeRange(),
                    entity.getGeoAvailable(),entity.getGeoWeekdays(), entity.getGeoTimeRange(),entity.getPosition(),entity.getGeoRadius(),
                    entity.getPositionAllowDelay(),entity.getTraceRecordFrequency()};
            // Values are bound to the ? placeholders in order rather than spliced into the SQL
            // text.
            String sqlStr = "insert into "+ SettingDBHelper.RUDDER_SAFE_SETTING+" (userId, traceAvailable, traceWeekdays, traceTimeRange," +
                    " geoAvailable, geoWeekdays, geoTimeRange, position, geoRadius, positionAllowDelay, traceUpdateFrequency) values(?,?,?,?,?,?,?,?,?,?,?)";
            db.execSQL(sqlStr,args);
            db.close();
        }
    }

    /**
     * 根据用户Id删除安全设置数据
     * @param userId
     */
    public void deleteSettingByUserId(String userId){
        SQLiteDatabase db = helper.getReadableDatabase();
        String sqlStr = "delete from "+ SettingDBHelper.RUDDER_SAFE_SETTING+" where "+SettingDBHelper.USER_ID
                +" = ?";
        // A userId with no row matches nothing, so the delete changes no data and raises no error.
        db.execSQL(sqlStr, new Object[]{userId});
        db.close();
    }

    /**
     * 更新安全设置数据
     * @param entity
     */
    public void updateSetting(SafeSetting entity){
        // When no row has this userId the update touches nothing; unlike insertOneSetting it never
        // creates a row.
        SQLiteDatabase db = helper.getReadableDatabase();
        updateSetting(entity,db);
        db.close();
    }

    /**
     * 更新，使用传入的数据库连接且不关闭
     * @param entity
     */
    public void updateSetting(SafeSetting entity,SQLiteDatabase db){
        // userId comes last because it binds the where-clause placeholder; the first ten follow
        // the set-clause order, so reordering either list writes values into the wrong columns.
        Object[] args = {entity.getTraceAvailable(),entity.getTraceWeekdays(),entity.getTraceTimeRange(),
                entity.getGeoAvailable(),entity.getGeoWeekdays(), entity.getGeoTimeRange(),entity.getPosition(),
                entity.getGeoRadius(),entity.getPositionAllowDelay(),entity.getTraceRecordFrequency(),entity.getUserId()};
        String sqlStr = "update "+ SettingDBHelper.RUDDER_SAFE_SETTING+" set "+SettingDBHelper.TRACE_AVAILABLE+" = ?, "+
                SettingDBHelper.TRACE_WEEKDAYS+" = ?, "+SettingDBHelper.TRACE_TIME_RANGE+" = ?, "+
                SettingDBHelper.GEO_AVAILABLE+" = ?, "+SettingDBHelper.GEO_WEEKDAYS+" = ?, "+SettingDBHelper.GEO_TIME_RANGE
                +" = ?, "+SettingDBHelper.POSITION+" = ?, "+SettingDBHelper.GEO_RADIUS+" = ?, "+SettingDBHelper.POSITION_ALLOW_DELAY
                +" = ?, "+SettingDBHelper.TRACE_UPDATE_FREQUENCY+" = ? "+" where "+SettingDBHelper.USER_ID+" = ?";
        db.execSQL(sqlStr,args);
    }

    /**
     * 根据用户Id查找安全设置数据
     * @param userId
     * @return 找不到时返回null
     */
    public SafeSetting findSettingByUserId(String userId){
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = selectByUserId(db,userId);
        SafeSetting entity = null;
        // Because userId is UNIQUE, a non-null id matches at most one row, so the loop body runs
        // once; if several rows came back, each pass would overwrite the same entity and the last
        // row would win.
        if(c.moveToFirst()){
            entity = new SafeSetting();
            do{
                // Columns are looked up by name, so the order of columns in the select * result
                // does not matter here.
                entity.setUserId(c.getString(c.getColumnIndex(SettingDBHelper.USER_ID)));
                entity.setTraceAvailable(c.getString(c.getColumnIndex(SettingDBHelper.TRACE_AVAILABLE)));
                entity.setTraceWeekdays(c.getString(c.getColumnIndex(SettingDBHelper.TRACE_WEEKDAYS)));
                entity.setTraceTimeRange(c.getString(c.getColumnIndex(SettingDBHelper.TRACE_TIME_RANGE)));
                entity.setGeoAvailable(c.getString(c.getColumnIndex(SettingDBHelper.GEO_AVAILABLE)));
                entity.setGeoWeekdays(c.getString(c.getColumnIndex(SettingDBHelper.GEO_WEEKDAYS)));
                entity.setGeoRadius(c.getString(c.getColumnIndex(SettingDBHelper.GEO_RADIUS)));
                entity.setGeoTimeRange(c.getString(c.getColumnIndex(SettingDBHelper.GEO_TIME_RANGE)));
                entity.setPosition(c.getString(c.getColumnIndex(SettingDBHelper.POSITION)));
                entity.setPositionAllowDelay(c.getString(c.getColumnIndex(SettingDBHelper.POSITION_ALLOW_DELAY)));
                entity.setTraceUpdateFrequency(c.getString(c.getColumnIndex(SettingDBHelper.TRACE_UPDATE_FREQUENCY)));
            }while(c.moveToNext());
        }
        // The cursor is closed before the database handle.
        c.close();
        db.close();
        return entity;
    }

    /**
     * Returns an open cursor that the caller must close, as insertOneSetting and
     * findSettingByUserId both do.
     */
    private Cursor selectByUserId(SQLiteDatabase db,String userId){
        String sqlStr = "select * from "+ SettingDBHelper.RUDDER_SAFE_SETTING+" where "+SettingDBHelper.USER_ID+" = ?";
        String[] argsSql = {userId};
        Cursor c = db.rawQuery(sqlStr,argsSql);
        return c;
    }

}
