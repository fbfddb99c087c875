/*
 * Renders an app detail page from an AppDetails parcel in the arguments and reports progress to
 * the hosting AppDetailsActivity, to which the stored context is cast throughout. After binding
 * views and refreshing the download button, loading either renders at once when there is no
 * package name, or posts a 3-second timeout and runs a detail query on a pooled thread. The
 * timeout and both query outcomes post showContent to the main thread, and the loaded flag lets
 * only the first of them render. A screenshot load may start one automatic download on Wi-Fi, and
 * a manual button press disables that.
 */
package com.bc.activities.details.fragment;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bc.activities.details.AppDetailQueryHelper;
import com.bc.activities.details.AppDetailsActivity;
import com.bc.activities.details.registry.AdRegistry;
import com.bc.activities.details.util.ActiveTextFormatter;
import com.bc.activities.details.widget.progressButton.ProgressButton;
import com.bc.activities.details.widget.progressButton.ProgressButtonController;
import com.bc.ad.AdInfo2;
import com.bc.aidl.AppDetails;
import com.bc.aidl.InterfaceContext;
import com.bc.cache.AdCacheManager;
import com.bc.common.ThreadPools;
import com.bc.common.util.Logger;
import com.bc.common.util.NetworkUtil;
import com.bc.loader.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class AppDetailsFragment extends Fragment {

    /**
     * The hosting activity, taken in onCreate; every callback casts it to AppDetailsActivity.
     */
    private Context context;

    /**
     * Read from the arguments, then replaced by a non-null query result if the fragment is still
     * attached.
     */
    private AppDetails appDetails;
    private ImageView iconView;
    private TextView nameView;
    private TextView oneWordView;
    private TextView activeView;
    private TextView unfoldText;
    private ImageView unfoldIcon;
    private TextView summaryView;
    private TextView developerView;
    private LinearLayout unfoldSummaryLayout;
    private ProgressButton downloadButton;
    private ScrollView scrollView;
    private LinearLayout screenshotLayout;
    /**
     * Summary state toggled by the unfold row; false means collapsed to two lines.
     */
    private boolean expanded;
    /**
     * True from onCreate until the first automatic download or any download-button press; read
     * under lock in the screenshot callback.
     */
    private boolean canAutoDownload;
    /**
     * Starts true because the name is on screen at first, so the first title animation runs only
     * once the name scrolls out.
     */
    private boolean lastVisible = true;
    private ProgressBar progressBar;
    /**
     * Each entry's uuid is removed from the loader's ad info in onDestroy.
     */
    private List<AppDetails> appDetailsList = new ArrayList<>();
    private ExecutorService executor = ThreadPools.getFixedPool();
    /**
     * Bound to the main looper so the timeout and posted results run showContent on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first showContent call that renders; later calls skip rendering.
     */
    private boolean loaded = false;
    /**
     * Delay in milliseconds after which the page renders even if the query has not answered.
     */
    private final int timeoutMillis = 3000;

    public AppDetailsFragment() {
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this.getActivity();
        // Auto-download is armed again for each new fragment instance.
        this.canAutoDownload = true;
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bcad_frg_app_details_main, container, false);
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The parcel holds an AppDetails object, so the bundle needs that class's loader to
            // unmarshal it.
            bundle.setClassLoader(AppDetails.class.getClassLoader());
            this.appDetails = bundle.getParcelable("intent_app_details");
            if (this.appDetails != null) {
                this.bindViews(view);
                // The button reflects any existing download or install state before the content
                // appears.
                this.refreshButtonState();
                this.startLoading();
                // Marks the registered ad as currently showing its detail page; onDestroy sets the
                // same extra back to false.
                AdInfo2 adInfo = AdRegistry.getInstance().getAd(this.appDetails.getUuid());
                if (adInfo != null) {
                    adInfo.setExtra("current_page_is_detail", true);
                }
            } else {
                Logger.errorWithTag("MainFragment", "appDetails is null");
            }
        } else {
            Logger.errorWithTag("MainFragment", "bundle is null");
        }
    }

    public void onResume() {
        super.onResume();
        // A download or install that changed while the fragment was paused shows on the button
        // again.
        if (this.appDetails != null) {
            this.refreshButtonState();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        try {
            if (this.appDetails != null) {
                AdInfo2 adInfo = AdRegistry.getInstance().getAd(this.appDetails.getUuid());
                if (adInfo != null) {
                    // The cached ad for this uuid is kept only when its pull_installer_no_page
                    // extra is true or the ad asks to keep its cache. Anything thrown here,
                    // including from the boolean cast of that extra, is logged by the catch below
                    // so the later cleanup still runs.
                    if (!(boolean) adInfo.getExtra("pull_installer_no_page") && !adInfo.shouldKeepCache()) {
                        AdCacheManager.getInstance().remove(this.appDetails.getUuid());
                    }
                    adInfo.setExtra("current_page_is_detail", false);
                }
            }
        } catch (Throwable throwable) {
            Logger.errorWithTag("MainFragment", "[onClick][setOpenAppDetailPage][Throwable]" + throwable);
        }
        if (this.appDetails != null) {
            InterfaceContext.getInstance().clearAdInfoView(this.appDetails.getUuid());
        }
        for (AppDetails details : this.appDetailsList) {
            InterfaceContext.getInstance().removeLoaderAdInfo(details.getUuid());
        }
    }

    private void bindViews(View view) {
        this.iconView = view.findViewById(R.id.details_app_icon);
        this.nameView = view.findViewById(R.id.details_app_name);
        this.oneWordView = view.findViewById(R.id.details_app_one_word);
        this.activeView = view.findViewById(R.id.app_active);
        this.unfoldText = view.findViewById(R.id.text_unfold_fold);
        this.unfoldIcon = view.findViewById(R.id.image_unfold_fold);
        this.summaryView = view.findViewById(R.id.text_summary_content);
        this.developerView = view.findViewById(R.id.text_developer_content);
        this.unfoldSummaryLayout = view.findViewById(R.id.unfold_fold_summary);
        this.downloadButton = view.findViewById(R.id.details_app_download_progress);
        this.scrollView = view.findViewById(R.id.scroll_view_app_details);
        // Content stays hidden until showContent fills it, while the progress bar shows.
        this.scrollView.setVisibility(View.INVISIBLE);
        this.screenshotLayout = view.findViewById(R.id.horizontal_ll);
        this.progressBar = view.findViewById(R.id.id_progress_bar);
    }

    private void showContent() {
        // Called on the main thread by both the timeout and the query result; only the first call
        // renders, and none once the fragment has left its activity. A null appDetails reports
        // failure on every call.
        if (this.appDetails != null && !this.loaded && this.isAdded()) {
            this.progressBar.setVisibility(View.GONE);
            // loaded is set before binding, so a timeout or result posted later finds it true and
            // does nothing.
            this.loaded = true;
            this.bindBasicInfo();
            this.loadIcon();
            this.bindActiveText();
            this.bindScreenshots();
            this.setupDownloadButton();
            this.setupScrollListener();
            // The page is revealed only after every part is bound, then the activity is told the
            // detail is showing.
            this.scrollView.setVisibility(View.VISIBLE);
            ((AppDetailsActivity) this.context).notifyShowDetail();
        } else if (this.appDetails == null) {
            ((AppDetailsActivity) this.context).notifyShowDetailFailed("mAppDetails is null");
        }
    }

    private void bindBasicInfo() {
        String appName = this.appDetails.getAppName();
        // An empty name leaves both the title and the name view untouched.
        if (!TextUtils.isEmpty(appName)) {
            ((AppDetailsActivity) this.context).setTitleText(appName);
            this.nameView.setText(appName);
        }
        String singleWord = this.appDetails.getSingleWord();
        boolean isEmpty = TextUtils.isEmpty(singleWord);
        // The one-line slogan is hidden and blanked when empty.
        this.oneWordView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        this.oneWordView.setText(isEmpty ? "" : singleWord);
        String introduction = this.appDetails.getIntroduction();
        if (!TextUtils.isEmpty(introduction)) {
            this.summaryView.setText(introduction);
            // Only introductions longer than 72 characters get the unfold row; 80 characters shows
            // it, 72 hides it. An empty introduction leaves both the text and the row as laid out.
            if (introduction.length() > 72) {
                this.unfoldSummaryLayout.setVisibility(View.VISIBLE);
                this.setupSummaryToggle();
            } else {
                this.unfoldSummaryLayout.setVisibility(View.GONE);
            }
        }
        String corpName = this.appDetails.getCorpName();
        if (!TextUtils.isEmpty(corpName)) {
            this.developerView.setText(corpName);
            this.developerView.setVisibility(View.VISIBLE);
        } else {
            this.developerView.setVisibility(View.GONE);
        }
    }

    private void loadIcon() {
        String iconUrl = this.appDetails.getIconUrl();
        if (!TextUtils.isEmpty(iconUrl)) {
            RequestOptions requestOptions = new RequestOptions();
            // The decoded icon is sized to the view's current width and height.
            requestOptions.override(this.iconView.getWidth(), this.iconView.getHeight());
            // Center-crop is applied before the 6-pixel rounded corners.
            requestOptions.transform(new MultiTransformation(new CenterCrop(), new RoundedCorners(6)));
            requestOptions.placeholder(ContextCompat.getDrawable(this.context, R.color.bcad_image_empty));
            Glide.with(this.context).load(iconUrl).apply(requestOptions).into(this.iconView);
            this.iconView.setVisibility(View.VISIBLE);
        } else {
            this.iconView.setVisibility(View.GONE);
        }
    }

    private void bindActiveText() {
        // ActiveTextFormatter builds the size and download text; an empty result hides the view.
        String activeText = ActiveTextFormatter.getActiveText(this.context.getApplicationContext(), this.appDetails);
        boolean isEmpty = TextUtils.isEmpty(activeText);
        this.activeView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        this.activeView.setText(isEmpty ? "" : activeText);
    }

    private void bindScreenshots() {
        ArrayList<String> screenshotList = this.appDetails.getScreenshotList();
        if (screenshotList != null && screenshotList.size() > 0) {
            int padding = this.getResources().getDimensionPixelSize(R.dimen.bcad_app_details_screenshot_padding);
            int width = this.getResources().getDimensionPixelSize(R.dimen.bcad_app_details_screenshot_width);
            int maxHeight = this.getResources().getDimensionPixelSize(R.dimen.bcad_app_details_screenshot_max_height);
            // Cleared first so a second bind does not duplicate screenshots.
            this.screenshotLayout.removeAllViews();
            ArrayList<String> thumbnailList = this.appDetails.getThumbnailList();
            // Thumbnails pair with screenshots by position, and only when both lists have the same
            // length; otherwise each screenshot loads without one.
            boolean equalLists = screenshotList.size() == thumbnailList.size();
            int index = 0;
            for (String screenshotUrl : screenshotList) {
                // An empty URL gets no view but still advances index, so later thumbnails stay
                // paired with the right screenshot.
                if (TextUtils.isEmpty(screenshotUrl)) {
                    ++index;
                    continue;
                }
                String thumbnailUrl = null;
                if (equalLists) {
                    thumbnailUrl = thumbnailList.get(index);
                }
                // From here index is 1-based for this screenshot. The first gets a double left
                // margin, and the one at the list's last position gets a double right margin. With
                // three URLs and padding 8, left margins are 16, 8, 8 and right margins 8, 8, 16.
                // If the last URL is empty, no view gets the double right margin.
                ++index;
                ImageView imageView = new ImageView(this.context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                if (index == 1) {
                    layoutParams.leftMargin = padding * 2;
                } else {
                    layoutParams.leftMargin = padding;
                }
                if (index == screenshotList.size()) {
                    layoutParams.rightMargin = padding * 2;
                } else {
                    layoutParams.rightMargin = padding;
                }
                // Fixed width with adjusted bounds keeps each image's aspect ratio, with height
                // capped at maxHeight.
                imageView.setAdjustViewBounds(true);
                imageView.setMaxHeight(maxHeight);
                imageView.setLayoutParams(layoutParams);
                if (imageView != null) {
                    this.screenshotLayout.addView(imageView);
                    RequestBuilder<Drawable> requestBuilder = Glide.with(this.context).load(screenshotUrl);
                    if (!TextUtils.isEmpty(thumbnailUrl)) {
                        requestBuilder.thumbnail(Glide.with(this.context).load(thumbnailUrl));
                    }
                    // Each screenshot that finishes loading may call autoDownload, and
                    // canAutoDownload lets at most one of them start a download.
                    requestBuilder.listener(new RequestListener() {
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            return handleResourceReady((Drawable) resource, model, target, dataSource, isFirstResource);
                        }

                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide's default
                            // behaviour.
                            return false;
                        }

                        private boolean handleResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The flag is checked under lock, and autoDownload checks it again
                            // before clearing it.
                            synchronized (AppDetailsFragment.this.lock) {
                                if (AppDetailsFragment.this.canAutoDownload) {
                                    AppDetailsFragment.this.autoDownload();
                                }
                            }
                            // Returning false lets Glide still place the drawable into the image
                            // view.
                            return false;
                        }
                    }).into(imageView);
                }
            }
        }
    }

    private void setupSummaryToggle() {
        // Each tap flips between the full summary of up to 50 lines and two lines, swaps the label
        // and arrow, and reports code 4 on expanding and 5 on collapsing.
        this.unfoldSummaryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppDetailsFragment.this.expanded = !AppDetailsFragment.this.expanded;
                AppDetailsFragment.this.unfoldText.setText(AppDetailsFragment.this
                        .getString(AppDetailsFragment.this.expanded ? R.string.bcad_pack_up : R.string.bcad_unfold_more));
                AppDetailsFragment.this.unfoldIcon.setImageResource(AppDetailsFragment.this
                        .expanded ? R.drawable.bcad_cf_ic_arrows_packup : R.drawable.bcad_cf_ic_arrows_more);
                AppDetailsFragment.this.summaryView.setMaxLines(AppDetailsFragment.this.expanded ? 50 : 2);
                ((AppDetailsActivity) AppDetailsFragment.this.context).onButtonClick(AppDetailsFragment.this.expanded ? 4 : 5);
            }
        });
    }

    private void setupDownloadButton() {
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Scrolls to the bottom of the page before handling the press.
                AppDetailsFragment.this.scrollToBottom();
                try {
                    int btnState = AppDetailsFragment.this.downloadButton.getState();
                    // Maps the button state to an activity code: downloading 6, paused 1,
                    // downloaded 8, installed 7, retry or normal 1. Any other state reports
                    // nothing, but the download action below still runs.
                    if (btnState == ProgressButton.STATE_DOWNLOADING) {
                        ((AppDetailsActivity) AppDetailsFragment.this.context).onButtonClick(6);
                    } else if (btnState == ProgressButton.STATE_PAUSED) {
                        ((AppDetailsActivity) AppDetailsFragment.this.context).onButtonClick(1);
                    } else if (btnState == ProgressButton.STATE_DOWNLOADED) {
                        ((AppDetailsActivity) AppDetailsFragment.this.context).onButtonClick(8);
                    } else if (btnState != ProgressButton.STATE_RETRY && btnState != ProgressButton.STATE_NORMAL) {
                        if (btnState == ProgressButton.STATE_INSTALLED) {
                            ((AppDetailsActivity) AppDetailsFragment.this.context).onButtonClick(7);
                        }
                    } else {
                        ((AppDetailsActivity) AppDetailsFragment.this.context).onButtonClick(1);
                    }
                } catch (Exception e) {
                    Logger.errorWithTag("MainFragment", "btnClick Exception:" + e);
                }
                // A manual press stops any later screenshot load from starting an automatic
                // download.
                AppDetailsFragment.this.canAutoDownload = false;
                // A new controller performs the press with false and forwards a pending download
                // to the activity.
                new ProgressButtonController(AppDetailsFragment.this.context.getApplicationContext(),
                        AppDetailsFragment.this.downloadButton, AppDetailsFragment.this.appDetails, false,
                        new ProgressButtonController.ProgressCallback() {
                            public void onDownloadPending() {
                                ((AppDetailsActivity) AppDetailsFragment.this.context).notifyPendingDownload();
                            }
                        }).onClickProgressButton(AppDetailsFragment.this.context, false);
            }
        });
    }

    private void setupScrollListener() {
        this.nameView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                boolean visible = AppDetailsFragment.this.isViewVisible(AppDetailsFragment.this.nameView);
                // Only a change in visibility runs the title animation, not every scroll event.
                if (AppDetailsFragment.this.lastVisible != visible) {
                    AppDetailsFragment.this.lastVisible = visible;
                    ((AppDetailsActivity) AppDetailsFragment.this.context).runTitleAnimation(visible);
                }
            }
        });
    }

    /**
     * Returns true when some part of the view is visible. getLocalVisibleRect overwrites rect with
     * the visible part, so its screen-size starting value does not affect the result.
     */
    private boolean isViewVisible(View view) {
        Point screenSize = this.getScreenSize();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        Rect rect = new Rect(0, 0, screenSize.x, screenSize.y);
        return view.getLocalVisibleRect(rect);
    }

    private Point getScreenSize() {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    private void autoDownload() {
        // Runs only on Wi-Fi; other network types return without logging.
        if (NetworkUtil.getNetworkType(this.context) == NetworkUtil.NETWORK_WIFI) {
            if (this.appDetails.isAutoDownload() && this.canAutoDownload) {
                // Cleared before starting, so this runs at most once per fragment. The press
                // passes true, where the manual path passes false.
                this.canAutoDownload = false;
                ((AppDetailsActivity) this.context).notifyAutoDownload();
                (new ProgressButtonController(this.context.getApplicationContext(), this.downloadButton, this.appDetails, false))
                        .onClickProgressButton(this.context, true);
            } else {
                Logger.infoWithTag("MainFragment", "autoDownloadApp. not auto download");
            }
        }
    }

    private void startLoading() {
        // Without a package name no query is made, and the page renders at once from the argument
        // data.
        if (!TextUtils.isEmpty(this.appDetails.getPackageName())) {
            this.requestDetails();
        } else {
            this.showContent();
            Logger.errorWithTag("MainFragment", "pkgName is null");
        }
    }

    private void requestDetails() {
        // The timeout is posted first, so the page appears after 3000 ms even if the query never
        // answers.
        this.handler.postDelayed(new Runnable() {
            public void run() {
                AppDetailsFragment.this.showContent();
            }
        }, this.timeoutMillis);
        // The query helper is given the application context.
        final Context context = this.context.getApplicationContext();
        this.executor.execute(new Runnable() {
            public void run() {
                new AppDetailQueryHelper(context)
                        .queryAppDetails(AppDetailsFragment.this.appDetails, new AppDetailQueryHelper.DetailQueryListener() {
                            public void onSuccess(AppDetails details) {
                                // The result is used only while the fragment is still attached and
                                // not being removed. A non-null result replaces appDetails, but if
                                // the timeout already rendered, the new data is not shown because
                                // loaded is already true.
                                if (AppDetailsFragment.this.context != null && !AppDetailsFragment.this.isDetached() && AppDetailsFragment.this.isAdded() && !AppDetailsFragment.this.isRemoving()) {
                                    if (details != null) {
                                        AppDetailsFragment.this.appDetails = details;
                                        ((AppDetailsActivity) AppDetailsFragment.this.context).notifyDetailResult(true, "");
                                    } else {
                                        ((AppDetailsActivity) AppDetailsFragment.this.context).notifyDetailResult(false, "appDetails is null");
                                    }

                                    // Rendering is posted to the main handler so views are touched
                                    // on the UI thread.
                                    handler.post(new Runnable() {
                                        public void run() {
                                            AppDetailsFragment.this.showContent();
                                        }
                                    });
                                } else {
                                    Logger.errorWithTag("MainFragment", "loadAppDetails activity is invalid");
                                    ((AppDetailsActivity) AppDetailsFragment.this.context).notifyDetailResult(false, "loadAppDetails activity is invalid");
                                }
                            }

                            // A failed query still posts showContent, so the page renders from the
                            // argument data.
                            public void onFailure(String errorMsg) {
                                Logger.errorWithTag("MainFragment", "loadAppDetails failed, pkgName: " + AppDetailsFragment.this.appDetails.getPackageName() + " error msg: " + errorMsg);
                                ((AppDetailsActivity) AppDetailsFragment.this.context).notifyDetailResult(false, errorMsg);
                                handler.post(new Runnable() {
                                    public void run() {
                                        AppDetailsFragment.this.showContent();
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * Guards the canAutoDownload check in the screenshot callbacks.
     */
    private Object lock = new Object();

    private void refreshButtonState() {
        // A throwaway controller syncs the button with the app's current download state.
        new ProgressButtonController(this.context.getApplicationContext(), this.downloadButton, this.appDetails, false).refreshState();
    }

    private void scrollToBottom() {
        // Posted to the view's queue so the scroll runs after the current click handling.
        this.scrollView.post(new Runnable() {
            public void run() {
                AppDetailsFragment.this.scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
