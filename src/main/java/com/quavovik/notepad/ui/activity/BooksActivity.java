/*
 * Lists all saved notes in a three-column grid and shows a tapped note's image full screen,
 * zooming out of its thumbnail. The list is read from BookManager on create, again in every
 * onResume and after each deletion, and each reload also switches the empty-state view. The
 * full-screen view uses mParent, mBg and mPhotoView together. Opening stores the thumbnail's Info
 * in mInfo, fades mBg in and animates from it. Closing by tap or Back fades mBg out and animates
 * back to the same mInfo before hiding mParent. Banner ads go at the top and/or bottom only when
 * the app's ad switch is on.
 */
package com.quavovik.notepad.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.quavovik.notepad.NotepadApp;
import com.quavovik.notepad.R;
import com.quavovik.notepad.entity.BookInfo;
import com.quavovik.notepad.manager.BookManager;
import com.quavovik.notepad.ui.BaseUIActivity;
import com.quavovik.notepad.ui.adapter.BooksAdapter;

import java.util.List;

public class BooksActivity extends BaseUIActivity implements View.OnClickListener {

    private BooksAdapter booksAdapter;
    private RelativeLayout emptyBooksRl;

    //PhotoViews的相关变量
    private View mParent, mBg;
    private PhotoView mPhotoView;
    private Info mInfo;
    /**
     * Shared fades for mBg; initPhotoView gives both a 300 ms duration and makes the end of out
     * hide mBg.
     */
    private AlphaAnimation in = new AlphaAnimation(0, 1), out = new AlphaAnimation(1, 0);
    private ViewGroup bannerTopContainer;
    private ViewGroup bannerBottomContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books);

        emptyBooksRl = findViewById(R.id.emptyBooksRl);

        initTitleView(this, R.drawable.navigationbar_backup_bg, null, 0);
        setTitleText(R.string.all_book);

        initRecyclerView();

        initPhotoView();

        // With the switch off, the whole banner setup is skipped and both containers stay empty.
        if (NotepadApp.getInstane().switchBean.isAdMainSwitch()) {
            initBannerAd();
        }
    }

    private void initBannerAd() {
        // 创建Banner广告组件
        BannerView bv = new BannerView(this, ADSize.BANNER, NotepadApp.getInstane().switchBean.getAppId(), NotepadApp.getInstane().switchBean.getBannerId());
        bv.setRefresh(30);
        if (NotepadApp.getInstane().switchBean.isTopBanner()) {
            bannerTopContainer = findViewById(R.id.bannerTopContainer);
            bannerTopContainer.addView(bv);
        }
        if (NotepadApp.getInstane().switchBean.isBottomBanner()) {
            bannerBottomContainer = findViewById(R.id.bannerBottomContainer);
            // A view has one parent: when the top banner holds bv, the bottom gets a banner of its own.
            BannerView bottom = bv.getParent() == null ? bv : new BannerView(this, ADSize.BANNER, NotepadApp.getInstane().switchBean.getAppId(), NotepadApp.getInstane().switchBean.getBannerId());
            bannerBottomContainer.addView(bottom);
            // The extra bottom banner needs its own refresh setting and load call; bv itself is
            // loaded after its listener is set below.
            if (bottom != bv) {
                bottom.setRefresh(30);
                bottom.loadAD();
            }
        }
        // Only bv gets this listener; onNoAD logs the error code and message.
        bv.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.i(
                        "AD_DEMO",
                        String.format("Banner onNoAD，eCode = %d, eMsg = %s", error.getErrorCode(),
                                error.getErrorMsg()));
            }

            @Override
            public void onADReceiv() {
            }
        });
        bv.loadAD();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so the grid reflects BookManager's current data each time the
        // screen comes back to the foreground.
        notifyBookAdapter();
    }

    private void notifyBookAdapter() {
        // booksAdapter is created in onCreate, before the first onResume; the check covers a null
        // adapter.
        if (booksAdapter != null) {
            List<BookInfo> bookInfoList = BookManager.getInstance().findAllBooks();
            // The empty-state view shows exactly when the list has no entries.
            emptyBooksRl.setVisibility(bookInfoList.size() == 0 ? View.VISIBLE : View.GONE);
            booksAdapter.setBooksData(bookInfoList);
        }
    }

    private void initRecyclerView() {
        RecyclerView booksRv = findViewById(R.id.booksRv);

        booksRv.setFocusable(true);
        booksRv.setFocusableInTouchMode(true);

        GridLayoutManager manager = new GridLayoutManager(this, 3);
        booksRv.setLayoutManager(manager);

        booksAdapter = new BooksAdapter(this, BookManager.getInstance().findAllBooks());

        booksAdapter.setPhotoViewClickListener(new BooksAdapter.OnItemPhotoViewClickListener() {
            @Override
            public void onItemClick(PhotoView p, BookInfo bookInfo) {
                // mInfo keeps the tapped thumbnail's position so closing can animate back to it;
                // each tap overwrites it.
                mInfo = p.getInfo();
                // Loads the note's file, falls back to failed_preview_pic on error, and applies
                // center-crop with a cross-fade.
                Glide.with(BooksActivity.this)
                        .load(bookInfo.getFilePath())
                        .error(Glide.with(BooksActivity.this).load(R.drawable.failed_preview_pic))
                        .apply(RequestOptions.centerCropTransform())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(mPhotoView);

                // The background fades in as the overlay becomes visible, then the photo animates
                // out from the thumbnail's position.
                mBg.startAnimation(in);
                mBg.setVisibility(View.VISIBLE);
                mParent.setVisibility(View.VISIBLE);
                mPhotoView.animaFrom(mInfo);
            }
        });

        booksAdapter.setItemLongClickListener(new BooksAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(BookInfo bookInfo) {
                showDeleteBookDialog(bookInfo);
            }
        });

        booksRv.setAdapter(booksAdapter);
    }

    private void initPhotoView() {
        in.setDuration(300);
        out.setDuration(300);
        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // An AlphaAnimation does not keep its end state by default, so without this mBg
                // would show at full opacity again after fading out.
                mBg.setVisibility(View.INVISIBLE);
            }
        });

        mParent = findViewById(R.id.parent);
        mBg = findViewById(R.id.bg);

        mPhotoView = findViewById(R.id.img);
        mPhotoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mPhotoView.enable();
        mPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBg.startAnimation(out);
                // mParent is hidden in the completion callback, only after the photo has animated
                // back to the thumbnail.
                mPhotoView.animaTo(mInfo, new Runnable() {
                    @Override
                    public void run() {
                        mParent.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the left title button is handled; it closes the screen.
        if (v.getId() == R.id.titleLeftLl) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open full-screen photo; only when the overlay is hidden does it
        // leave the activity.
        if (mParent.getVisibility() == View.VISIBLE) {
            mBg.startAnimation(out);
            mPhotoView.animaTo(mInfo, new Runnable() {
                @Override
                public void run() {
                    mParent.setVisibility(View.GONE);
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * bookInfo is final so the anonymous listener below can use it.
     */
    private void showDeleteBookDialog(final BookInfo bookInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确实要删除该记事吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BookManager.getInstance().deleteBook(bookInfo);
                // Reloads the list so the deleted note leaves the grid and the empty view updates.
                notifyBookAdapter();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
}
