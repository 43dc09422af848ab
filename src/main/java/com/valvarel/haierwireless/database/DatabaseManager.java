/*
 * Stores and reads devices in the mydeviceinfo SQLite table. The helper and database handle are
 * static, so every instance shares them and each constructor replaces them. Each method locks on
 * the helper and reopens the handle if it is closed. delete, update and insertInfo close the
 * handle when done, so the next call reopens it. Errors are caught and printed or ignored, never
 * passed to the caller.
 */
package com.valvarel.haierwireless.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager{

    private static DatabaseHelper helper;
    private static SQLiteDatabase db;
    public DatabaseManager(Context context)
    {
    	helper=DatabaseHelper.getInstance(context);
        db=helper.getWritableDatabase();
    }
    public List<CustormDevice> queryInfo(String type){
    	List<CustormDevice> resultList = new ArrayList<CustormDevice>();
    	Cursor cursor = null;
    	synchronized(helper){
    		if(!db.isOpen()){
    			db = helper.getWritableDatabase();
    		}
    		try {
    			String sql = "select * from mydeviceinfo where deviceType=?";
    			// String.valueOf turns a null type into the text "null". That text matches no row
    			// inserted with a null type, because such rows store SQL NULL.
    			cursor = db.rawQuery(sql, new String[]{String.valueOf(type)});
    			while(cursor.moveToNext()){
    				String deviceName = cursor.getString(cursor.getColumnIndex("deviceName"));
    				String deviceAddress = cursor.getString(cursor.getColumnIndex("deviceAddress"));
    				CustormDevice device = new CustormDevice(deviceName, deviceAddress, false);
    				resultList.add(device);
    			}
    		} catch (Exception e) {
    			e.toString();
    		}finally{
    			if(cursor!=null){
    				cursor.close();
    			}
    		}
    	}
    	return resultList;
    }
    
	/**
	 * 删除指定设备
	 */
    public void delete(CustormDevice device){
    	synchronized(helper){
    		if(!db.isOpen()){
    			db = helper.getWritableDatabase();
    		}
    		db.beginTransaction();
    		try {
    			// Every row with this address is removed, not just one.
    			String whereArgs[] = {String.valueOf(device.getDeviceAddress())};
    			db.delete("mydeviceinfo", "deviceAddress=?", whereArgs);
    			// Reached only when no exception is thrown; otherwise endTransaction rolls the
    			// change back.
    			db.setTransactionSuccessful();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}finally {
    			db.endTransaction();
    			db.close();
    		}
    	}
    }

	/**
	 * 修改设备名称
	 */
	public void update(String oldName,String newName){
		synchronized(helper){
			if(!db.isOpen()){
				db = helper.getWritableDatabase();
			}
			db.beginTransaction();
			try {
				ContentValues cv = new ContentValues();
				cv.put("deviceName", newName);
				String whereArgs[] = {String.valueOf(oldName)};
				// Matches by name, so every row sharing oldName is renamed.
				db.update("mydeviceinfo", cv, "deviceName=?", whereArgs);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				db.endTransaction();
				db.close();
			}
		}
	}
    
    public void insertInfo(CustormDevice device){
    	synchronized(helper){
    		if(!db.isOpen()){    			
    			db=helper.getWritableDatabase();
    		}
    		db.beginTransaction();
    		try {
    			ContentValues values=new ContentValues();
    			values.put("deviceName", device.getDeviceName());
    			values.put("deviceAddress", device.getDeviceAddress());
    			// A null type is stored as NULL; id and isDiscovery are not stored.
    			values.put("deviceType", device.getType());
    			db.insert("mydeviceinfo", null, values);
    			db.setTransactionSuccessful();
    		} catch (SQLException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			db.endTransaction();
    			db.close();
    		}
    	}
    }

}
