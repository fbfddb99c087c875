package com.lanvenor.stroke.report;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the list of installed packages (TrackerApi.doReport asks at most once a day).
 */
public class PackageListUploader {

    private final Context context;

    public PackageListUploader(Context context) {
        this.context = context;
    }

    public boolean upload() {
        List<String> packages = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            packages.add(info.packageName);
        }
        JSONObject data = new JSONObject();
        data.put("tpkg", packages);
        return new EventUploader(context).upload(data);
    }
}
