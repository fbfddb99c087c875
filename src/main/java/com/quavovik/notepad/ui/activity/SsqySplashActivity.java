/*
 * Splash screen that decides whether to show a splash ad and then opens MainActivity. In onCreate,
 * the global switches in NotepadApp choose between going straight to the main screen and fetching
 * an ad. On Android 6.0 and up, the ad fetch waits until phone-state, storage-write and
 * fine-location permissions are all granted, and a refusal sends the user to the app's settings
 * page instead. The ad SDK listener drives the exit: a click, skip, timeout or failure each ends
 * in gotoMain. isPause and needDismiss hold a timeout exit back until the activity is in the
 * foreground again, and a failed ad still keeps the splash up for at least MIN_SHOW_TIME.
 */
package com.quavovik.notepad.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.bc.loader.code.DismissCode;
import com.bc.loader.listener.SplashViewListener;
import com.bc.loader.view.AdViewCreator;
import com.bc.loader.view.SplashView;
import com.quavovik.notepad.Constants;
import com.quavovik.notepad.NotepadApp;
import com.quavovik.notepad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪屏页，用于加载广告和主界面跳转控制
 */
public class SsqySplashActivity extends FragmentActivity {
    private static final String TAG = "SsqySplashActivity";
    private ViewGroup container;//广告容器
    /**
     * Set in onPause and cleared in onResume; the ad timeout handling reads it to tell whether the
     * screen is in the background.
     */
    private boolean isPause = false;//是否暂停
    /**
     * Set when the ad times out while the screen is paused; onResume then opens the main screen.
     */
    private boolean needDismiss = false;
    /**
     * In milliseconds, compared in onAdFailed with the time elapsed since mStartTime.
     */
    private long MIN_SHOW_TIME = 1500;//闪屏页最短展示时间，广告加载失败时，闪屏页保持1.5秒后转到首页
    /**
     * Recorded in fetchAd just before the ad request starts.
     */
    private long mStartTime;//闪屏页启动时间
    /**
     * Created while the activity is constructed on the main thread, so the delayed gotoMain posted
     * in onAdFailed runs on the UI thread.
     */
    private Handler mMainHandler = new Handler();//主线程Handler

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Full screen with a translucent window format while the splash is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_ssqy);

        container = findViewById(R.id.splash_container);
        //判断全局变量中开关状态，如果关闭广告直接转到主界面
        if (NotepadApp.getInstane().switchBean.isAdMainSwitch()) {
            if (NotepadApp.getInstane().switchBean.isSplash()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkAndRequestPermission();
                } else {
                    // 如果是Android6.0以下的机器，默认在安装时获得了所有权限，可以直接调用SDK
                    fetchAd();
                }
            } else {
                gotoMain();
            }
        } else {
            gotoMain();
        }
    }

    /**
     * android 6.0 以上需要动态申请权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Collects only the permissions still missing, so when all are already granted no request
        // is made and the ad is fetched at once.
        List<String> lackedPermission = new ArrayList<>();
        // 权限1：读取手机状态
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        // 权限2：文件写入
        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // 权限3：定位权限
        if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (lackedPermission.size() == 0) {
            // 权限都已经有了，那么直接调用SDK
            fetchAd();
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // 1024 is the request code that onRequestPermissionsResult checks.
            requestPermissions(requestPermissions, 1024);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The ad is fetched only when the result belongs to this request and every entry is
        // granted. Any other outcome takes the settings path and closes the splash without opening
        // MainActivity.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            fetchAd();
        } else {
            // 如果用户没有授权，那么应该说明意图，引导用户去设置里面授权。
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * 判断用户权限是否获取
     * @param grantResults 权限
     * @return true 为权限已获取
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        // An empty grantResults array contains no denial, so it counts as all granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause.");
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // needDismiss is checked before isPause is cleared. It is not reset here because gotoMain
        // finishes the activity.
        if (needDismiss) {
            Log.i(TAG, "onResume.");
            gotoMain();
        }
        isPause = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes Back and Home key-down events so they do not leave the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // 开屏页面不需要按返回键
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animations makes every exit, including the switch to MainActivity in
        // gotoMain, happen without a transition.
        overridePendingTransition(0, 0);
    }

    //加载广告
    void fetchAd() {
        mStartTime = System.currentTimeMillis();
        AdViewCreator adViewCreator = AdViewCreator.getInstance(getApplicationContext());
        SplashView.Builder builder = adViewCreator.createSplashViewBuilder();
        builder.setActivity(this);
        builder.setPosId(Constants.AD_ID);
        builder.setContainer(container);
        // Time limit handed to the SDK for loading the splash ad.
        builder.setTimeout(6000);
        builder.setListener(new SplashViewListener() {
            @Override
            public void onAdClick() {
                Log.i(TAG, "onSplashAdClick.");
                // A click on the ad also moves on to MainActivity.
                gotoMain();
            }
            @Override
            public void onAdDismiss(int dismissReason) {
                // Only the skip and timeout reasons are handled; any other reason leaves the
                // screen as it is.
                if (dismissReason == DismissCode.CLICK_SKIP) {
                    Log.i(TAG, "onSplashAdDismiss.");
                    gotoMain();
                } else if (dismissReason == DismissCode.TIME_OVER) {
                    // Opening MainActivity while in the background is put off; onResume picks it
                    // up through needDismiss.
                    if (isPause) { //判断处于后台则等待回到前台直接关闭
                        needDismiss = true;
                        Log.i(TAG, "onSplashAdDismiss.");
                    } else {
                        Log.i(TAG, "onSplashAdDismiss.");
                        gotoMain();
                    }
                }
            }
            @Override
            public void onAdFailed(int errorCode, String errorMsg) {
                Log.i(TAG, "onSplashAdFailed. errorCode:" + errorCode  + ", errorMsg:" + errorMsg);
                long curTime = System.currentTimeMillis();
                // Elapsed time since fetchAd. For example, a failure after 400 ms leaves 1500 -
                // 400 = 1100 ms, so gotoMain is posted 1100 ms later; a failure after 2000 ms
                // gives a negative remainder and moves on at once.
                long subTime = Math.abs(curTime - mStartTime);
                final long left = MIN_SHOW_TIME - subTime;
                if (left > 0 && mMainHandler != null) {
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoMain();
                        }
                    }, left);
                } else {
                    gotoMain();
                }
            }
            @Override
            public void onAdShow() {
                Log.i(TAG, "onSplashAdShow.");
            }
        });
        SplashView sv = builder.build();
        sv.create();
    }
    /**
     * 跳转首页
     */
    void gotoMain(){
        // The switch-off, ad and ad-failure paths all end here, and finish removes the splash from
        // the back stack.
        Intent intent = new Intent(SsqySplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
