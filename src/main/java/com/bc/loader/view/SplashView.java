/*
 * Shows a splash ad inside a host container and reports its life cycle to a SplashViewListener.
 * create() asks the ad requester for ads sized to the container, then inflates an image or video
 * layout for the first result. A handler on the main looper drives three timed messages: a request
 * timeout that fails the ad and sets isTimeout, a skip countdown that steps once per second and
 * dismisses at zero, and a delayed precache of extra image URLs. Cache lookups and precaching run
 * on a shared fixed thread pool and hand UI work back through that handler. Once the ad is shown,
 * a check 200 ms later decides whether to report the impression. Window focus listeners add up
 * visible time, which is reported when the window detaches.
 */
package com.bc.loader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bc.common.Device;
import com.bc.common.util.DisplayUtils;
import com.bc.common.util.Logger;
import com.bc.common.ThreadPools;
import com.bc.tracker.StatAgent;
import com.bc.tracker.Tracker;
import com.bc.stats.RequestCounter;
import com.bc.loader.AdInfo;
import com.bc.loader.AdRequester;
import com.bc.loader.ClickInfo;
import com.bc.loader.CloverApi;
import com.bc.loader.R;
import com.bc.loader.code.DismissCode;
import com.bc.loader.code.ErrorCode;
import com.bc.loader.listener.SplashViewListener;
import com.bc.loader.policy.AdRequestPolicy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Instances come only from Builder because the constructor is private. The host calls create()
 * after building, and may call onCustomSkipClick and onCustomTimerOver when it draws its own skip
 * control.
 */
public class SplashView extends AdView {

    /**
     * Request timeout in milliseconds (5000), used when the builder's timeout is never set.
     */
    public final static int DEFAULT_REQUEST_TIME = 5 * 1000;
    /**
     * Floor applied by Builder.setTimeout, so a requested 1000 ms becomes 3000 ms.
     */
    public final static int MIN_REQUEST_TIME = 3 * 1000;
    /**
     * Countdown length in seconds, since the handler steps the countdown once every 1000 ms. It is
     * used only when neither the ad duration nor the video duration is positive.
     */
    public final static int DEFAULT_SKIP_TIME = 5;
    private static final String TAG = "SplashView";
    private ViewGroup mContainer;
    private SplashViewListener mListener;
    /**
     * Set by whichever of the image load, the cover image load or the prepared video comes first.
     * It keeps onAdShow to one call, and ad clicks are ignored until it is true.
     */
    private boolean mIsShow;
    /**
     * Makes sure only the first accepted click reaches the listener and AdInfo.onAdClicked. Its
     * value is also reported in the detach event.
     */
    private boolean mIsClicked;
    /**
     * The first accepted skip sets this, so AdInfo.onAdClose runs once. It also stops
     * onCustomTimerOver from reporting a show end after a skip.
     */
    private boolean mIsSkipClicked;
    /**
     * Touch coordinates relative to the ad view, filled by the touch listener before the click
     * fires.
     */
    private ClickInfo mClickInfo;
    /**
     * The same touch points in raw screen coordinates, from getRawX and getRawY.
     */
    private ClickInfo mRawClickInfo;
    /**
     * Handler message ids. Each id has its own case in handleMessage, and removeMessages is called
     * by id.
     */
    private static final int MSG_EVENT_REQUEST_TIMEOUT = 1;
    private static final int MSG_WHAT_SKIP_TIME = 2;
    private static final int MSG_CAHCE_ASSET = 3;
    /**
     * Overwritten for each ad in createCloverSplashView, then passed as arg1 of the first
     * countdown message.
     */
    private int mSkipTime = DEFAULT_SKIP_TIME;
    private long mTimeout = DEFAULT_REQUEST_TIME;
    /**
     * Used to inflate the ad layout and to detect a destroyed page. createCloverSplashView does
     * nothing while it is null.
     */
    private Activity mActivity;

    /**
     * When true, the built-in skip label and countdown are used. When false, the host must drive
     * skipping through onCustomSkipClick and onCustomTimerOver.
     */
    private boolean mShowSkip = true;
    private TextView skipView;
    private ImageView mVideoImageView;
    private TextView adFlagView;
    private ImageView adFlagImageView;
    private VideoView videoPlayer;
    private MediaPlayer mMediaPlayer;
    private ImageView mMuteBtn;
    /**
     * Starts true to match onPrepared, which always starts playback at volume 0.
     */
    private boolean isMute = true;
    /**
     * Time of the last accepted skip tap. It is shared by the built-in skip label and
     * onCustomSkipClick for debouncing.
     */
    private long mLastClickSkipTime;
    private final long MIN_CLICK_SKIP_TIME = 2 * 1000;
    /**
     * Runs the blocking Glide calls in loadImage and cacheAsset off the main thread.
     */
    private ExecutorService mThreadPool = ThreadPools.getFixedPool();

    private SplashView(Context context) {
        super(context);
    }

    /**
     * Collects the settings and copies them onto a new SplashView in build(). Fields left unset
     * keep their defaults: a 5000 ms timeout and the built-in skip label shown.
     */
    public static class Builder extends AdView.Builder {

        private ViewGroup container;
        private SplashViewListener listener;
        private long timeout = DEFAULT_REQUEST_TIME;
        private boolean showSkip = true;
        private Activity activity;

        protected Builder(Context context) {
            super(context);
        }

        public void setActivity(Activity mActivity) {
            this.activity = mActivity;
        }

        public void setContainer(ViewGroup container) {
            this.container = container;
        }

        public void setListener(SplashViewListener listener) {
            this.listener = listener;
        }

        /**
         * Passing false hides the built-in skip label and turns on the custom-skip methods of
         * SplashView.
         */
        public void showSDKSkip(boolean show) {
            showSkip = show;
        }

        /**
         * Values below MIN_REQUEST_TIME are raised to it. For example, 2000 becomes 3000 while
         * 8000 stays 8000. Zero and negative values are raised too, so the timeout can't be turned
         * off from here.
         */
        public void setTimeout(long timeout) {
            if (timeout < MIN_REQUEST_TIME) {
                timeout = MIN_REQUEST_TIME;
            }
            this.timeout = timeout;
        }

