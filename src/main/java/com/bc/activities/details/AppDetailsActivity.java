/*
 * Hosts the app detail screen: it inflates a layout, places an AppDetailsFragment built from the
 * intent extras in the body container, and slides and fades the title text in or out on request.
 * The launching intent is also read, through a Handler message posted from onCreate, for a binder
 * that becomes an IAdActionListener. The public click and notify methods forward events to that
 * remote listener, drop them when none is set and log remote exceptions. onDestroy reports how
 * long the screen was shown.
 */
package com.bc.activities.details;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bc.activities.details.fragment.AppDetailsFragment;
import com.bc.aidl.IAdActionListener;
import com.bc.common.util.DisplayUtils;
import com.bc.common.util.Logger;
import com.bc.loader.R;
import com.bc.net.BundleHelper;

public class AppDetailsActivity extends FragmentActivity {
    private static final String TAG = "AppDetailsActivity";

    private long startTime;

    private ObjectAnimator showAnimator, hideAnimator;

    /**
     * Hide runs slideOut with fadeOut, moving the title 100 pixels right while going transparent;
     * show runs the reverse pair.
     */
    private PropertyValuesHolder slideOutValues = PropertyValuesHolder.ofFloat("translationX", 0f, 100f);
    private PropertyValuesHolder slideInValues = PropertyValuesHolder.ofFloat("translationX", 100f, 0f);
    private PropertyValuesHolder fadeOutValues = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
    private PropertyValuesHolder fadeInValues = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        // The window may appear over the lock screen only if the screen is locked when the
        // activity is created.
        if (DisplayUtils.isScreenLocked(this)) {
            Logger.info(TAG, "screen is locked");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            Logger.info(TAG, "screen is not locked");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(R.layout.bcad_activity_app_details);

        initViews();

        Intent intent = getIntent();
        // Posting the intent through intentHandler defers handleIntent until after onCreate
        // returns. The listener is therefore unset during onCreate itself.
        Message msg = intentHandler.obtainMessage(0);
        msg.obj = intent;
        msg.sendToTarget();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.info(TAG, "onRestoreInstanceState " + savedInstanceState);
        // super is not called, and an instance being restored is closed at once rather than
        // rebuilt from saved state.
        finish();
    }

    /**
     * A new intent rebuilds the layout and replaces the detail fragment with one from the new extras.
     * adListener is not read again here, so the previous one stays in use.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(TAG, "onNewIntent");
        setIntent(intent);
        setContentView(R.layout.bcad_activity_app_details);
        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.top_app_name);
        // The fragment is attached before the animators are created, and initAnimators needs
        // titleView already looked up by the previous line.
        addDetailFragment();
        initAnimators();
    }

    private void addDetailFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        AppDetailsFragment fragment = new AppDetailsFragment();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = null;
            try {
                bundle = intent.getExtras();
            } catch (Exception e) {
                Logger.error(TAG, "handleIntent getExtras Exception:" + e);
            }
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
        }
        fragmentTransaction.replace(R.id.layout_app_details_body, fragment, "tag_main");
        // commitAllowingStateLoss lets the replace go through even when this runs after state has
        // been saved, as it can from onNewIntent.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void initAnimators() {
        hideAnimator = ObjectAnimator.ofPropertyValuesHolder(titleView,  fadeOutValues, slideOutValues);
        showAnimator = ObjectAnimator.ofPropertyValuesHolder(titleView,  fadeInValues, slideInValues);
        hideAnimator.addListener(hideListener);
        showAnimator.addListener(showListener);

    }

    /**
     * Keeps the title visible from the start to the end of a show, including when it is cancelled.
     */
    private Animator.AnimatorListener showListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            titleView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            titleView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            titleView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * The title stays visible while fading out and is set to GONE when the hide ends or is
     * cancelled.
     */
    private Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            titleView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            titleView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            titleView.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public void setTitleText(String content) {
        if (!TextUtils.isEmpty(content)) {
            titleView.setText(content);
        }
    }

