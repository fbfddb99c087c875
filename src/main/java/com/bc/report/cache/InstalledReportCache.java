/*
 * Keeps one database row per package name for ads whose install is waiting to be reported, built
 * from the ad's data plus its install report URLs. saveAdInfo and setStopCheck feed rows into
 * saveInstalled, which updates an existing row or inserts a new one. removeByPackage and
 * removeAdInfo go through deleteInstalled, and getInstalled and getAllInstalled read rows back as
 * InstalledAppInfo objects. Every public method synchronizes on the single shared instance, so the
 * read-then-write steps in setStopCheck and saveInstalled are not interleaved with other calls.
 * Database errors are logged or swallowed, never thrown to the caller.
 */
package com.bc.report.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.text.TextUtils;

import com.bc.ad.AdInfo2;
import com.bc.common.util.Logger;
import com.bc.report.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 安装成功上报缓存
 */
public class InstalledReportCache {

    private final static String TAG = "CloverReportDB";

    private static InstalledReportCache instance;
    /**
     * Shared helper singleton; every read and write in this class opens its database through it.
     */
    private ReportDbHelper dbHelper;

    private InstalledReportCache(Context context) {
        dbHelper = ReportDbHelper.getInstance(context);
    }

    /**
     * Created lazily on the first call, and the context given then is the one used; later context
     * arguments are ignored. The helper throws on a null context only when it is first created.
     */
    public static synchronized InstalledReportCache getInstance(Context context) {
        if (instance == null) {
            instance = new InstalledReportCache(context);
        }
        return instance;
    }