        /**
         * Hands the new view to AdView.Builder.build first, then copies the splash-specific
         * fields.
         */
        public SplashView build() {
            SplashView adView = new SplashView(context);
            super.build(adView);
            adView.mActivity = activity;
            adView.mContainer = container;
            adView.mListener = listener;
            adView.mTimeout = timeout;
            adView.mShowSkip = showSkip;
            return adView;
        }
    }

    /**
     * Starts one ad load. It schedules the timeout, resets the per-request state, and on the
     * container's queue requests ads whose result reaches createCloverSplashView. A null container
     * fails at once with code 1000.
     */
    public void create() {
        // Realtime stats stay off while the ad loads. The failure, timeout and post-show check
        // paths switch them back on.
        StatAgent.getInstance().setRealtime(false);
        // The Builder's timeout starts at DEFAULT_REQUEST_TIME and build() copies it over.
        if (mTimeout > 0) {
            // If this message fires before a show callback, isTimeout makes the later success,
            // show and failure callbacks do nothing.
            mHandler.sendEmptyMessageDelayed(MSG_EVENT_REQUEST_TIMEOUT, mTimeout);
        }

        if (mContainer != null) {
            // These timestamps and flags are reset so a reused SplashView doesn't carry state into
            // the timing event or the show guards.
            mShowStartTime = 0;
            mRequetSucessTime = 0;
            // Baseline for t1 and t5 in eventAdShowUseTime, and for its check that the show
            // happened after the request began.
            mRequetAdStarTime = System.currentTimeMillis();
            mAdInfo = null;
            mIsShow = false;
            mImageIsCache = false;
            // New ClickInfo objects for each request, so coordinates from an earlier ad aren't
            // reused.
            mClickInfo = new ClickInfo();
            mRawClickInfo = new ClickInfo();
            // Posting to the container delays the request until the container's queue runs. By
            // then the container usually has a laid-out size, and addWindowListener can hook its
            // view tree.
            mContainer.post(new Runnable() {
                @Override
                public void run() {
                    addWindowListener(mContainer);

                    int width = mContainer.getWidth();
                    int height = mContainer.getHeight();
                    Logger.infoWithTag(TAG, "width = " + width + ", height = " + height);
                    // An unmeasured container reports 0. For example, a 0 x 0 container falls back
                    // to the full screen size for the request.
                    if (width == 0 || height == 0) {
                        width = Device.getScreenWidth(mContext);
                        height = Device.getScreenHeight(mContext);
                    }

                    AdRequester adRequester = CloverApi.getInstance().getAdRequester(mPosId, new AdRequester.AdRequestCallback() {
                        @Override
                        public void onSuccess(String requestId, List<AdInfo> adInfos) {
                            // Recorded even after a timeout. It feeds t3 and t4 of the timing
                            // event.
                            mRequetSucessTime = System.currentTimeMillis();
                            // A result that arrives after the timeout is dropped, because the host
                            // has already received failure 1001.
                            if (!isTimeout) {
                                createCloverSplashView(adInfos);
                            }
                        }

                        @Override
                        public void onFailed(String requestId, String error) {
                            // Cancels the pending timeout so the host doesn't get a second failure
                            // (1001) after this one.
                            mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
                            if (!isTimeout) {
                                StatAgent.getInstance().setRealtime(true);
                                if (mListener != null) {
                                    mListener.onAdFailed(1000, error);
                                }
                            }
                        }
                    }, false, width, height);
                    // The requester gets a policy whose type is the fixed value 2, and the request
                    // is sent right after.
                    adRequester.setAdRequestPolicy(new AdRequestPolicy() {
                        @Override
                        public int getType() {
                            return 2;
                        }
                    });
                    adRequester.requestAd();
                }
            });
        } else {
            // With no container there is nothing to show, so the failure is reported at once and
            // realtime stats are turned back on.
            if (mListener != null) {
                mListener.onAdFailed(1000, "container is null");
            }
            StatAgent.getInstance().setRealtime(true);
        }
    }

    /**
     * Builds the ad view for the first AdInfo only. It attaches the touch, click and skip
     * handlers, works out the countdown length, and starts the image or video load. When mActivity
     * is null or the list is empty, the code only logs, and the timeout from create() is still
     * pending.
     */
    private void createCloverSplashView(final List<AdInfo> adInfos) {
        if (mActivity != null) {
            if (adInfos != null && !adInfos.isEmpty()) {
                final AdInfo adinfo = adInfos.get(0);
                // A null first element fails with code 1002 and cancels the timeout, but only when
                // a listener is set.
                if (adinfo == null) {
                    if (mListener != null) {
                        mListener.onAdFailed(1002, ErrorCode.getErrorMsg(1002));
                        mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
                    }
                    StatAgent.getInstance().setRealtime(true);
                } else {
                    mAdInfo = adinfo;
                    final String videoUrl = adinfo.getVideoUrl();
                    // A non-empty video URL picks the video layout, and otherwise the image layout
                    // is used. Later steps branch on the same flag.
                    boolean isVideoAd = !TextUtils.isEmpty(videoUrl);
                    View view;
                    if (isVideoAd) {
                        // Inflated with attachToRoot false so the container's layout params apply.
                        // The view is added only after the old children are removed below.
                        view = LayoutInflater.from(mActivity).inflate(R.layout.bcad_layout_splash_view_video, mContainer, false);
                    } else {
                        view = LayoutInflater.from(mActivity).inflate(R.layout.bcad_layout_splash_view_image, mContainer, false);
                    }

                    // Records down and up points for the click report. It returns false so the
                    // click listener below still receives the tap.
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                mClickInfo.setDownX((int) event.getX());
                                mClickInfo.setDownY((int) event.getY());
                                mRawClickInfo.setDownX((int) event.getRawX());
                                mRawClickInfo.setDownY((int) event.getRawY());
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                mClickInfo.setUpX((int) event.getX());
                                mClickInfo.setUpY((int) event.getY());
                                mRawClickInfo.setUpX((int) event.getRawX());
                                mRawClickInfo.setUpY((int) event.getRawY());
                            }
                            return false;
                        }
                    });

