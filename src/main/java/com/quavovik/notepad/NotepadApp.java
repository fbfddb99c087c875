/*
 * Application subclass that sets up the app's SDKs when the process starts and keeps the ad switch
 * settings. onCreate initializes the ad loader, xUtils, Baidu OCR, the Retrofit client and Umeng.
 * initData then loads a MainSwitchBean, first from the SharedPreferences key AD_SWITCH and then
 * from the apinfo endpoint. The static instance is set in onCreate before initData and gives other
 * code and the callbacks here the application context. hasGotToken records whether the OCR access
 * token has arrived.
 */
package com.quavovik.notepad;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.bc.loader.CloverApi;
import com.quavovik.notepad.entity.MainSwitchBean;
import com.quavovik.notepad.entity.SwitchResponse;
import com.quavovik.notepad.retrofit.API;
import com.quavovik.notepad.retrofit.HttpBuilder;
import com.quavovik.notepad.retrofit.HttpUtil;
import com.quavovik.notepad.retrofit.interfaces.Success;
import com.quavovik.notepad.utils.SPHelper;
import com.umeng.commonsdk.UMConfigure;

import org.xutils.x;

public class NotepadApp extends Application {

    private static NotepadApp instance = null;

    /**
     * Set only when the OCR token request succeeds, so it stays false after an error or until the
     * asynchronous callback fires.
     */
    public static boolean hasGotToken = false;

    /**
     * Replaced wholesale rather than mutated: first by defaults, then by cached JSON, then by a
     * successful server reply.
     */
    public MainSwitchBean switchBean = null;

    @Override
    public void onCreate() {
        super.onCreate();
        CloverApi.getInstance().init(this, Constants.APP_ID, Constants.APP_KEY, Constants.TEST_MODE);
        x.Ext.init(this);

        // Must be set before initData, which reads preferences through getInstane().
        instance = this;
        initBaiduAiOcr();
        initRetrofit();
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "", UMConfigure.DEVICE_TYPE_PHONE, null);

        initData();

        // Replace the default VM policy with an empty one so file:// URIs can be shared
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
    }

    public static NotepadApp getInstane() {
        return instance;
    }


    private void initData(){
        switchBean = new MainSwitchBean();
        String query = SPHelper.readString(getInstane(), "AD_SWITCH");
        if(!TextUtils.isEmpty(query)){
            switchBean = JSON.parseObject(query, MainSwitchBean.class);
        }
        // The network refresh runs after the cached copy is applied, so the cached settings stay
        // in effect until a reply arrives.
        getSwitchController();
    }

    private void initBaiduAiOcr() {
        OCR.getInstance(this).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
            }
        }, getApplicationContext());
    }


    public void initRetrofit() {
        new HttpUtil.SingletonBuilder(this, API.API_HOST()).build();
    }

    private void getSwitchController() {
        new HttpBuilder("apinfo")
                .tag(this)
                .success(new Success() {
                    @Override
                    public void Success(String model) {
                        try {
                            SwitchResponse base = JSON.parseObject(model, SwitchResponse.class);
                            if (base.isStatus()) {
                                // The data is serialized back to a JSON string so the same text
                                // can build the MainSwitchBean and be cached for initData on the
                                // next launch.
                                String d = JSON.toJSONString(base.getData());
                                switchBean = JSON.parseObject(d, MainSwitchBean.class);
                                SPHelper.saveString(NotepadApp.getInstane(), "AD_SWITCH", d);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .error(new com.quavovik.notepad.retrofit.interfaces.Error() {
                    @Override
                    public void Error(Object... values) {

                    }
                })
                .get();
    }

}
