/*
 * Opens the report database "c_r.db" at schema version 2 and owns the t_r_i table used by the
 * install report cache. A new database gets the full table from onCreate, a version 1 database
 * gains the r_s_c and r_p_i columns in onUpgrade, and a downgrade drops the table and rebuilds it,
 * losing its rows. One shared instance is built from the application context.
 */
package com.bc.report.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bc.common.util.Logger;

/**
 * 上报DB
 */
public class ReportDbHelper extends SQLiteOpenHelper {

    private static ReportDbHelper instance;

    /**
     * The null check applies only when the instance is first created; after that the context
     * argument is unused.
     */
    public static synchronized ReportDbHelper getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                throw new IllegalArgumentException("context is null !!!");
            }
            instance = new ReportDbHelper(context);
        }
        return instance;
    }


    private ReportDbHelper(Context context) {
        // Passing the application context keeps the long-lived singleton from holding an Activity.
        super(context.getApplicationContext(), "c_r.db", null, 2);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.infoWithTag("CloverReportDBHelper", "onCreate, start create table");

        // Creates the full version 2 schema, so a new database needs no upgrade steps; r_p as
        // primary key allows one row per package.
        String createReportedInstallTable = "CREATE TABLE t_r_i"
                + " ( " +
                "r_p" + " TEXT PRIMARY KEY , " +
                "r_a_s" + " LONG , " +
                "r_a_m" + " TEXT , " +
                "r_t" + " LONG , " +
                "r_u_l" + " TEXT , " +
                "r_s_p" + " TEXT , " +
                "r_a_p" + " TEXT ," +
                "r_s_i" + " TEXT ," +
                "r_s_c" + " INT ," +
                "r_p_i" + " LONG " +
                ");";

        db.execSQL(createReportedInstallTable);

    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.infoWithTag("CloverReportDBHelper", "onUpgrade");

        int version = oldVersion;
        // Only the step from version 1 exists; an upgrade starting at any other old version leaves
        // the table unchanged.
        if (version < newVersion) {
            if (version == 1) {
                String sql = "ALTER TABLE t_r_i ADD r_s_c int;";
                db.execSQL(sql);

                sql = "ALTER TABLE t_r_i ADD r_p_i long;";
                db.execSQL(sql);

                version = 2;
            }
        }

    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.infoWithTag("CloverReportDBHelper", "onDowngrade");
        // Drops every cached row before the table is recreated.
        db.execSQL("DROP TABLE IF EXISTS t_r_i;");
        onCreate(db);
    }

}
