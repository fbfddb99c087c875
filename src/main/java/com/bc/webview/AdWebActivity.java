package com.bc.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bc.aidl.IWebViewListener;
import com.bc.cache.downloader.AdCacheFileDownloadManager;
import com.bc.loader.R;
import com.bc.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告落地页：标题栏（返回、关闭、页面标题）、WeakWebView、进度与出错提示（点击重试）
 */
public class AdWebActivity extends Activity implements View.OnClickListener {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_AD_UUID = "ad_uuid";

    private WeakWebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private View errorView;
    private TextView reasonView;

    public static void open(Context context, String url, String adUuid) {
        Intent intent = new Intent(context, AdWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_AD_UUID, adUuid);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bcad_activity_web_view);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.id_progress_bar);
        titleView = findViewById(R.id.title_text_view);
        errorView = findViewById(R.id.error_view);
        reasonView = findViewById(R.id.txtReason);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        errorView.setOnClickListener(this);

        final String adUuid = getIntent().getStringExtra(EXTRA_AD_UUID);
        WeakWebView.PageListener pageListener = new WeakWebView.PageListener(this) {
            @Override
            public void onPageStart() {
                progressBar.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }

            @Override
            public void onProgress(int percentage) {
                progressBar.setProgress(percentage);
            }

            @Override
            public void onError(int errorCode, String description) {
                reasonView.setText(errorCode == errorNetwork ? R.string.bcad_tips_error_bad_net : R.string.bcad_tips_error_bad_request);
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTitle(String title) {
                titleView.setText(title);
            }

            @Override
            public void onFinish(boolean success) {
                progressBar.setVisibility(View.GONE);
            }
        };
        pageListener.setListener(new IWebViewListener.Stub() {
            @Override
            public void action(int action, Map extra) {
                HashMap<String, Object> params = new HashMap<>();
                if (extra != null) {
                    params.putAll(extra);
                }
                params.put("ad_uuid", adUuid);
                Tracker.getInstance().trackEvent(getApplicationContext(), action, params);
            }

            @Override
            public void requestDownload(String url) {
                if (url != null) {
                    AdCacheFileDownloadManager.getInstance(getApplicationContext()).download(url);
                }
            }
        });
        webView.setClient(pageListener);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back && webView.canGoBack()) {
            webView.goBack();
        } else if (v.getId() == R.id.error_view) {
            errorView.setVisibility(View.GONE);
            webView.reload();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        webView.setClient(null);
        webView.destroy();
        super.onDestroy();
    }
}
