/*
 * Stores and reads rows of a UserData table keyed by company, mapping each row to and from the six
 * text fields of a User object. Every database method opens the shared database through DbManager,
 * does one operation and calls closeDatabase before returning, so no call leaves it open for the
 * next. createTable only builds the CREATE statement and does not run it.
 */
package com.melreLia.monitor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melreLia.monitor.database.model.User;

import java.util.ArrayList;
import java.util.List;

public class UserdataDBHelper {
    public UserdataDBHelper() {

    }

    /**
     * Static, unlike deleteUser and getUser, which need an instance.
     */
    static public int insert(User user) {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put("Company", user.getCompany());
        values.put("Email", user.getEmail());
        values.put("Logo", user.getLogo());
        values.put("Supplier", user.getSupplier());
        values.put("Door", user.getDoor());
        values.put("Notice", user.getNotice());
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. Because Company is the
        // primary key, inserting a second row with an existing Company returns -1.
        int id = (int) db.insert("UserData", null, values);
        DbManager.getInstance().closeDatabase();
        return id;
    }

    public static void delete(User user) {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        // Company is the primary key, so this removes at most one row, and a company with no row
        // deletes nothing.
        db.delete("UserData", "Company = ?", new String[]{String.valueOf(user.getCompany())});
        DbManager.getInstance().closeDatabase();
    }

    public void deleteUser(String company) {
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        // bound argument instead of string concatenation to avoid SQL injection
        db.delete("UserData", "Company = ?", new String[]{String.valueOf(company)});
        DbManager.getInstance().closeDatabase();
    }

    public List<User> getUser() {
        List<User> listUser = new ArrayList<User>();
        SQLiteDatabase db = DbManager.getInstance().openDatabase();
        String selectQuery = "SELECT * FROM UserData";
        Cursor c = db.rawQuery(selectQuery, null);
        // On an empty table moveToFirst returns false, so an empty list is returned.
        if (c.moveToFirst()) {
            do {
                User user = new User();
                user.setEmail(c.getString(c.getColumnIndex("Email")));
                user.setCompany(c.getString(c.getColumnIndex("Company")));
                user.setLogo(c.getString(c.getColumnIndex("Logo")));
                user.setSupplier(c.getString(c.getColumnIndex("Supplier")));
                user.setDoor(c.getString(c.getColumnIndex("Door")));
                user.setNotice(c.getString(c.getColumnIndex("Notice")));
                listUser.add(user);
            } while (c.moveToNext());
        }
        // The cursor is closed here, after all rows are read and before closeDatabase.
        c.close();
        DbManager.getInstance().closeDatabase();
        return listUser;
    }

    public static String createTable() {
        return "CREATE TABLE " + "UserData" + " ("
                + "Company" + " TEXT PRIMARY KEY,"
                + "Email" + " TEXT,"
                + "Logo" + " TEXT,"
                + "Supplier" + " TEXT,"
                + "Door" + " TEXT,"
                + "Notice" + " TEXT"
                + ")";
    }
}
