/*
 * Checks that DbManager shares one connection and counts its users. Every openDatabase returns the
 * same SQLiteDatabase, and that database is closed only when closeDatabase has been called as many
 * times as openDatabase. Once the count reaches zero, the next open yields an open database again.
 */
package com.melreLia.monitor.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    @Test
    public void sharedDatabaseIsClosedByTheLastClose() {
        DbManager.initializeInstance(new DbHelper(RuntimeEnvironment.getApplication()));
        SQLiteDatabase first = DbManager.getInstance().openDatabase();
        assertSame(first, DbManager.getInstance().openDatabase());

        DbManager.getInstance().closeDatabase();
        assertTrue(first.isOpen());
        DbManager.getInstance().closeDatabase();
        assertFalse(first.isOpen());

        SQLiteDatabase again = DbManager.getInstance().openDatabase();
        assertTrue(again.isOpen());
        // Balances the last open so the count is back at zero when the test ends.
        DbManager.getInstance().closeDatabase();
    }
}