                    final View adView = view;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicks during loading are ignored, and only the first click after
                            // the show is forwarded.
                            if (mIsShow && !mIsClicked) {
                                mIsClicked = true;
                                if (mListener != null) {
                                    mListener.onAdClick();
                                }
                                // adView is a final copy of view, so the anonymous listener can
                                // pass the whole ad view to onAdClicked.
                                adinfo.onAdClicked(mActivity, adView, mClickInfo, mRawClickInfo);
                            }
                        }
                    });

                    // With the built-in skip hidden, skipView is not looked up here, and the show
                    // callbacks then skip the countdown setup.
                    if (mShowSkip) {
                        skipView = view.findViewById(R.id.id_skip_text);
                        skipView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                long now = System.currentTimeMillis();
                                // Taps within 2000 ms of the last accepted one are ignored. For
                                // example, taps at 0 ms and 1500 ms count once, while a tap at
                                // 2100 ms counts again. Math.abs also covers a clock that moved
                                // backwards.
                                if (Math.abs(now - mLastClickSkipTime) < MIN_CLICK_SKIP_TIME) {
                                    Logger.infoWithTag(TAG, "click bcad_skip too fast");
                                } else {
                                    mLastClickSkipTime = now;
                                    // Stops the countdown so a TIME_OVER dismiss can't follow the
                                    // skip.
                                    mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
                                    if (mListener != null) {
                                        // onAdDismiss fires on every accepted tap, while onAdClose
                                        // fires only on the first.
                                        mListener.onAdDismiss(DismissCode.CLICK_SKIP);
                                    }
                                    if (!mIsSkipClicked) {
                                        mIsSkipClicked = true;
                                        adinfo.onAdClose();
                                    }
                                }
                            }
                        });
                    }

                    // The flag text is set now but stays hidden until a show callback makes the
                    // view visible.
                    String adFlag = adinfo.getAdFlag();
                    if (!TextUtils.isEmpty(adFlag)) {
                        Logger.infoWithTag(TAG, "adFlag: " + adFlag);
                        adFlagView = view.findViewById(R.id.id_ad_flag_text);
                        adFlagView.setText(adFlag);
                    }

                    // The sponsor image is looked up only when the extra is true. Otherwise it
                    // stays null and is never made visible.
                    if (adinfo.getBoolenExtra("show_ad_sponsor", false)) {
                        adFlagImageView = view.findViewById(R.id.id_ad_flag_img);
                    }

                    if (mContainer != null) {
                        // Clears whatever the container held before, so only this ad view is
                        // shown.
                        mContainer.removeAllViews();
                        mContainer.addView(view);

                        int adDuration = adinfo.getAdDuration();
                        int videoDuration = 0;
                        if (isVideoAd) {
                            videoDuration = adinfo.getVideoDuration();
                        }
                        // Fallback order for the countdown in seconds: the ad duration, then the
                        // video duration, then 5. For example, an ad duration of 0 with a 15 s
                        // video gives 15, and both at 0 gives 5.
                        if (adDuration <= 0) {
                            if (videoDuration > 0) {
                                adDuration = videoDuration;
                            } else {
                                adDuration = DEFAULT_SKIP_TIME;
                            }
                        }
                        mSkipTime = adDuration;

                        if (isVideoAd) {
                            View layoutVideo = view.findViewById(R.id.id_video_layout);
                            if (layoutVideo != null) {
                                videoPlayer = layoutVideo.findViewById(R.id.id_video_player);
                                // The cover image sits over the player and is shown while the
                                // video prepares.
                                mVideoImageView = layoutVideo.findViewById(R.id.id_image_view);
                                String videoImgUrl = adinfo.getVideoImgUrl();

                                Logger.infoWithTag(TAG, "videoImgUrl = " + videoImgUrl);
                                if (mVideoImageView != null && !TextUtils.isEmpty(videoImgUrl)) {
                                    mVideoImageView.setVisibility(View.VISIBLE);
                                    loadImage(adinfo, mVideoImageView, videoImgUrl, true);
                                }

                                if (videoPlayer != null) {
                                    // The player stays transparent until onPrepared sets alpha to
                                    // 1, so the cover image is what the user sees.
                                    videoPlayer.setAlpha(0f);
                                }
                                layoutVideo.setVisibility(View.VISIBLE);
                                showVideoPlayer(adinfo, view, videoUrl);
                            }
                        } else {
                            // For image ads, loadImage tries the Glide cache first and then falls
                            // back to a file or URL.
                            ImageView imageView = view.findViewById(R.id.id_splash_image);
                            if (imageView != null) {
                                imageView.setVisibility(View.VISIBLE);
                                loadImage(adinfo, imageView, adinfo.getImgUrl(), false);
                            }
                        }
                    } else {
                        Logger.infoWithTag(TAG, "createCloverSplashView. mContainer is null");
                    }
                }
            } else {
                Logger.infoWithTag(TAG, "createCloverSplashView. adInfo is empty");
            }
        } else {
            Logger.infoWithTag(TAG, "createCloverSplashView. mActivity is null");
        }
    }

    /**
     * Looks up imgUrl in Glide's disk cache on the pool thread, then shows the result on the main
     * thread. A hit passes the cached file. A miss passes null for the cover, or the AdInfo's own
     * image file for image ads. It also counts the request and tracks the hit or miss.
     */
    private void loadImage(final AdInfo adInfo, final ImageView imageView,
                           final String imgUrl, final boolean isVideo) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess;
                File imageFile = null;
                try {
                    // onlyRetrieveFromCache stops any network fetch. A miss ends in an exception
                    // from get(), which is caught and treated as no file. Blocking on get() is
                    // acceptable because this runs on the pool thread.
                    imageFile = Glide.with(mContext).downloadOnly()
                            .load(imgUrl)
                            .apply(new RequestOptions().onlyRetrieveFromCache(true))
                            .submit().get();
                } catch (Exception e) {
                    Logger.infoWithTag(TAG, "get img from cache failed:  " + e);
                }
                isSuccess = imageFile != null;
                if (isSuccess) {
                    isSuccess = imageFile.exists();
                }
                // Written from the pool thread and read later by eventAdShowUseTime as
                // img_is_cache.
                mImageIsCache = isSuccess;
                final File finalImageFile = imageFile;
                final boolean fileExists = isSuccess;
                // Glide's into() and the view changes must run on the main thread, so the result
                // is posted to mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fileExists) {
                            Logger.infoWithTag(TAG, "cacheAsset local image exists ");
                            if (isVideo) {
                                showVideoImageView(adInfo, imageView, finalImageFile);
                            } else {
                                showImageView(adInfo, imageView, finalImageFile);
                            }
                        } else {
                            Logger.infoWithTag(TAG, "cacheAsset local image not exists");
                            if (isVideo) {
                                // On a miss the cover gets null, so showVideoImageView loads
                                // videoImgUrl from the network. The image ad gets getImgFile(),
                                // and showImageView uses it only if it exists on disk.
                                showVideoImageView(adInfo, imageView, null);
                            } else {
                                showImageView(adInfo, imageView, adInfo.getImgFile());
                            }
                        }
                    }
                });
                // The counters and the tracked event run on the pool thread for every lookup,
                // whether it hit or missed.
                RequestCounter.increment(mContext);
                RequestCounter.recordCacheHit(mContext, isSuccess);
                HashMap<String, Object> event = new HashMap<>();
                Object adsenseUniId = adInfo.getExtra("adsense_uni_id");
                // ad_id is added only when the extra is a String, and any other type is left out.
                if (adsenseUniId != null && adsenseUniId instanceof String) {
                    event.put("ad_id", adsenseUniId);
                }
                event.put("adsense_posid", mPosId);
                event.put("app_pkg", mContext.getPackageName());
                event.put("ad_request_id", adInfo.getRequestId());
                event.put("trans_data", adInfo == null ? "" : adInfo.getExtra("trans_data"));
                if (isSuccess) {
                    // get local image success
                    Tracker.getInstance().trackEvent(mContext, 10104, event);
                } else {
                    // get local image failed
                    Tracker.getInstance().trackEvent(mContext, 10105, event);
                }
            }
        });
    }

    /**
     * Wires the mute button and starts loading the video. When the player is prepared, it marks
     * the ad shown if nothing else has, reveals the player and overlays, and starts the countdown.
     * It does nothing unless the view, a non-empty URL and the player are all present.
     */
    private void showVideoPlayer(final AdInfo adInfo, View view, String videoUrl) {
        if (view != null && !TextUtils.isEmpty(videoUrl) && videoPlayer != null) {
            mMuteBtn = view.findViewById(R.id.id_mute_btn);
            if (mMuteBtn != null) {
                // Toggles between volume 0 and 1 and swaps the icon. Before onPrepared has stored
                // mMediaPlayer, only the icon changes.
                mMuteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isMute = !isMute;
                        if (isMute) {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.setVolume(0, 0);
                            }
                            mMuteBtn.setImageResource(R.drawable.bcad_ic_qs_mute_mode);
                        } else {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.setVolume(1, 1);
                            }
                            mMuteBtn.setImageResource(R.drawable.bcad_ic_qs_ring_mode);
                        }
                    }
                });
            }

            videoPlayer.setVideoURI(Uri.parse(videoUrl));
            videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Either the cover image or the prepared video can mark the ad shown first.
                    // mIsShow keeps onAdShow from running twice, and a running countdown is not
                    // started again.
                    mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
                    if (!isTimeout) {
                        if (!mIsShow && mListener != null) {
                            // video mIsShow set true
                            mIsShow = true;
                            mListener.onAdShow();
                            checkAdShowDelayed(adInfo, 200);
                        }
                        // The player was transparent while preparing. It is made opaque now, and
                        // the MediaPlayer is kept so the mute button can change its volume.
                        videoPlayer.setAlpha(1f);
                        videoPlayer.setVisibility(View.VISIBLE);
                        mMediaPlayer = mediaPlayer;
                        mediaPlayer.setVolume(0, 0);
                        mediaPlayer.start();
                        if (adFlagView != null) {
                            adFlagView.setVisibility(View.VISIBLE);
                        }

                        if (adFlagImageView != null) {
                            adFlagImageView.setVisibility(View.VISIBLE);
                        }

                        if (skipView != null) {
                            if (mShowSkip) {
                                skipView.setVisibility(View.VISIBLE);
                                // The cover image load may have started the countdown already, and
                                // a second chain of messages would count down twice as fast.
                                if (!mHandler.hasMessages(MSG_WHAT_SKIP_TIME)) {
                                    Message msg = mHandler.obtainMessage(MSG_WHAT_SKIP_TIME);
                                    msg.arg1 = mSkipTime;
                                    msg.sendToTarget();
                                }
                            } else {
                                // With the built-in skip hidden, any pending countdown is
                                // cancelled and the label is removed from layout.
                                mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
                                skipView.setVisibility(View.GONE);
                            }
                        }

                        if (mMuteBtn != null) {
                            mMuteBtn.setVisibility(View.VISIBLE);
                        }

                        // The cover is hidden 300 ms after playback starts rather than at once, so
                        // it stays over the player for that time.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mVideoImageView != null) {
                                    mVideoImageView.setVisibility(View.GONE);
                                }
                            }
                        }, 300);
                    }
                }
            });
            // When playback ends, the cover image is shown again over the player.
            videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (mVideoImageView != null) {
                        mVideoImageView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Loads the image ad and treats its result as the show or failure of the ad. A failed load
     * reports code 1003. A successful load marks the ad shown, reveals the overlays, starts the
     * countdown and may schedule precaching. Both callbacks cancel the request timeout and return
     * false so Glide still sets the result on the view.
     */
    private void showImageView(final AdInfo adinfo, final ImageView imageView, File imageFile) {
        RequestListener mRequestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
                Logger.infoWithTag(TAG, "load image failed when show image view.");
                mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
                // A failure after the timeout isn't reported, because the host already got 1001.
                if (!isTimeout && mListener != null) {
                    mListener.onAdFailed(1003, ErrorCode.getErrorMsg(1003));
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
                if (!isTimeout) {
                    Logger.infoWithTag(TAG, "load image success when show image view.");
                    if (!mIsShow && mListener != null) {
                        // image mIsShow set true
                        mIsShow = true;
                        mListener.onAdShow();
                        checkAdShowDelayed(adinfo, 200);
                    }

                    if (adFlagView != null) {
                        adFlagView.setVisibility(View.VISIBLE);
                    }

                    if (adFlagImageView != null) {
                        adFlagImageView.setVisibility(View.VISIBLE);
                    }

                    if (skipView != null) {
                        if (mShowSkip) {
                            skipView.setVisibility(View.VISIBLE);
                            // Unlike the video paths there is no hasMessages guard, because for
                            // image ads only this callback starts the countdown.
                            Message msg = mHandler.obtainMessage(MSG_WHAT_SKIP_TIME);
                            msg.arg1 = mSkipTime;
                            msg.sendToTarget();
                        } else {
                            skipView.setVisibility(View.GONE);
                            mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
                        }
                    }

                    // Precaching starts 28 s after the show, and only when the ad carries a cache
                    // list.
                    if (adinfo.getExtra("cache_image_list") != null) {
                        cacheAssetDelayed(adinfo, 28000L);
                    }
                }
                return false;
            }
        };

        // A local file is preferred. A null or missing file falls back to loading getImgUrl() from
        // the network.
        if (imageFile != null && imageFile.exists()) {
            Glide.with(mContext).load(imageFile).listener(mRequestListener).into(imageView);
        } else {
            String imgUrl = adinfo.getImgUrl();
            Glide.with(mContext).load(imgUrl).listener(mRequestListener).into(imageView);
        }
    }

    /**
     * Loads the video cover image. A failure is only logged, because the video can still show the
     * ad through onPrepared. A success cancels the timeout and can mark the ad shown and start the
     * countdown, with a guard against a countdown the video already started.
     */
    private void showVideoImageView(final AdInfo adinfo, final ImageView imageView, File imageFile) {
        RequestListener mRequestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
                Logger.infoWithTag(TAG, "load image failed when show image view.");
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Logger.infoWithTag(TAG, "load image success when show image view.");
                mHandler.removeMessages(MSG_EVENT_REQUEST_TIMEOUT);
                if (!isTimeout) {
                    if (!mIsShow && mListener != null) {
                        // image mIsShow set true
                        mIsShow = true;
                        mListener.onAdShow();
                        checkAdShowDelayed(adinfo, 200);
                    }

                    if (adFlagView != null) {
                        adFlagView.setVisibility(View.VISIBLE);
                    }

                    if (adFlagImageView != null) {
                        adFlagImageView.setVisibility(View.VISIBLE);
                    }

                    if (skipView != null) {
                        if (mShowSkip) {
                            skipView.setVisibility(View.VISIBLE);
                            // The prepared video may have started the countdown already.
                            if (!mHandler.hasMessages(MSG_WHAT_SKIP_TIME)) {
                                Message msg = mHandler.obtainMessage(MSG_WHAT_SKIP_TIME);
                                msg.arg1 = mSkipTime;
                                msg.sendToTarget();
                            }
                        } else {
                            skipView.setVisibility(View.GONE);
                            mHandler.removeMessages(MSG_WHAT_SKIP_TIME);
                        }
                    }
                    // Called without checking the extra, because cacheAssetDelayed checks for a
                    // List itself.
                    cacheAssetDelayed(adinfo, 28000L);
                }
                return false;
            }
        };

        // A null file means a cache miss in loadImage, and the cover is then fetched from
        // videoImgUrl.
        if (imageFile != null && imageFile.exists()) {
            Glide.with(mContext).load(imageFile).listener(mRequestListener).into(imageView);
        } else {
            String videoImgUrl = adinfo.getVideoImgUrl();
            Glide.with(mContext).load(videoImgUrl).listener(mRequestListener).into(imageView);
        }
    }

    /**
     * Only acts when the built-in skip is hidden, and uses the same 2000 ms debounce. It reports
     * onAdClose once and leaves dismissing the ad and stopping any timers to the host.
     */
    public void onCustomSkipClick() {
        if (!mShowSkip) {
            long now = System.currentTimeMillis();
            if (Math.abs(now - mLastClickSkipTime) < MIN_CLICK_SKIP_TIME) {
                Logger.infoWithTag(TAG, "click bcad_skip too fast");
            } else {
                mLastClickSkipTime = now;
                if (!mIsSkipClicked) {
                    mIsSkipClicked = true;
                    if (mAdInfo != null) {
                        mAdInfo.onAdClose();
                    }
                }
            }
        }
    }

    /**
     * The host's timer has run out. The show end is reported unless the ad was skipped or never
     * loaded.
     */
    public void onCustomTimerOver() {
        if (!mShowSkip && !mIsSkipClicked && mAdInfo != null) {
            mAdInfo.onAdShowEnd();
        }
    }

    /**
     * Schedules one precache message carrying the AdInfo. A message that is already pending is
     * removed first, so repeated calls keep only the latest. With a 28000 ms delay, precaching
     * starts 28 s after this call.
     */
    private void cacheAssetDelayed(AdInfo adinfo, long delay) {
        Object cacheList = adinfo.getExtra("cache_image_list");

        if (cacheList != null && (cacheList instanceof List)) {
            mHandler.removeMessages(MSG_CAHCE_ASSET);
            Message msg = new Message();
            msg.what = MSG_CAHCE_ASSET;
            msg.obj = adinfo;
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

    /**
     * Downloads each URL in the cache list into Glide's cache, one after another on the pool
     * thread. Network fetches are allowed here, unlike in loadImage. A failing URL is swallowed so
     * the remaining URLs are still tried.
     */
    private void cacheAsset(final AdInfo adinfo) {
        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                Object cacheList = adinfo.getExtra("cache_image_list");
                if (cacheList != null && (cacheList instanceof List)) {
                    List<String> list = (List<String>) cacheList;
                    if (list != null && list.size() > 0) {
                        for (String url : list) {
                            try {
                                File file = Glide.with(mContext).downloadOnly()
                                        .load(url).submit().get();
                                if (file != null) {
                                    Logger.infoWithTag(TAG, "cacheAsset success");
                                } else {
                                    Logger.infoWithTag(TAG, "cacheAsset failed");
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        });
    }

    // ============================ ad show time calculate ==================================

    private void checkAdShowDelayed(final AdInfo adInfo, long delay) {
        // Sends the load timing event at once, then after the delay runs checks in a fixed order:
        // destroyed page, hidden or translucent container, container too small, covered view. The
        // first check that fails is tracked and blocks the impression, and onAdShow is reported
        // only if all four pass. Realtime stats are turned back on in every case.
        try {
            eventAdShowUseTime(adInfo);
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContainer == null || isActivityDestroyed()) {
                            // 容器为空或当前页面已消毁，不上报展示，上报异常日志
                            HashMap<String, Object> event = new HashMap<>();
                            event.put("ad_posid", mPosId);
                            event.put("app_pkg", mContext.getPackageName());
                            if (adInfo != null) {
                                event.put("ad_id", adInfo.getAdsenseUniId());
                                event.put("ad_request_id", adInfo.getRequestId());
                                event.put("trans_data", adInfo.getExtra("trans_data"));
                            }
                            Tracker.getInstance().trackEvent(mContext, 20011, event);
                            Logger.infoWithTag(TAG, "activity is destroyed");
                        } else if (mContainer.getVisibility() != View.VISIBLE || mContainer.getAlpha() != 1) {
                            // 容器不可见或透明度不等于1，不上报展示，上报异常日志
                            HashMap<String, Object> event = new HashMap<>();
                            event.put("ad_posid", mPosId);
                            event.put("app_pkg", mContext.getPackageName());
                            event.put("ad_id", adInfo == null ? "" : adInfo.getAdsenseUniId());
                            event.put("ad_request_id", adInfo == null ? "" : adInfo.getRequestId());
                            event.put("trans_data", adInfo == null ? "" : adInfo.getExtra("trans_data"));
                            Tracker.getInstance().trackEvent(mContext, 20010, event);
                            Logger.infoWithTag(TAG, "container not visibility");
                        } else if (isShowSpaceSmall()) {
                            HashMap<String, Object> event = new HashMap<>();
                            event.put("ad_posid", mPosId);
                            event.put("app_pkg", mContext.getPackageName());
                            if (adInfo != null) {
                                event.put("ad_id", adInfo.getAdsenseUniId());
                                event.put("ad_request_id", adInfo.getRequestId());
                                event.put("trans_data", adInfo.getExtra("trans_data"));
                            }
                            event.put("container_w", mContainer.getWidth());
                            event.put("container_h", mContainer.getHeight());
                            event.put("screen_density", Device.getScreenDensity(mContext));
                            Tracker.getInstance().trackEvent(mContext, 20012, event);
                            Logger.infoWithTag(TAG, "container width or height invalid");
                        } else if (isViewCovered(adInfo)) {
                            // 广告被遮挡，不上报展示
                            Logger.infoWithTag(TAG, "isViewCovered");
                        } else {
                            // 上报展示
                            adInfo.onAdShow(mContainer);
                        }

                        // Runs after every branch of the check, so realtime stats come back on
                        // whether or not the impression was reported.
                        StatAgent.getInstance().setRealtime(true);
                    }
                }, delay);
            }
        } catch (Exception e) {
            Logger.infoWithTag(TAG, "checkIfNeedShowAd Exception : " + e);
        }
    }

    /**
     * Makes sure the display time event is sent at most once for each create().
     */
    private boolean mIsDotAdShowTime;
    /**
     * Needs API 18 for OnWindowAttachListener, and below that no time accounting happens. It
     * resets the counters and starts a focus interval now, on the assumption that the window
     * already has focus. The detach listener sends the totals, and the focus listener adds up
     * intervals.
     */
    private void addWindowListener(View view) {
        try {
            if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mContainerShowTime = 0;
                mAdShowTime = 0;
                mFocusStartTime = 0;
                mIsDotAdShowTime = false;
                mFocusStartTime = System.currentTimeMillis();
                view.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                    @Override
                    public void onWindowAttached() {
                        Logger.infoWithTag(TAG, "onWindowAttached ");
                    }

                    @Override
                    public void onWindowDetached() {
                        // Detaching can happen more than once, but only the first detach sends the
                        // event.
                        if (!mIsDotAdShowTime) {
                            mIsDotAdShowTime = true;
                            Logger.infoWithTag(TAG, "onWindowDetached  mContainerShowTime = " + mContainerShowTime + ", mAdShowTime = " + mAdShowTime);
                            HashMap<String, Object> event = new HashMap<>();
                            event.put("ad_posid", mPosId);
                            event.put("app_pkg", mContext.getPackageName());
                            if (mAdInfo != null) {
                                event.put("ad_id", mAdInfo.getAdsenseUniId());
                                event.put("ad_request_id", mAdInfo.getRequestId());
                                event.put("trans_data", mAdInfo.getExtra("trans_data"));
                            }
                            event.put("container_show_time", mContainerShowTime);
                            event.put("ad_show_time", mAdShowTime);
                            event.put("is_click_ad", mIsClicked);
                            event.put("is_click_skip", mIsSkipClicked);
                            if (mContainer != null) {
                                event.put("container_w", mContainer.getWidth());
                                event.put("container_h", mContainer.getHeight());
                            }
                            Tracker.getInstance().trackEvent(mContext, 10135, event);
                        }
                    }
                });
                view.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        Logger.infoWithTag(TAG, "onWindowFocusChanged hasFocus = " + hasFocus);
                        // Each time focus is gained, a new interval starts. When focus is lost,
                        // the interval ends and its length is added.
                        if (hasFocus) {
                            mFocusStartTime = System.currentTimeMillis();
                        } else if (mFocusStartTime > 0) {
                            long focusTime = System.currentTimeMillis() - mFocusStartTime;
                            if (mShowStartTime > 0) {
                                // Worked example: focus starts at 1000, the show starts at 1500
                                // and focus is lost at 4000. The container gets 3000 and the ad
                                // gets 4000 - 1500 = 2500. Focus then returns at 5000 and is lost
                                // at 6000, which adds 1000 to both.
                                if (mAdShowTime == 0 && mShowStartTime > mFocusStartTime) {
                                    // first lose focus time after get focus
                                    long adShowTime = System.currentTimeMillis() - mShowStartTime;
                                    if (adShowTime > 0) {
                                        mAdShowTime += adShowTime;
                                    }
                                } else if (focusTime > 0) {
                                    mAdShowTime += focusTime;
                                }
                            }
                            // Container time adds up every focused interval, even before the ad
                            // was shown.
                            if (focusTime > 0) {
                                mContainerShowTime += focusTime;
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Logger.infoWithTag(TAG, "addWindowListener Exception : " + e);
        }
    }

    /**
     * Returns true when the container is null or getViewCoveredType reports any covered type, and
     * it tracks that type. An exception while checking counts as not covered.
     */
    private boolean isViewCovered(AdInfo adInfo) {
        boolean isViewCovered = true;
        if (mContainer != null) {
            try {
                int coveredType = getViewCoveredType(mContainer);
                Logger.infoWithTag(TAG, "coveredType = " + coveredType);
                if (coveredType != NOT_COVERED) {
                    // 广告被遮挡，不上报展示
                    // 上报覆盖类型
                    HashMap<String, Object> event = new HashMap<>();
                    event.put("ad_posid", mPosId);
                    event.put("app_pkg", mContext.getPackageName());
                    if (adInfo != null) {
                        event.put("ad_id", adInfo.getAdsenseUniId());
                        event.put("ad_request_id", adInfo.getRequestId());
                        event.put("trans_data", adInfo.getExtra("trans_data"));
                    }
                    event.put("covered_type", coveredType);
                    Tracker.getInstance().trackEvent(mContext, 20013, event);
                } else {
                    isViewCovered = false;
                }
            } catch (Exception e) {
                Logger.infoWithTag(TAG, "getViewCoveredType Exception = " + e);
                isViewCovered = false;
            }
        }

        return isViewCovered;
    }

    /**
     * Returns one of the COVERED_ constants. First the container's visible rect must match its
     * full measured size. Then each ancestor level is checked, from the container up: a hidden
     * ancestor gives COVERED_PARENT_NOT_VISIBLE, and a later visible sibling overlapping more than
     * a fifth of the container gives COVERED_OVER_20_PERCENT.
     */
    private int getViewCoveredType(final View view) {
        boolean partVisible;
        boolean totalWidthVisible;
        boolean totalHeightVisible;
        boolean totalViewVisible;
        Rect rect = new Rect();
        partVisible = view.getGlobalVisibleRect(rect);
        // For example, a view measured 1080 x 1920 with a visible rect of 1080 x 1700 is clipped,
        // which gives COVERED_NOT_TOAL_VIEW_VISIBLE.
        totalHeightVisible = (rect.bottom - rect.top) >= view.getMeasuredHeight();
        totalWidthVisible = (rect.right - rect.left) >= view.getMeasuredWidth();
        totalViewVisible = partVisible && totalHeightVisible && totalWidthVisible;
        Logger.infoWithTag(TAG, "isViewCovered partVisible = " + partVisible + ", totalWidthVisible = " + totalWidthVisible + ", totalWidthVisible = " + totalWidthVisible);
        if (totalViewVisible) {
            View parent = view;
            // The walk stops at the top of the hierarchy, where the parent is no longer a
            // ViewGroup.
            while (parent != null && parent.getParent() instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent.getParent();
                if (viewGroup != null) {
                    if (viewGroup.getVisibility() != View.VISIBLE) {
                        // 父控件被隐藏
                        Logger.infoWithTag(TAG, "parent of view is not visible");
                        return COVERED_PARENT_NOT_VISIBLE;
                    }

                    int index = indexOfViewInParent(parent, viewGroup);
                    // Children after this index are drawn later in the default drawing order, so
                    // they sit on top. Siblings before it are not checked.
                    for (int i = index + 1; i < viewGroup.getChildCount(); i++) {
                        View viewBehind = viewGroup.getChildAt(i);
                        if (viewBehind != null && viewBehind.getVisibility() == View.VISIBLE) {
                            Rect viewBehindRect = new Rect();
                            viewBehind.getGlobalVisibleRect(viewBehindRect);
                            // The container's own rect is compared at every level, so an overlay
                            // anywhere up the tree counts.
                            if (isIntersect(rect, viewBehindRect)) {
                                // 被其它控件覆盖
                                Logger.errorWithTag(TAG, "isViewCovered intersects ");
                                return COVERED_OVER_20_PERCENT;
                            }
                        }
                    }

                    parent = viewGroup;
                } else {
                    break;
                }
            }
        } else {
            return COVERED_NOT_TOAL_VIEW_VISIBLE;
        }

        return NOT_COVERED;
    }

    /**
     * Returns the view's index, or the parent's child count when the view isn't found, which
     * leaves the sibling loop empty.
     */
    private int indexOfViewInParent(View view, ViewGroup parent) {
        int index;
        for (index = 0; index < parent.getChildCount(); index++) {
            if (parent.getChildAt(index) == view) {
                break;
            }
        }
        return index;
    }

    /**
     * Counts as covered when the overlap is more than one fifth of the container's area, using
     * integer division. For example, a 1000 x 2000 rect has area 2,000,000 and a threshold of
     * 400,000, so a 1000 x 500 overlap (500,000) counts.
     */
    private boolean isIntersect(Rect rect, Rect viewBehindRect) {
        long intersectSpace = getIntersectSpace(rect, viewBehindRect);
        long selfSpace = (long) rect.width() * rect.height();
        return intersectSpace > 0 && intersectSpace > selfSpace / 5;
    }

    /**
     * Multiplies the overlap along each axis. Edges that only touch give 0. For example,
     * top/bottom 0..2000 against 1500..2500 gives a height of 500. The long multiply keeps large
     * rects from overflowing int.
     */
    private long getIntersectSpace(Rect rect, Rect viewBehindRect) {
        int rectMax = rect.bottom;
        int rectMin = rect.top;
        int viewBehindMax = viewBehindRect.bottom;
        int viewBehindMin = viewBehindRect.top;
        int height;
        if (viewBehindMax <= rectMin || viewBehindMin >= rectMax) {
            height = 0;
        } else {
            height = Math.min(rectMax, viewBehindMax) - Math.max(rectMin, viewBehindMin);
        }

        rectMax = rect.right;
        rectMin = rect.left;
        viewBehindMax = viewBehindRect.right;
        viewBehindMin = viewBehindRect.left;
        int width;
        if (viewBehindMax <= rectMin || viewBehindMin >= rectMax) {
            width = 0;
        } else {
            width = Math.min(rectMax, viewBehindMax) - Math.max(rectMin, viewBehindMin);
        }

        return width * (long) height;
    }

    /**
     * Milliseconds of focused time for the container and for the ad after its show. Both are
     * filled by the focus listener and reported on detach.
     */
    private long mContainerShowTime = 0;
    private long mAdShowTime = 0;
    private long mFocusStartTime = 0;

    /**
     * Sets the show start and tracks where load time went. t1 runs from create to the requester's
     * start (req_start_time), t2 is the request itself, t3 runs from req_success_time to our
     * callback, and t4 runs from the callback to the show. Together they add up to t5, the total.
     * Missing extras read as 0.
     */
    private void eventAdShowUseTime(AdInfo adInfo) {
        mShowStartTime = System.currentTimeMillis();
        if (mShowStartTime > mRequetAdStarTime) {
            HashMap<String, Object> event = new HashMap<>();
            event.put("ad_posid", mPosId);
            event.put("app_pkg", mContext.getPackageName());
            if (adInfo != null) {
                event.put("ad_id", adInfo.getAdsenseUniId());
                event.put("ad_request_id", adInfo.getRequestId());
                event.put("trans_data", adInfo.getExtra("trans_data"));
            }

            long reqAdStartTime = adInfo.getLongExtra("req_start_time", 0);
            long reqAdSuccessTime = adInfo.getLongExtra("req_success_time", 0);

            long t1 = reqAdStartTime - mRequetAdStarTime;
            long t2 = reqAdSuccessTime - reqAdStartTime;
            long t3 = mRequetSucessTime - reqAdSuccessTime;
            long t4 = mShowStartTime - mRequetSucessTime;
            long t5 = mShowStartTime - mRequetAdStarTime;

            event.put("img_is_cache", mImageIsCache);
            event.put("t1", t1);
            event.put("t2", t2);
            event.put("t3", t3);
            event.put("t4", t4);
            event.put("t5", t5);
            Tracker.getInstance().trackEvent(mContext, 10131, event);
        }
    }

    /**
     * Result codes of getViewCoveredType, reported as covered_type.
     */
    private static final int NOT_COVERED = 0;
    private static final int COVERED_NOT_TOAL_VIEW_VISIBLE = 1;
    private static final int COVERED_PARENT_NOT_VISIBLE = 2;
    private static final int COVERED_OVER_20_PERCENT = 3;
    private long mRequetAdStarTime;
    private long mRequetSucessTime;
    private long mShowStartTime;
    private AdInfo mAdInfo = null;
    private boolean isTimeout;
    private boolean mImageIsCache;
    /**
     * Needs API 17 for isDestroyed. Below that, or with no activity, the page counts as not
     * destroyed.
     */
    private boolean isActivityDestroyed() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mActivity != null && mActivity.isDestroyed();
    }

    /**
     * Pixel sizes worked out on first use. A value of 0 means not yet computed.
     */
    private int DP_200 = 0;
    private int DP_360 = 0;
    private boolean isShowSpaceSmall() {
        boolean isShowSpaceSmall = false;
        if (mContainer != null) {
            if (DP_200 <= 0) {
                DP_200 = DisplayUtils.dpToPx(mContext, 200);
            }

            if (DP_360 <= 0) {
                DP_360 = DisplayUtils.dpToPx(mContext, 360);
            }

            int width = mContainer.getWidth();
            int height = mContainer.getHeight();
            if (width < DP_200 || height < DP_360) {
                isShowSpaceSmall = true;
            }
        }
        return isShowSpaceSmall;
    }

    /**
     * Bound to the main looper so timeout, countdown and precache messages run on the UI thread
     * whichever thread sends them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EVENT_REQUEST_TIMEOUT:
                    // Only acts when a listener is set, and isTimeout is raised along with the
                    // 1001 failure.
                    if (mListener != null) {
                        StatAgent.getInstance().setRealtime(true);
                        mListener.onAdFailed(1001, ErrorCode.getErrorMsg(1001));
                        Tracker.getInstance().trackEvent(mContext, 101021, null);
                        isTimeout = true;
                    }
                    break;
                // arg1 holds the seconds left. Each message re-sends itself with arg1 - 1 after
                // 1000 ms. For example, starting from 5, messages carry 5, 4, 3, 2, 1 and then 0
                // at about 5 s, which dismisses with TIME_OVER.
                case MSG_WHAT_SKIP_TIME:
                    if (mShowSkip) {
                        int arg = msg.arg1;
                        if (arg > 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                // A destroyed page ends the countdown with no dismiss callback.
                                if (mActivity != null && mActivity.isDestroyed()) {
                                    removeMessages(MSG_WHAT_SKIP_TIME);
                                    return;
                                }
                            }
                            Message timeMsg = obtainMessage(MSG_WHAT_SKIP_TIME);
                            timeMsg.arg1 = arg - 1;
                            sendMessageDelayed(timeMsg, 1000);
                        } else {
                            // Below API 17 isDestroyed isn't available, so only the null checks
                            // guard the dismiss.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                if (mListener != null && mActivity != null && !mActivity.isDestroyed()) {
                                    mListener.onAdDismiss(DismissCode.TIME_OVER);
                                    // onAdShowEnd runs after onAdDismiss, and an exception from it
                                    // is printed rather than passed on.
                                    try {
                                        if (mAdInfo != null) {
                                            mAdInfo.onAdShowEnd();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                if (mListener != null && mActivity != null) {
                                    mListener.onAdDismiss(DismissCode.TIME_OVER);
                                    try {
                                        if (mAdInfo != null) {
                                            mAdInfo.onAdShowEnd();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    break;
                case MSG_CAHCE_ASSET:
                    // Messages without an AdInfo payload are ignored.
                    if (msg.obj instanceof AdInfo) {
                        cacheAsset((AdInfo) msg.obj);
                    }
                    break;
            }
        }
    };
}
