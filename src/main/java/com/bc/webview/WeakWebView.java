/*
 * A WebView that sends page events through a pluggable PageListener, which condenses them into one
 * start/finish/error sequence per page. setClient installs the listener's WebViewClient,
 * WebChromeClient and DownloadListener, and every load or reload first resets the listener's
 * SessionTracker. PageListener passes each callback to its overridable hooks and reports numbered
 * actions to an IWebViewListener. It also decides which navigations stay in the view and which
 * become outside intents, and sends downloads to the remote listener or to DownloadManager. A
 * static userTouched flag goes out with several of the reported actions.
 */
package com.bc.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bc.aidl.IWebViewListener;
import com.bc.cache.downloader.ApkInstaller;
import com.bc.common.util.DisplayUtils;
import com.bc.common.util.Logger;
import com.bc.common.util.ToastUtil;
import com.bc.loader.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeakWebView extends WebView {

    protected Context context;
    /**
     * The listener whose three clients are currently installed; null means none is installed.
     */
    private PageListener viewClient;

    public WeakWebView(Context context) {
        super(context);
        this.init(context);
    }

    public WeakWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public WeakWebView(Context context,
                       AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only this constructor turns on the vertical scrollbar.
        setVerticalScrollBarEnabled(true);
        this.init(context);
    }

    /**
     * Fetched on the first enqueue and then reused by every instance.
     */
    private static DownloadManager downloadManager;

    private void init(Context context) {
        this.context = context;
        // The touch listener returns false, so the WebView still receives every touch.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(
                    View view,
                    MotionEvent motionEvent) {
                if (!userTouched) {
                    userTouched = true;
                }
                return false;
            }
        });
        // A new view starts untouched.
        userTouched = false;
    }
    /**
     * Static, so a touch on any instance sets it. Each new view's init clears it again, and action
     * reports send its current value as "isTouch".
     */
    private static boolean userTouched = false;

    /**
     * Passing null detaches the current listener: its session is reset and all three clients are
     * cleared. Passing a listener replaces the old one without resetting the old one's session.
     * Returns this so calls can be chained.
     */
    public WeakWebView setClient(WeakWebView.PageListener client) {
        if (viewClient != null && client == null) {
            viewClient.reset();
            this.setWebViewClient(null);
            this.setWebChromeClient(null);
            this.setDownloadListener(null);
            viewClient = null;
        }
        viewClient = client;
        if (viewClient != null) {
            this.setWebViewClient(viewClient.getPageClient());
            this.setWebChromeClient(viewClient.getChromeClient());
            this.setDownloadListener(viewClient.getDownloadListener());
        }
        return this;
    }

    @Override
    public void loadUrl(String url) {
        // The session is reset before every load. Otherwise an open session from the previous page
        // would make beginSession ignore the new page's unforced onPageStarted.
        if (viewClient != null) {
            viewClient.reset();
        }
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url,
                        Map<String, String> additionalHttpHeaders) {
        if (viewClient != null) {
            viewClient.reset();
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadData(String data,
                         String mimeType,
                         String encoding) {
        if (viewClient != null) {
            viewClient.reset();
        }
        super.loadData(data, mimeType, encoding);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl,
                                    String data,
                                    String mimeType,
                                    String encoding,
                                    String historyUrl) {
        if (viewClient != null) {
            viewClient.reset();
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding,historyUrl);
    }

    @Override
    public void reload() {
        if (viewClient != null) {
            viewClient.reset();
        }
        super.reload();
    }

    /**
     * Queues the URL with DownloadManager, Wi-Fi only, with a notification while running and after
     * completion. Returns the download ID, or -1 when anything throws, such as a malformed URL.
     */
    private static long enqueueDownload(Context context, String url, String mimeType) {
        long res = -1;
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setMimeType(mimeType);
            if (downloadManager == null) {
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            }
            res = downloadManager.enqueue(request);
        } catch (Exception e) {
            Logger.errorWithTag("WeakWebView","enqueue Exception = " + e);
        }

        return res;

    }


    /**
     * Adapts WebView callbacks to five abstract hooks: onPageStart, onProgress, onError, onTitle
     * and onFinish. The start, error and finish hooks are reached only through startPage,
     * reportError and finishPage, after SessionTracker accepts the event.
     */
    public abstract static class PageListener {

        private Context context;
        private WeakWebView.PageListener delegate;
        /**
         * Set through setListener. The action reports call it with no null check, so it must be
         * set before the view loads a page.
         */
        private IWebViewListener listener;
        /**
         * Holds URLs of network navigations added by handleUrl; onPageFinished removes one match
         * to report action 40. Both sides synchronize on the list itself.
         */
        private List<String> pendingUrls = new ArrayList<>();

        public PageListener(Context context) {
            this.context = context;
            // Always this, so the callbacks below reach a subclass's overrides.
            this.delegate = this;
            session = new SessionTracker();
        }

        private SessionTracker session;

        /**
         * The error types passed to onError: network failures become -2, and every other error
         * becomes -1.
         */
        public static int errorNetwork = -2;
        public static int errorUnknown = -1;
        public static int errorNone = 0;

        /**
         * Routes progress and title events to the hooks, catching and printing any exception
         * thrown by subclass code.
         */
        private WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(
                    WebView webView,
                    int progress) {
                try {
                    delegate.onProgressChanged(webView, progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedTitle(
                    WebView view,
                    String title) {
                try {
                    delegate.onTitleReceived(view, title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        private WebViewClient pageClient = new WebViewClient() {
            // These flags belong to this client object and are never cleared, even by reset.
            // Actions 38 and 39 are therefore reported only for the first page that starts and
            // finishes during this listener's life.
            private boolean pageStartReported = false;
            private boolean pageFinishReported = false;

            private long startTime;
            private String startUrl = null;

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse result = null;
                try {
                    // Defers to the default behaviour, which loads the request normally; a thrown
                    // exception also yields null.
                    result = super.shouldInterceptRequest(view, request);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onPageStarted(
                    WebView view,
                    String url,
                    Bitmap favicon) {
                try {
                    delegate.onPageStarted(view, url, favicon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(!pageStartReported) {
                    pageStartReported = true;
                    startUrl = url;
                    startTime = System.currentTimeMillis();
                    try{
                        listener.action(38, null);
                    }catch (RemoteException e) {}
                }
            }

            @Override
            public void onPageFinished(
                    WebView view,
                    String url) {
                try {
                    delegate.onPageFinished(view, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(!pageFinishReported) {
                    pageFinishReported = true;
                    try{
                        Map<String, Object> extra = new HashMap();
                        // The elapsed milliseconds between the first reported start and this first
                        // finish.
                        extra.put("costTime", Math.abs(System.currentTimeMillis() - startTime));
                        listener.action(39, extra);
                    }catch (RemoteException e) {}
                }

                boolean shouldTrackSuccess = false;
                synchronized (pendingUrls) {
                    // remove(Object) drops only one matching entry, so a URL recorded twice needs
                    // two finishes to be reported twice.
                    shouldTrackSuccess = pendingUrls.remove(url);
                }
                if(shouldTrackSuccess) {
                    try{
                        Map<String, Object> extra = new HashMap();
                        extra.put("url", url);
                        extra.put("isTouch", userTouched);
                        listener.action(40, extra);
                    }catch (RemoteException e) {}
                }

            }

            @Override
            public void onReceivedError(
                    WebView webView,
                    WebResourceRequest webResourceRequest,
                    WebResourceError webResourceError) {
                try {
                    delegate.onReceivedError(webView, webResourceRequest, webResourceError);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedError(
                    WebView view,
                    int errorCode,
                    String description,
                    String failingUrl) {
                try {
                    delegate.onLoadError(view, errorCode, description, failingUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedHttpError(
                    WebView webView,
                    WebResourceRequest webResourceRequest,
                    WebResourceResponse webResourceResponse) {
                try {
                    delegate.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView webView,
                    WebResourceRequest request) {
                // true stops the WebView from loading the URL. If anything throws, false is
                // returned and the WebView loads the URL itself.
                boolean isHandled = false;
                try {
                    delegate.onOverrideRequest(webView, request);
                    isHandled = handleUrl(webView, request.getUrl().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return isHandled;
            }

            @Override
            public boolean shouldOverrideUrlLoading(
                    WebView view,
                    String url) {
                boolean isHandled = false;
                try {
                    delegate.onOverrideUrl(view, url);
                    isHandled = handleUrl(view, url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return isHandled;
            }


            // Cancelling the handler makes the WebView abort that load.
            @Override
            public void onReceivedSslError(
                    WebView webView,
                    SslErrorHandler sslErrorHandler,
                    SslError sslError) {

                // Never load a page whose certificate failed validation
                sslErrorHandler.cancel();

            }

        };

        /**
         * APKs, detected by MIME type or a ".apk" suffix, go to the remote listener's
         * requestDownload. Other files are queued with DownloadManager, and only a positive ID
         * shows the toast and calls requestDownload(null).
         */
        private DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart(String url,
                                        String userAgent,
                                        String contentDisposition,
                                        String mimetype,
                                        long contentLength) {
                Logger.infoWithTag("WeakWebView", "mimetype = " + mimetype + " , url = " + url);

                try{
                    if ("application/vnd.android.package-archive".equals(mimetype) || (url != null && url.endsWith(".apk"))) {
                        listener.requestDownload(url);
                    } else {

                        long downLoadId = enqueueDownload(context, url, mimetype);
                        if (downLoadId > 0){
                            ToastUtil.getInstance(context).show(context.getString(R.string.bcad_download_status_start));
                            listener.requestDownload(null);
                        }
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };

        public DownloadListener getDownloadListener() {
            return downloadListener;
        }

        /**
         * setClient reads getDownloadListener only when it runs, so a replacement takes effect in
         * the view only after setClient is called again.
         */
        public void setDownloadListener(DownloadListener downloadListener) {
            this.downloadListener = downloadListener;
        }

        public void setListener(IWebViewListener listener) {
            this.listener = listener;
        }

        public WebChromeClient getChromeClient() {
            return chromeClient;
        }

        /**
         * Returns false to let the WebView load the URL, true when the URL is consumed. http/https
         * URLs are added to pendingUrls, reported as action 33 and returned false; "file:" URLs
         * also return false. Other URLs are consumed: tel, mailto and geo become ACTION_VIEW
         * intents, market links are pinned to the Play Store app, and anything else is parsed as
         * an intent URI. An empty URL returns true.
         */
        private boolean handleUrl(
                WebView webView,
                String url) {

            boolean isHandled = true;
            if (!TextUtils.isEmpty(url)) {

                if (URLUtil.isNetworkUrl(url)) {
                    synchronized(pendingUrls) {
                        pendingUrls.add(url);
                    }
                    try{
                        Map<String, Object> extra = new HashMap<>();
                        extra.put("url", url);
                        extra.put("isTouch", userTouched);
                        listener.action(33, extra);
                    }catch (RemoteException e) {}
                    return false;
                }

                if (url.startsWith("file:")) {
                    isHandled = false;
                    // let the WebView load local files itself
                } else {

                    Intent intent = null;
                    boolean launched = false;

                    if (url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("geo:0,0?q=")) {
                        try {
                            if (DisplayUtils.isScreenLocked(context)) {
                                // The cast assumes the view's context is an Activity. Otherwise
                                // the exception is caught here and nothing is launched.
                                dismissSplash((Activity) context);
                            }
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            launched = true;
                        } catch (Exception e) {
                            Log.e("WeakWebView", "ActivityNotFoundException: " + e.getLocalizedMessage());
                        }
                    }

                    // intent is still null when the URL was not tel, mailto or geo, or when the
                    // code above failed before building the intent.
                    if (intent == null) {
                        try {
                            // Open market links in the Play Store when it is available
                            if (url.startsWith("market://details?id=")) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                if (ApkInstaller.canLaunchApp(context, "com.android.vending")) {
                                    intent.setPackage("com.android.vending");
                                }
                            } else {
                                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                // A web page must not target explicit components of this app
                                intent.setComponent(null);
                                intent.setSelector(null);
                                PackageManager manager = context.getPackageManager();
                                List<ResolveInfo> resIF = manager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
                                // If no activity matches, the intent is still started. The
                                // resulting ActivityNotFoundException is caught below, and
                                // launched stays false.
                                if (!resIF.isEmpty()) {
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("com.android.browser.application_id", context.getPackageName());
                                } else {
                                    Log.i("WeakWebView", "intent: " + intent);
                                }
                            }

                            if (intent != null) {
                                if (DisplayUtils.isScreenLocked(context)) {
                                    dismissSplash((Activity) context);
                                }
                                context.startActivity(intent);
                                launched = true;
                            }

                        } catch (URISyntaxException e) {
                            Log.e("WeakWebView", "URISyntaxException: " + e.getLocalizedMessage());
                        } catch (ActivityNotFoundException e) {
                            Log.e("WeakWebView", "ActivityNotFoundException: " + e.getLocalizedMessage());
                        }
                    }

                    try {
                        // onOverrideUrl and onOverrideRequest have already force-started a session
                        // for this URL, so endSession matches and onFinish runs for the consumed
                        // URL. Action 37 is sent only when an activity was actually started.
                        delegate.onPageFinished(webView, url);
                        if(launched) {
                            try{
                                Map<String, Object> extra = new HashMap<>();
                                extra.put("url", url);
                                extra.put("isTouch", userTouched);
                                listener.action(37, extra);
                            }catch (RemoteException e) {}
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            return isHandled;
        }

        /**
         * Only unlocks the keyguard through the given activity.
         */
        private static void dismissSplash(Activity activity) {
            DisplayUtils.unlockKeyguard(activity);
        }

        public WebViewClient getPageClient() {
            return pageClient;
        }

        /**
         * The CallSuper hooks below drive the session logic; an override that skips super stops
         * the matching abstract hook from being called.
         */
        @CallSuper
        public void onProgressChanged(
                WebView webView,
                int progress) {
            onProgress(progress);
        }

        @CallSuper
        public void onTitleReceived(
                WebView webView,
                String title) {
            onTitle(title);
        }

        @CallSuper
        public void onPageStarted(
                WebView webView,
                String url,
                Bitmap favicon) {
            startPage(url, false);
        }

        @CallSuper
        public void onPageFinished(
                WebView webView,
                String url) {
            finishPage(url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @CallSuper
        public void onReceivedError(
                WebView webView,
                WebResourceRequest webResourceRequest,
                WebResourceError webResourceError) {

            // WebResourceError.getErrorCode exists only from API 23. Below that 0 is passed, which
            // maps to errorUnknown.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                reportError(webResourceError.getErrorCode(), webResourceRequest.getUrl().toString());
            } else {
                reportError(0, webResourceRequest.getUrl().toString());
            }

        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @CallSuper
        public void onReceivedHttpError(
                WebView webView,
                WebResourceRequest webResourceRequest,
                WebResourceResponse webResourceResponse) {
            // HTTP status codes go through the same switch and never equal the negative
            // WebViewClient error constants. For example, a 404 on the page URL reports
            // errorUnknown.
            reportError(webResourceResponse.getStatusCode(), webResourceRequest.getUrl().toString());
        }

        public void onLoadError(
                WebView view,
                int errorCode,
                String description,
                String failingUrl) {

            reportError(errorCode, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void onOverrideRequest(
                WebView view,
                WebResourceRequest request) {
            Logger.infoWithTag("WeakWebView", "shouldOverrideUrlLoading: url=" + request.getUrl().toString());
            // Forced, so a navigation starts a new session even while another is still open.
            startPage(request.getUrl().toString(), true);
        }

        public void onOverrideUrl(
                WebView view,
                String url) {
            Logger.infoWithTag("WeakWebView", "shouldOverrideUrlLoading: url= " + url);
            startPage(url, true);
        }

        private void startPage(
                String url,
                boolean force) {
            // onPageStarted passes force=false, so a second start inside an open session, such as
            // after a redirect, does not call onPageStart again.
            if (session.beginSession(url, force)) {
                Logger.infoWithTag("WeakWebView", String.format("onStart url=%s", url));
                onPageStart();
            }
        }

        private void reportError(
                int errorCode,
                String failingUrl) {
            // Only errors for the session's page URL reach onError; subresource failures are only
            // recorded by the tracker.
            if (session.checkError(failingUrl)) {

                Logger.infoWithTag("WeakWebView", String.format("onError code=%d", errorCode));

                int errorType = errorUnknown;
                // For example, ERROR_HOST_LOOKUP maps to errorNetwork (-2), and any code not
                // listed stays errorUnknown (-1).
                switch (errorCode) {
                    case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                        // User authentication on the proxy server failed
                    case WebViewClient.ERROR_HOST_LOOKUP:
                        // Server or proxy hostname lookup failed
                    case WebViewClient.ERROR_CONNECT:
                        // Failed to connect to the server
                    case WebViewClient.ERROR_IO:
                        // Failed to read or write to the server
                    case WebViewClient.ERROR_TIMEOUT:
                        // The connection to the server timed out
                        errorType = errorNetwork;
                        break;
                }
                // The failing URL is passed as the second argument.
                onError(errorType, failingUrl);


            }
        }

        private void finishPage(String url) {

            if (session.endSession(url)) {
                // False if any main-page error was recorded since the session began, because
                // beginSession is the only place that clears the flag.
                boolean success = !session.sessionError;

                Logger.infoWithTag("WeakWebView", "onFinish success=" + success);
                onFinish(success);
            }
        }

        /**
         * WeakWebView calls this before each load and when the listener is detached.
         */
        public void reset() {
            session.clearSession();
        }


        public abstract void onPageStart();

        public abstract void onProgress(int percentage);

        public abstract void onError(int errorCode, String description);

        public abstract void onTitle(String title);

        public abstract void onFinish(boolean success);

        /**
         * Tracks the single page load in progress: whether a session is open, its URL, and whether
         * it failed. Every method is synchronized on the tracker.
         */
        private static class SessionTracker {
            private boolean inSession = false;
            private boolean sessionError = false;
            private String pageUrl;

            public synchronized void clearSession() {
                this.sessionError = false;
                this.inSession = false;
                this.pageUrl = null;
            }

            /**
             * Opens a session, or with forceStart reopens one, and clears the error flag. Returns
             * false when a session is already open and the start is not forced.
             */
            public synchronized boolean beginSession(String url, boolean forceStart) {
                if (!inSession || forceStart) {
                    inSession = true;
                    sessionError = false;
                    pageUrl = url;
                    return true;
                }
                return false;
            }

            /**
             * inSession is not checked. An error for the same URL that arrives after endSession
             * therefore still returns true and reaches onError.
             */
            public synchronized boolean checkError(String url) {
                // Only an error of the page itself counts; a later subresource error keeps it.
                boolean pageError = TextUtils.equals(url, pageUrl);
                sessionError = sessionError || pageError;
                Logger.infoWithTag("WeakWebView","onError. sessionError:" + sessionError + " url:" + url + " pageUrl:" + pageUrl);

                return pageError;

            }

            /**
             * Closes the session only when it is open and url equals pageUrl. pageUrl and
             * sessionError are kept, so finishPage can read sessionError straight afterwards.
             */
            public synchronized boolean endSession(String url) {
                boolean ret = inSession && TextUtils.equals(url, pageUrl);
                Logger.infoWithTag("WeakWebView","endSession. endSession:" + ret + " inSession:" + inSession + " url:" + url + " pageUrl:" + pageUrl);
                if (ret) {
                    inSession = false;
                }
                return ret;
            }

        }

    }


}