    /**
     * Cancelling both animators first lets any running one fire its cancel callback before the new
     * one starts. For example, a cancelled hide sets GONE, then the show start sets VISIBLE. Each
     * run lasts 800 ms.
     */
    public void runTitleAnimation(boolean hide) {
        if (hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        if (showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (hide) {
            hideAnimator.setDuration(800).start();
        } else {
            showAnimator.setDuration(800).start();
        }
    }

    /**
     * Remains null until handleIntent finds the binder. It is not replaced on onNewIntent, since
     * that path never calls handleIntent.
     */
    private IAdActionListener adListener;

    @Override
    public void onBackPressed() {
        // Back sends button type 3 to the listener before finishing; goBack does the same for a
        // view click.
        onButtonClick(3);
        finishIfNotDestroyed();
    }

    public void goBack(View v) {
        onButtonClick(3);
        finishIfNotDestroyed();
    }

    /**
     * Skips finish once the fragment manager reports itself destroyed, for example when back
     * arrives during teardown.
     */
    private synchronized void finishIfNotDestroyed() {
        if (!getSupportFragmentManager().isDestroyed()) {
            finish();
        }
    }


    Handler intentHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent)msg.obj;
            if (intent != null) {
                try {
                    handleIntent(intent);
                } catch(Exception e) {
                    e.printStackTrace();
                    Logger.error(TAG, "handleIntent exception : " + e.getClass().getName());
                }
            }
        }
    };

    private void handleIntent(Intent intent) {
        Bundle extras = null;
        try {
            extras = intent.getExtras();
            if (extras == null) {
                Logger.error(TAG, " getExtras == NULL");
                return;
            }
        } catch(Exception e) {
            Logger.error(TAG, "handleIntent getExtras Exception:" + e);
            return;
        }

        try {
            // A missing binder leaves adListener null, and every notify method then does nothing.
            IBinder binder = BundleHelper.getBinder(extras, "binder_ad_action_listener");
            if (binder != null) {
                adListener = IAdActionListener.Stub.asInterface(binder);
            }
        } catch (Exception e) {
            // without a listener the callbacks are simply skipped
        }
    }

    /**
     * type is forwarded as given; the back paths in this class pass 3.
     */
    public void onButtonClick(int type) {
        if (adListener != null) {
            try {
                adListener.btnClick(type);
            } catch (Exception e) {
                Logger.error(TAG, "btnClick Exception:" +  e);
            }
        }

    }

    public void notifyShowDetail() {
        if (adListener != null) {
            try {
                adListener.showDetail();
            } catch (Exception e) {
                Logger.error(TAG, "showDetail Exception:" +  e);
            }
        }
    }

    public void notifyShowDetailFailed(String reason) {
        if (adListener != null) {
            try {
                adListener.showDetailFailed(reason);
            } catch (Exception e) {
                Logger.error(TAG, "showDetail Exception:" + e);
            }
        }
    }

    public void notifyAutoDownload() {
        if (adListener != null) {
            try {
                adListener.autoDownload();
            } catch (Exception e) {
                Logger.error(TAG, "btnClick Exception:" +  e);
            }
        }
    }
    public void notifyDetailResult(boolean success, String reason) {
        if (adListener != null) {
            try {
                adListener.requestDetailResult(success, reason);
            } catch (Exception e) {
                Logger.error(TAG, "btnClick Exception:" + e);
            }
        }
    }

    public void notifyPendingDownload() {
        if (adListener != null) {
            try {
                adListener.pendingDownload();
            } catch (Exception e) {
                Logger.error(TAG, "btnClick Exception:" +  e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Time is measured from the end of onCreate. It is not reported when no listener is set or
        // when the elapsed value is not positive, for example after the clock is moved back.
        long showTime = System.currentTimeMillis() - startTime;
        if (showTime > 0 && adListener != null) {
            try {
                adListener.showTime(showTime);
            } catch (Exception e) {
                Logger.error(TAG, "btnClick Exception:" +  e);
            }
        }
    }
}
