/*
 * Reads and writes the DeviceData table, which is keyed by device IP. Each method wraps its work
 * in one DbManager openDatabase/closeDatabase pair, so every call opens and releases the shared
 * database by itself.
 */
package com.melreLia.monitor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melreLia.monitor.database.model.Device;

import java.util.ArrayList;

public class DevicedataDBHelper {
	public static int insert(Device device) {
		SQLiteDatabase db = DbManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("Ip", device.getDeviceIP());
		values.put("Name", device.getDeviceName());
		
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, such as an Ip that is
		// already stored under the primary key; the value is cast to int.
		int	deviceId = (int) db.insert("DeviceData", null, values);

		DbManager.getInstance().closeDatabase();
		return deviceId;
	}
	
	public void deleteDevice(String uId) {
	
		SQLiteDatabase db = DbManager.getInstance().openDatabase();
		// Ip is the primary key, so at most one row is removed.
		db.delete("DeviceData", "Ip=?", new String[] { String.valueOf(uId) });
		DbManager.getInstance().closeDatabase();
		
	}
	
	public void updateDevice(Device updatedDevice, Device oldDevice) {
		SQLiteDatabase db = DbManager.getInstance().openDatabase();
		ContentValues values = new ContentValues();
		values.put("Ip", updatedDevice.getDeviceIP());
		values.put("Name", updatedDevice.getDeviceName());
		// The row is found by the old IP, so the update can change a device's IP; the new IP must
		// not already belong to another row.
		db.update("DeviceData", values, "Ip=?", new String[] { String.valueOf(oldDevice.getDeviceIP()) });
		DbManager.getInstance().closeDatabase();
	}

	public ArrayList<Device> getDevice() {
		ArrayList<Device> deviceList = new ArrayList<Device>();
		SQLiteDatabase db = DbManager.getInstance().openDatabase();
		String selectQuery = "SELECT * FROM DeviceData";
		Cursor c = db.rawQuery(selectQuery, null);
		// An empty table skips the loop and returns an empty list, never null.
		if(c.moveToFirst()) {
			do {
				Device device = new Device();
				device.setDeviceIP(c.getString(c.getColumnIndex("Ip")));
				device.setDeviceName(c.getString(c.getColumnIndex("Name")));
				deviceList.add(device);
			} while (c.moveToNext());
		}
		c.close();
		DbManager.getInstance().closeDatabase();
		
		return deviceList;
	}
	
	/**
	 * DbHelper.onCreate runs this statement.
	 */
	public static String createTable() {
		return "CREATE TABLE DeviceData (Ip TEXT PRIMARY KEY,Name TEXT)";
	}
}