    /**
     * Stores a row only when the ad has a package name and its "installed_urls_2" extra is a List
     * holding at least one non-empty URL; otherwise nothing is written. Any exception raised here,
     * including one from a list element that is not a String, is swallowed without logging.
     */
    public synchronized void saveAdInfo(AdInfo2 adInfo) {
        try {
            if (null == adInfo || TextUtils.isEmpty(adInfo.getPackageName())) {
                Logger.errorWithTag(TAG, "adInfo or pkg name is null");
                return;
            }
            InstalledAppInfo info = new InstalledAppInfo();
            info.setPackageName(adInfo.getPackageName());
            info.setStartCheckTime(adInfo.getStartCheckTime());
            info.setAppName(adInfo.getAppName());
            info.setSrcPackage(adInfo.getSrcPackage());
            info.setAdPackage(adInfo.getAdPackage());
            info.setShowId(String.valueOf(adInfo.getShowId()));
            // The row records the id of the saving process and, as its max check time, the moment
            // of saving.
            info.setPid(Process.myPid());
            info.setMaxCheckTime(System.currentTimeMillis());
            Object tag = adInfo.getExtra("installed_urls_2");
            // instanceof is false for null, so this check also covers a missing extra.
            if (null != tag && tag instanceof List) {
                List<String> installUrls = (List<String>) tag;
                if (installUrls != null && installUrls.size() > 0) {
                    // Empty entries are skipped and the rest are joined with the separator, so
                    // ["a", "", "b"] becomes "a*#;#*b" and ["", ""] stays empty.
                    String installUrlArr = "";
                    boolean firstTag = true;
                    for (String installUrl : installUrls) {
                        if (!TextUtils.isEmpty(installUrl)) {
                            // *#;#* 上报链接分隔符
                            installUrlArr = firstTag ? installUrl : installUrlArr + "*#;#*" + installUrl;
                            firstTag = false;
                        }
                    }
                    // A list of only empty strings leaves the joined string empty, and then no row
                    // is saved.
                    if (!TextUtils.isEmpty(installUrlArr)) {
                        info.setReportUrl(installUrlArr);
                        // Updates the existing row for this package if there is one, otherwise
                        // inserts a new row.
                        saveInstalled(info);
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A null or empty name is only logged; deleting a package that has no row changes nothing.
     */
    public synchronized void removeByPackage(String appPackageName) {
        if (!TextUtils.isEmpty(appPackageName)) {
            deleteInstalled(appPackageName);
        } else {
            Logger.errorWithTag(TAG, "adInfo or pkg name is null");
        }
    }

    public synchronized void removeAdInfo(AdInfo2 adInfo) {
        if (adInfo == null || TextUtils.isEmpty(adInfo.getPackageName())) {
            Logger.errorWithTag(TAG, "adInfo or pkg name is null");
            return;
        }
        deleteInstalled(adInfo.getPackageName());
    }

    /**
     * Only an existing row is changed, and an unknown package is a no-op. The stored row is read,
     * its stop-check field replaced, and the whole object written back through saveInstalled.
     */
    public synchronized void setStopCheck(String pkg, int stopCheck) {
        Logger.infoWithTag(TAG, "setStopCheck  pkg = " + pkg + ", stopCheck = " + stopCheck);
        InstalledAppInfo info = queryInstalled(pkg);
        if (info != null) {
            info.setStopCheck(stopCheck);
            saveInstalled(info);
        }
    }

    /**
     * Returns null when the package has no row or the read fails.
     */
    public synchronized InstalledAppInfo getInstalled(String pkg) {
        return queryInstalled(pkg);
    }

    /**
     * Returns null when the database can't be opened or the query fails, and an empty list when
     * the table has no rows.
     */
    public synchronized List<InstalledAppInfo> getAllInstalled() {
        return queryAllInstalled();
    }

    private synchronized List<InstalledAppInfo> queryAllInstalled() {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            if (database == null) {
                return null;
            }
            cursor = database.query("t_r_i", null, null, null, null, null, null);
            if (cursor != null) {
                List<InstalledAppInfo> list = new ArrayList<>();
                // A row that fails to convert is logged and skipped, so the list can hold fewer
                // entries than the table.
                while (cursor.moveToNext()) {
                    try {
                        InstalledAppInfo bean = new InstalledAppInfo();
                        bean.setPackageName(cursor.getString(cursor.getColumnIndex("r_p")));
                        bean.setStartCheckTime(cursor.getLong(cursor.getColumnIndex("r_a_s")));
                        bean.setAppName(cursor.getString(cursor.getColumnIndex("r_a_m")));
                        bean.setMaxCheckTime(cursor.getLong(cursor.getColumnIndex("r_t")));
                        bean.setReportUrl(cursor.getString(cursor.getColumnIndex("r_u_l")));
                        bean.setSrcPackage(cursor.getString(cursor.getColumnIndex("r_s_p")));
                        bean.setAdPackage(cursor.getString(cursor.getColumnIndex("r_a_p")));
                        bean.setShowId(cursor.getString(cursor.getColumnIndex("r_s_i")));
                        bean.setStopCheck(cursor.getInt(cursor.getColumnIndex("r_s_c")));
                        bean.setPid(cursor.getLong(cursor.getColumnIndex("r_p_i")));
                        list.add(bean);
                    } catch (Exception e) {
                        Logger.errorWithTag(TAG, "queryAllInstalledBeanInner Exception: " + e);
                    }
                }
                return list;
            }
        } catch (Exception e) {
            Logger.errorWithTag(TAG, "queryAllInstalledBeanInner Exception: " + e);
        } finally {
            // The finally block closes the cursor on every path, including after the list has been
            // returned.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * r_p is the table's primary key, so at most one row matches and only the first is read. This
     * method is not synchronized itself; its callers already hold the instance lock.
     */
    private InstalledAppInfo queryInstalled(String pkg) {
        Cursor cursor = null;
        try {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            if (database == null) {
                return null;
            }
            cursor = database.query("t_r_i", null, "r_p=?", new String[]{pkg}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                InstalledAppInfo info = new InstalledAppInfo();
                info.setPackageName(cursor.getString(cursor.getColumnIndex("r_p")));
                info.setStartCheckTime(cursor.getLong(cursor.getColumnIndex("r_a_s")));
                info.setAppName(cursor.getString(cursor.getColumnIndex("r_a_m")));
                info.setMaxCheckTime(cursor.getLong(cursor.getColumnIndex("r_t")));
                info.setReportUrl(cursor.getString(cursor.getColumnIndex("r_u_l")));
                info.setSrcPackage(cursor.getString(cursor.getColumnIndex("r_s_p")));
                info.setAdPackage(cursor.getString(cursor.getColumnIndex("r_a_p")));
                info.setShowId(cursor.getString(cursor.getColumnIndex("r_s_i")));
                info.setStopCheck(cursor.getInt(cursor.getColumnIndex("r_s_c")));
                info.setPid(cursor.getLong(cursor.getColumnIndex("r_p_i")));
                return info;
            }
        } catch (Exception e) {
            Logger.errorWithTag(TAG, "queryInstalledBeanInner Exception: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Works as an upsert keyed on package name, where an existence check through getInstalled
     * chooses between update and insert. getInstalled synchronizes on the same instance that the
     * calling thread already holds, and Java's reentrant monitor lets it proceed.
     */
    private void saveInstalled(InstalledAppInfo installedAppInfo) {
        if (installedAppInfo != null) {
            try {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                if (database == null) {
                    Logger.errorWithTag(TAG, "saveCloverAdvPos, can not get writable database");
                } else {
                    if (getInstalled(installedAppInfo.getPackageName()) != null) {
                        long updated = database.update("t_r_i", installedAppInfo.toContentValues(), "r_p=?", new String[]{installedAppInfo.getPackageName()});
                        // update returns the number of rows changed, so 0 still counts as success
                        // here.
                        if (updated >= 0) {
                            Logger.infoWithTag(TAG, updated + " update to t_r_i success");
                        } else {
                            Logger.errorWithTag(TAG, updated + " update to t_r_i exits problems");
                        }
                    } else {
                        long inserted = database.insert("t_r_i", null, installedAppInfo.toContentValues());
                        // insert returns -1 when the row could not be added.
                        if (inserted >= 0) {
                            Logger.infoWithTag(TAG, installedAppInfo + " insert to t_r_i success");
                        } else {
                            Logger.errorWithTag(TAG, installedAppInfo + " insert to t_r_i exits problems");
                        }
                    }
                }
            } catch (Exception e) {
                Logger.errorWithTag(TAG, "saveInstalledBeanInner Exception: " + e);
            }
        }
    }

    /**
     * An empty name is ignored without logging. delete returns the number of rows removed, which
     * is zero when the package had no row, and only a negative count is logged.
     */
    private void deleteInstalled(String pn) {
        if (!TextUtils.isEmpty(pn)) {
            try {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                if (database == null) {
                    Logger.errorWithTag(TAG, "saveCloverAdvPos, can not get writable database");
                } else {
                    long deleted = database.delete("t_r_i", "r_p=?", new String[]{pn});
                    if (deleted < 0) {
                        Logger.errorWithTag(TAG, pn + " delete form  t_r_i exits problems");
                    }
                }
            } catch (Exception e) {
                Logger.errorWithTag(TAG, "removeInstalledBeanInner Exception: " + e);
            }
        }
    }
}
