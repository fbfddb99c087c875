/*
 * Fetches detail fields for one package from a remote endpoint and copies them into a
 * caller-supplied AppDetails object. queryAppDetails builds a JSON request of device and app
 * attributes, encrypts it with CryptoHelper, posts it through NetClient, decrypts the reply and
 * hands it to parseResponse. parseResponse fills the details and returns its outcome as a
 * QueryResult. The outcome reaches the caller only through DetailQueryListener, and the network
 * call runs on whatever thread calls queryAppDetails. The endpoint is decoded on first use and
 * kept in queryUrl for later calls on the same instance.
 */
package com.bc.activities.details;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bc.aidl.AppDetails;
import com.bc.common.Device;
import com.bc.common.util.Logger;
import com.bc.crypto.CryptoHelper;
import com.bc.net.NetClient;
import com.bc.net.ResponseInfo;
import com.lanvenor.stroke.common.util.AesCipher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class AppDetailQueryHelper {
    /**
     * Endpoint cache: null until the first query decodes it through decryptKey, then reused by
     * every later query on this instance.
     */
    private String queryUrl = null;
    private Context context;
    public AppDetailQueryHelper(Context appContext) {
        this.context = appContext;
    }


    /**
     * Reports through the listener, and reports nothing at all when the listener itself is null.
     * details is changed in place and the same object is passed to onSuccess. Success requires the
     * decrypted body to carry errno "0" and a data entry keyed by the package name.
     */
    public void queryAppDetails(final AppDetails details, final DetailQueryListener appDetailsQerryListener) {
        if (appDetailsQerryListener == null) {
            Logger.error("AppDetailQerryHelper", "appDetailsQerryListener is null");
            return;
        }
        if (details == null || TextUtils.isEmpty(details.getPackageName())) {
            appDetailsQerryListener.onFailure("adinfo or pkg is null");
            return;
        }

        final String pkgName = details.getPackageName();
        // The request is built before the URL or crypto are touched, from device values plus the
        // version code and app name already held in details.
        JSONObject value = buildRequestParams(details, pkgName);
        // decryptKey returns its input unchanged if decoding fails, and queryUrl is then the
        // encoded string itself.
        if (TextUtils.isEmpty(queryUrl)) {
            queryUrl = decryptKey("BGuWlkq0r0E3VvttEXsjNqpwMK6rzr77px7jYSAJjtLaimYMCRfNDgj8IbiwztDJMyMC");
        }

        final QueryResult queryResult = new QueryResult();
        try {
            // value.toString().getBytes() uses the platform default charset, and a null result
            // from encrypt is treated as a failure rather than sent.
            byte[] encryptedData = CryptoHelper.getInstance().encrypt(value.toString().getBytes());
            if (encryptedData != null) {
                ResponseInfo responseInfo = NetClient.post(context, queryUrl, encryptedData);
                Logger.info("AppDetailQerryHelper", "responseInfo = " + responseInfo);
                if (responseInfo != null) {
                    if (responseInfo.isSuccessful()) {
                        // A successful response with a null body sets no message, so onFailure
                        // then receives null.
                        if (responseInfo.getBody() != null) {
                            byte[] result = responseInfo.getBody();
                            if (result != null) {
                                String output = CryptoHelper.getInstance().decrypt(result);
                                QueryResult query = parseResponse(details, output, pkgName);
                                if (query != null && query.success) {
                                    appDetailsQerryListener.onSuccess(details);
                                    return;
                                }
                                // parseResponse never returns null, so this copies its message.
                                // That message is null when errno is "0" but the data object is
                                // missing.
                                queryResult.message = query.message;
                            }
                        }
                    } else {
                        queryResult.message = "response is not successful";
                    }
                } else {
                    queryResult.message = "response is null";
                }
                // Reached for a null or non-successful response, and also when the body yields no
                // success, with the parsed body's message.
                appDetailsQerryListener.onFailure(queryResult.message);
            } else {
                appDetailsQerryListener.onFailure("encrypt failed");
            }
        } catch (final Exception e) {
            // Any exception lands here and becomes a failure with e.getMessage(), which may be
            // null. This includes decrypt or JSON parse errors and a ClassCastException from a
            // non-string errno.
            Logger.error("AppDetailQerryHelper", e.toString() + " fail " + new Date(System.currentTimeMillis()));
            appDetailsQerryListener.onFailure(e.getMessage());
        }
    }

    /**
     * Expects a reply shaped like {"errno":"0","errmsg":...,"data":{"<pkgName>":{...}}}. errno and
     * errmsg are cast to String, so a numeric errno throws and is caught in queryAppDetails. Each
     * field is copied only when non-empty, so values already in details survive when the server
     * omits them.
     */
    private QueryResult parseResponse(AppDetails details, String output, String pkgName) throws IOException {
        QueryResult queryResult = new QueryResult();

        JSONObject response = JSONObject.parseObject(output);

        if (response != null) {
            String errno = (String) response.get("errno");
            String errmsg = (String) response.get("errmsg");

            // When errno is "0" but data is missing, both success and message stay at their
            // defaults, false and null.
            if ("0".equals(errno)) {
                JSONObject data = response.getJSONObject("data");
                if (data != null) {
                    JSONObject dataJson = data.getJSONObject(pkgName);
                    if (dataJson != null) {
                        Logger.info("AppDetailQerryHelper", "data = " + dataJson);
                        // success is set before any field is copied, so a bad optional field never
                        // turns the result into a failure. For example, download_times "12x" is
                        // only logged and downloadTimes keeps its old value.
                        queryResult.success = true;

                        String singleWord = dataJson.getString("single_word");
                        if (!TextUtils.isEmpty(singleWord)) {
                            details.setSingleWord(singleWord);
                        }

                        String description = dataJson.getString("description");
                        if (!TextUtils.isEmpty(description)) {
                            details.setIntroduction(description);
                        }

                        String iconUrl = dataJson.getString("logo_url");
                        if (!TextUtils.isEmpty(iconUrl)) {
                            details.setIconUrl(iconUrl);
                        }

                        String apkMd5 = dataJson.getString("apk_md5");
                        if (!TextUtils.isEmpty(apkMd5)) {
                            details.setFileMd5(apkMd5);
                        }

                        String downloadTime = dataJson.getString("download_times");
                        if (!TextUtils.isEmpty(downloadTime)) {
                            try {
                                details.setDownloadTimes(Long.parseLong(downloadTime));
                            } catch(NumberFormatException ex) {
                                Logger.error("AppDetailQerryHelper", "download_times " + ex);
                            }
                        }

                        String corpName = dataJson.getString("soft_corp_name");
                        if (!TextUtils.isEmpty(corpName)) {
                            details.setCorpName(corpName);
                        }

                        String appName = dataJson.getString("name");
                        if (!TextUtils.isEmpty(appName)) {
                            details.setAppName(appName);
                        }

                        // Any error in the screenshot block is swallowed, keeping the fields
                        // already copied and the success flag.
                        try {
                            JSONArray screenshorts = dataJson.getJSONArray("screenshots");
                            if (screenshorts != null && screenshorts.size() > 0) {
                                ArrayList<String> screens = new ArrayList<>();
                                ArrayList<String> thumbnails = new ArrayList<>();
                                int count = screenshorts.size();
                                for (int i = 0; i < count; i++) {
                                    JSONObject json = screenshorts.getJSONObject(i);
                                    if (json != null) {
                                        String url = json.getString("originalUrl");
                                        if (!TextUtils.isEmpty(url)) {
                                            screens.add(url);
                                        }
                                        String thumbnailUrl = json.getString("size180Url");
                                        if (!TextUtils.isEmpty(thumbnailUrl)) {
                                            thumbnails.add(thumbnailUrl);
                                        }
                                    }
                                }
                                int size = screens.size();
                                if (size > 0) {
                                    details.setScreenshotList(screens);
                                    // Only the counts are compared, not pairs per entry. Three
                                    // entries with three originals but two thumbnails set only the
                                    // screenshot list.
                                    if (thumbnails.size() == size) {
                                        details.setThumbnailList(thumbnails);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // screenshots are optional
                        }

                        // Parsed the same way as download_times: a non-numeric size is logged and
                        // pkgSize is left unchanged.
                        String size = dataJson.getString("size");
                        if (!TextUtils.isEmpty(size)) {
                            try {
                                details.setPkgSize(Long.parseLong(size));
                            } catch (NumberFormatException ex) {
                                Logger.error("AppDetailQerryHelper", "size " + ex);
                            }
                        }
                    } else {
                        queryResult.message = "data is empty";
                    }
                }
            } else {
                queryResult.message = errmsg;
            }
        } else {
            queryResult.message = "json response is null ";
        }

        return queryResult;
    }

    /**
     * Base64-decodes the input, AES-decrypts it with AesCipher under the fixed key string and
     * reads the bytes as UTF-8. On any exception it returns the input unchanged.
     */
    private String decryptKey(String encryptedKey) {
        try {
            byte[] out = AesCipher.decrypt(Base64.decode(encryptedKey, Base64.NO_WRAP), "YOUR_DECRYPTION_KEY");
            return new String(out, "UTF-8");
        } catch (Exception ex) {
            // fall back to the raw value
        }

        return encryptedKey;
    }

    /**
     * appvint is sent only for a positive version code, and packages is a one-element array
     * holding pkg. The IMEI goes under both imei and m1, and the MAC under both mac and
     * macAddress. A JSONException is printed and the partly filled object is still returned.
     */
    private JSONObject buildRequestParams(AppDetails details, String pkg) {
        JSONObject json = new JSONObject();
        try {
            if (details.getVersionCode() > 0) {
                json.put("appvint", details.getVersionCode());
            }
            json.put("appname", details.getAppName());
            String[] pkges = new String[]{pkg};
            json.put("packages", pkges);

            json.put("dip", Device.getDensity(context));

            json.put("osv", Device.getOsVersion());
            json.put("appv", "");
            json.put("carrier", "0");
            json.put("mac", Device.getMacAddress(context));
            json.put("chanel", "-1");
            Device.NetworkType networkType = Device.getNetworkType(context);
            if (networkType != null) {
                // A null network type is sent as "unknown" instead of leaving net out.
                json.put("net", networkType.getName());
            } else {
                json.put("net", "unknown");
            }
            json.put("os", Device.getOsName());
            json.put("so", "1");
            json.put("md", "");
            json.put("m2", Device.getM2(context));
            json.put("imei", Device.getImei(context));
            json.put("solution", Device.getResolution());
            json.put("sh", Device.getScreenHeight(context));
            json.put("apppkg", context.getPackageName());
            json.put("m2_plaintext", "");
            json.put("sw", Device.getScreenWidth(context));
            json.put("m1_plaintext", "");
            json.put("serialno", Device.getSerialNumber());
            json.put("br", Device.getBrand());
            json.put("adid", Device.getAndroidId(context));
            json.put("m1", Device.getImei(context));
            json.put("last_interface_name", "");

            json.put("adv_source", "360os");
            json.put("macAddress", Device.getMacAddress(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * success defaults to false and message to null. Only parseResponse sets success, and
     * queryAppDetails copies messages into its own instance.
     */
    private static class QueryResult {
        boolean success;
        String message;
    }

    /**
     * onSuccess receives the same AppDetails instance that was passed to queryAppDetails, already
     * updated.
     */
    public interface DetailQueryListener {
        void onSuccess(AppDetails details);
        void onFailure(String reason);
    }
}
