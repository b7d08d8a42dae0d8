/*
 * Builds a transaction-history report from SQLite files under GlobalVariable.getChrootDir(). It
 * attaches the shared FalcoWeb.sqlite and, when the date range spans two months, the later month's
 * file. Filter clauses are built from the arguments, and the filtered join is copied into a
 * CMS_TransHist table in one transaction. That table is then read back, sorted, into Transaction
 * objects. The database is closed on every exit.
 */
package com.melreLia.monitor.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melreLia.monitor.database.model.Transaction;
import com.melreLia.monitor.util.GlobalVariable;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ReportDBHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private String attachQuery;

	/**
	 * The database file is named by the caller. onCreate and onUpgrade do nothing, so every table
	 * read here must already exist in this file or in an attached one.
	 */
	public ReportDBHelper(Context context, String DATABASE_NAME) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Dates must be "dd-MM-yyyy HH:mm", otherwise a ParseException or an array index error is
	 * thrown. An empty companyname, departmentcode, controllerid or trcode and a card bound of -1
	 * each mean no filter; a null string argument throws.
	 */
	public List<Transaction> GenerateTransactionHistoryReport(String date_from, String date_to, String departmentcode, String controllerid, Integer cardnofrom, Integer cardnoto, String trcode, String companyname) throws ParseException {

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// The date part is split on '-': index 1 is the month and index 2 is the year, and
			// these also name the monthly files.
			String[] dateFrom = date_from.split(" ")[0].split("-");
			int dtFromYear = Integer.parseInt(dateFrom[2]);
			int dtFromMonth = Integer.parseInt(dateFrom[1]);

			String[] dateTo = date_to.split(" ")[0].split("-");
			int dtToYear = Integer.parseInt(dateTo[2]);
			int dtToMonth = Integer.parseInt(dateTo[1]);

			// Monthly files are named MM-yyyy-FalcoWeb.sqlite. Only the later month's file is
			// attached; the earlier one is only checked to exist.
			String filepath1 = GlobalVariable.getChrootDir().getPath() + "/" + dateFrom[1] + "-" + dateFrom[2] + "-FalcoWeb.sqlite";
			String filepath2 = GlobalVariable.getChrootDir().getPath() + "/" + dateTo[1] + "-" + dateTo[2] + "-FalcoWeb.sqlite";

			File database1 = new File(filepath1);
			File database2 = new File(filepath2);

			boolean is_twoattached = false;

			// A second monthly database is attached only when the range spans two months and both files exist
			if (dtFromYear == dtToYear && dtFromMonth == dtToMonth) {
				is_twoattached = false;
			} else if (database1.exists() && database2.exists()) {
				// The attached file is reached through the TranLiveDB2 alias in the second SELECT.
				String q1 = "ATTACH '" + filepath2 + "' AS TranLiveDB2";
				db.execSQL(q1);
				is_twoattached = true;
			} else {
				is_twoattached = false;
			}

			// SQLite looks up unqualified table names in this helper's own database first and then
			// in attached databases in attach order, so Controller, CardDB and the other tables
			// are found there.
			String q2 = "ATTACH '" + GlobalVariable.getChrootDir().getPath() + "/FalcoWeb.sqlite" + "' AS MainDB";
			db.execSQL(q2);

			db.execSQL("BEGIN");

			long UnixDate_from;
			long UnixDate_to;

			if (date_from == null) {
				UnixDate_from = new Date().getTime();
			} else {
				SimpleDateFormat utcFormat = new SimpleDateFormat("dd-MM-yyy HH:mm");
				utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				// The parsed milliseconds are divided by 1000 because the query compares DateTime
				// as Unix seconds and formats it with 'unixepoch'.
				UnixDate_from = utcFormat.parse(date_from).getTime() / 1000;
			}
			if (date_to == null) {
				UnixDate_to = new Date().getTime();
			} else {
				SimpleDateFormat utcFormat = new SimpleDateFormat("dd-MM-yyy HH:mm");
				utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				UnixDate_to = utcFormat.parse(date_to).getTime() / 1000;
			}

			// BETWEEN includes both ends, so rows at exactly the start and end minute are kept.
			String time_filter1 = "TL.DateTime between " + UnixDate_from + " AND " + UnixDate_to;
			String time_filter2 = "TLDB2.DateTime between " + UnixDate_from + " AND " + UnixDate_to;

			String str_cardno1 = "";
			String str_cardno2 = "";
			// -1 means no bound on that side. When both bounds are given they are put in order, so
			// from 500 to 200 becomes BETWEEN 200 AND 500.
			if ( (cardnofrom != -1) && cardnoto != -1) {
				if(cardnofrom <= cardnoto) {
					str_cardno1 = " AND CAST(TL.CardNo AS INT) BETWEEN CAST(" + cardnofrom + " As Int) And CAST(" + cardnoto + " As Int)";
					str_cardno2 = " AND CAST(TLDB2.CardNo AS INT) BETWEEN CAST(" + cardnofrom + " As Int) And CAST(" + cardnoto + " As Int)";
				} else {
					str_cardno1 = " AND CAST(TL.CardNo AS INT) BETWEEN CAST(" + cardnoto + " As Int) And CAST(" + cardnofrom + " As Int)";
					str_cardno2 = " AND CAST(TLDB2.CardNo AS INT) BETWEEN CAST(" + cardnoto + " As Int) And CAST(" + cardnofrom + " As Int)";
				}
			} else if ((cardnofrom != -1 ) && (cardnoto == -1)) {
				str_cardno1 = " AND CAST(TL.CardNo AS INT) >= CAST(" + cardnofrom + " As Int)";
				str_cardno2 = " AND CAST(TLDB2.CardNo AS INT) >= CAST(" + cardnofrom + " As Int)";
			} else if ((cardnofrom == -1 ) && (cardnoto != -1)) {
				str_cardno1 = " AND CAST(TL.CardNo AS INT) <= CAST(" + cardnoto + " As Int)";
				str_cardno2 = " AND CAST(TLDB2.CardNo AS INT) <= CAST(" + cardnoto + " As Int)";
			}


			String str_company = "";
			String str_department = "";
			String str_controller = "";

			if (!companyname.equals("")) {
				// Doubling quotes keeps the value inside the SQL literal; for example, A'B becomes
				// 'A''B'.
				str_company = " AND CD.CompanyName = '" + companyname.replace("'", "''") + "'";
			}
			if (!departmentcode.equals("")) {
				str_department = " AND DE.DepartmentCode = '" + departmentcode.replace("'", "''") + "' ";
			}
			if (!"".equals(controllerid)) {
				// The controller is bound as a parameter. The placeholder appears once in each
				// SELECT, which decides how many values go into bindArgs below.
				str_controller = " AND CT.ControllerID = ?";
			}

			StringBuilder strTrCode1 = new StringBuilder();
			StringBuilder strTrCode2 = new StringBuilder();
			if (!trcode.equals("")) {
				// A comma list such as "01,02" becomes IN ('01','02'). The parts are not trimmed,
				// so "01, 02" would look for " 02".
				String[] trsplit = trcode.split(",");

				if (trsplit.length > 0) {
					strTrCode1.append(" And TL.TrCode IN (");
					strTrCode2.append(" AND TLDB2.TrCode IN (");

					int i = 0;
					for (String x : trsplit) {
						String dd;
						if (i != 0) {
							dd = ",";
						} else {
							dd = "";
						}
						String escaped = x.replace("'", "''");
						strTrCode1.append(dd);
						strTrCode1.append("'" + escaped + "'");
						strTrCode2.append(dd);
						strTrCode2.append("'" + escaped + "'");

						i++;
					}

					strTrCode1.append(")");
					strTrCode2.append(")");
				}
			}

			StringBuilder str_join1 = new StringBuilder();
			str_join1.append("LEFT OUTER JOIN Controller AS CT ON TL.ControllerID = CT.ControllerID ");
			str_join1.append("LEFT OUTER JOIN TransactionCode As TR ON TL.TrCode = TR.TrCode COLLATE NOCASE ");
			str_join1.append("LEFT OUTER JOIN CardDB As CD ON TL.CardID = CD.CardID ");
			str_join1.append("LEFT OUTER JOIN Department As DE ON CD.DepartmentID = DE.DepartmentID ");

			String str_where1 = "where " + time_filter1 + " " + str_cardno1 + " " + str_company + " " + str_department + " " + str_controller + " " + strTrCode1;

			String str_subquery1 = "";
			String str_subquery2 = "";
			StringBuilder str_join2 = new StringBuilder();
			String str_where2 = "";
			String str_order = "";
			// The second SELECT repeats the columns, joins and filters of the first over
			// TranLiveDB2, so UNION ALL lines up column for column and keeps duplicate rows.
			if (is_twoattached) {
				str_join2.append("LEFT OUTER JOIN Controller AS CT ON TLDB2.ControllerID = CT.ControllerID ");
				str_join2.append("LEFT OUTER JOIN TransactionCode As TR ON TLDB2.TrCode = TR.TrCode COLLATE NOCASE ");
				str_join2.append("LEFT OUTER JOIN CardDB As CD ON TLDB2.CardID = CD.CardID ");
				str_join2.append("LEFT OUTER JOIN Department As DE ON DE.DepartmentID = CD.DepartmentID ");

				str_where2 = "where " + time_filter2 + " " + str_cardno2 + " " + str_company + " " + str_department + " " + str_controller + " " + strTrCode2;
				str_subquery1 = "SELECT date(TLDB2.DateTime, 'unixepoch', '+00:00') AS Date, time(TLDB2.DateTime, 'unixepoch', '+00:00') AS Time,TLDB2.CardNo,'' AS SerialNo,CT.UnitNo,TR.TrName,TR.TrCode,CT.TagName,CASE WHEN TLDB2.CardName is null THEN '' else TLDB2.CardName END AS CardName,TLDB2.TrCurrentPtr,CT.EntryCAM1, CT.ExitCAM1,DE.DepartmentDescription ";
				str_subquery2 = "FROM TranLiveDB2.TransactionLiveAll AS TLDB2 ";
				// In a compound SELECT, ORDER BY applies to the whole union.
				str_order = "order by Date,Time";
			}

			String sqlquery;
			if(is_twoattached) {
				// The result is copied into CMS_TransHist. It is dropped just before creation, so
				// IF NOT EXISTS never reuses an earlier report.
				sqlquery = "CREATE TABLE IF NOT EXISTS CMS_TransHist AS " +
						"SELECT date(TL.DateTime, 'unixepoch', '+00:00') AS Date, time(TL.DateTime, 'unixepoch', '+00:00') AS Time,TL.CardNo,'' AS SerialNo,CT.UnitNo,TR.TrName,TR.TrCode," +
						"CT.TagName,CASE WHEN TL.CardName is null THEN '' else TL.CardName END AS CardName,TL.TrCurrentPtr,CT.EntryCAM1, CT.ExitCAM1, DE.DepartmentDescription " +
						" FROM TransactionLiveAll AS TL " +
						str_join1 + " " + str_where1 + " " +
						"UNION ALL " +
						str_subquery1 + " " + str_subquery2 + " " + str_join2 + " " + str_where2 + " " + str_order;
			} else {
				sqlquery = "CREATE TABLE IF NOT EXISTS CMS_TransHist AS " +
						"SELECT date(TL.DateTime, 'unixepoch', '+00:00') AS Date, time(TL.DateTime, 'unixepoch', '+00:00') AS Time,TL.CardNo,'' AS SerialNo,CT.UnitNo,TR.TrName,TR.TrCode," +
						"CT.TagName,CASE WHEN TL.CardName is null THEN '' else TL.CardName END AS CardName,TL.TrCurrentPtr,CT.EntryCAM1, CT.ExitCAM1, DE.DepartmentDescription " +
						" FROM TransactionLiveAll AS TL " +
						str_join1 + " " + str_where1 + " " +
						"order by Date, Time";
			}


			// Values are bound in the order of the '?' marks: first the one in the first WHERE,
			// then the one in the UNION's WHERE.
			List<Object> bindArgs = new ArrayList<>();
			if (!"".equals(controllerid)) {
				bindArgs.add(controllerid);
				if (is_twoattached) {
					bindArgs.add(controllerid);
				}
			}

			db.execSQL("DROP TABLE IF EXISTS CMS_TransHist");
			db.execSQL(sqlquery, bindArgs.toArray());

			db.execSQL("COMMIT");

			// The read-back sorts by Date, Time and CardNo; DepartmentDescription is stored in the
			// table but not read here.
			String query = "SELECT Date,Time,CardNo,SerialNo,UnitNo,TrName,TrCode,TagName,CASE WHEN CardName is null THEN '' else CardName END AS CardName,TrCurrentPtr,EntryCAM1,ExitCAM1 FROM CMS_TransHist" +
					" ORDER BY Date,Time , CardNo";
			Cursor c = db.rawQuery(query, null);

			List<Transaction> reportList = new ArrayList<>();
			if (c.moveToFirst()) {
				do {
					Transaction transaction = new Transaction();
					transaction.setCardNo(c.getString(c.getColumnIndex("CardNo")));
					transaction.setCardName(c.getString(c.getColumnIndex("CardName")));
					transaction.setTrCode(c.getString(c.getColumnIndex("TrCode")));
					transaction.setTrName(c.getString(c.getColumnIndex("TrName")));
					transaction.setDoorName(c.getString(c.getColumnIndex("TagName")));
					transaction.setUnitNo(c.getString(c.getColumnIndex("UnitNo")));
					// Date and Time are joined with one space, giving "yyyy-MM-dd HH:mm:ss" as
					// formatted by SQLite.
					transaction.setDateTime(c.getString(c.getColumnIndex("Date")) + " " + c.getString(c.getColumnIndex("Time")));
					transaction.setTrCurrentPtr(c.getString(c.getColumnIndex("TrCurrentPtr")));
					transaction.setEntryCamera(c.getString(c.getColumnIndex("EntryCAM1")));
					transaction.setExitCamera(c.getString(c.getColumnIndex("ExitCAM1")));

					reportList.add(transaction);
				} while (c.moveToNext());
			}

			c.close();

			return reportList;
		} finally {
			// An error after BEGIN, such as a date without its time, would leave the transaction open and
			// the month files attached: it is rolled back and the database closed either way.
			if (db.inTransaction()) {
				db.endTransaction();
			}
			db.close();
		}
	}
}
