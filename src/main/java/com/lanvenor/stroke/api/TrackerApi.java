package com.lanvenor.stroke.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lanvenor.stroke.common.config.ServerConfig;
import com.lanvenor.stroke.common.config.ThreadManager;
import com.lanvenor.stroke.common.util.Logger;
import com.lanvenor.stroke.common.util.MetaDataUtils;
import com.lanvenor.stroke.common.util.SettingsUtils;
import com.lanvenor.stroke.common.util.Threadable;
import com.lanvenor.stroke.report.EventUploader;
import com.lanvenor.stroke.report.PackageListUploader;

import java.util.HashMap;

public class TrackerApi {

    private final static String TAG = "TrackerApi";
    private static EventUploader mTrackerHelper;
    private static PackageListUploader mTpkgHelper;

    public static void init(final Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Throwable e) {
            //NO_OP
        }
        if (appInfo != null) {
            Logger.init();
            String appId = MetaDataUtils.getMetaData(appInfo, "DS_APP_ID");
            String sKey = MetaDataUtils.getMetaData(appInfo, "DS_KEY_1");
            String aKey = MetaDataUtils.getMetaData(appInfo, "DS_KEY_2");
            String defaultUrl = MetaDataUtils.getMetaData(appInfo, "DS_DEFAULT_URL");
            String backupUrl = MetaDataUtils.getMetaData(appInfo, "DS_BACKUP_URL");
            String channel = MetaDataUtils.getMetaData(appInfo, "DS_CHANNEL");
            Logger.debug(TAG, "[initConfig][appId]" + appId + "[channel]" + channel);
            new Builder(context)
                    .setAppId(appId)
                    .setSignKey(sKey)
                    .setAesKey(aKey)
                    .setDefaultUrl(defaultUrl)
                    .setBackUpUrl(backupUrl)
                    .setChannel(channel)
                    .build();
        }
    }

    public static void onEvent(final String eventName, final HashMap<String, Object> params) {
        ThreadManager.getExecutor().submit(new Threadable("onEvent") {
            @Override
            protected void execute() {
                try {
                    mTrackerHelper.track(eventName, params);
                } catch (Throwable throwable) {
                    Logger.error(TAG, "Throwable", throwable);
                }
            }
        });
    }

    public static void doReport(final Context context) {
        ThreadManager.getExecutor().submit(new Threadable("onEvent") {
            @Override
            protected void execute() {
                try {
                    if (SettingsUtils.shouldUpdateTpkg(context)) {
                        mTpkgHelper.upload();
                    } else {
                        Logger.debug(TAG, "not can report");
                    }
                } catch (Throwable throwable) {
                    Logger.error(TAG, "Throwable", throwable);
                }
            }
        });

    }

    public static class Builder {

        private String mAppId;

        private String mSignKey;

        private String mAesKey;

        private String mDefaultUrl;

        private String mBackupUrl;

        private Context mContext;

        private String mChannel;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setAppId(String appId) {
            this.mAppId = appId;
            return this;
        }

        public Builder setSignKey(String signKey) {
            this.mSignKey = signKey;
            return this;
        }

        public Builder setAesKey(String aesKey) {
            this.mAesKey = aesKey;
            return this;
        }

        public Builder setDefaultUrl(String defaultUrl) {
            this.mDefaultUrl = defaultUrl;
            return this;
        }

        public Builder setBackUpUrl(String backUpUrl) {
            this.mBackupUrl = backUpUrl;
            return this;
        }

        public Builder setChannel(String channel) {
            this.mChannel = channel;
            return this;
        }

        public void build() {
            if (!TextUtils.isEmpty(mAppId)) {
                ServerConfig.appId = mAppId;
            }
            if (!TextUtils.isEmpty(mSignKey)) {
                ServerConfig.signKey = mSignKey;
            }
            if (!TextUtils.isEmpty(mAesKey)) {
                ServerConfig.aesKey = mAesKey;
            }
            if (!TextUtils.isEmpty(mDefaultUrl)) {
                ServerConfig.defaultUrls = mDefaultUrl.split(",");
            }
            if (!TextUtils.isEmpty(mBackupUrl)) {
                ServerConfig.backupUrls = mBackupUrl.split(",");
            }
            if (!TextUtils.isEmpty(mChannel)) {
                ServerConfig.channel = mChannel;
            }
            mTrackerHelper = new EventUploader(mContext);
            mTpkgHelper = new PackageListUploader(mContext);
        }
    }
}
