/*
 * RecyclerView adapter that shows notes in one of three layouts by type: text, photo or audio.
 * getItemViewType returns the BookType value, onCreateViewHolder maps that value to a layout and
 * holder, and onBindViewHolder fills the holder. It also attaches click handlers that open the
 * matching screen with the note under the "info" extra. An optional OnItemPhotoViewClickListener
 * can take over photo clicks, and long presses on any type go to an optional
 * OnItemLongClickListener. The list can be replaced later through setBooksData, and a null list
 * shows no items.
 */
package com.quavovik.notepad.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.quavovik.notepad.R;
import com.quavovik.notepad.entity.BookInfo;
import com.quavovik.notepad.entity.BookType;
import com.quavovik.notepad.ui.activity.AudioPlayerActivity;
import com.quavovik.notepad.ui.activity.EditNoteActivity;
import com.quavovik.notepad.ui.activity.ShowPhotoActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 记事列表适配器，按记事类型展示文字、图片和录音
 */

public class BooksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Optional; when it is null, a photo click opens ShowPhotoActivity instead.
     */
    private OnItemPhotoViewClickListener photoViewClickListener;
    /**
     * Optional; when it is null, long presses are still consumed but do nothing.
     */
    private OnItemLongClickListener itemLongClickListener;

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * May be null; getItemCount and getItemViewType both guard against that.
     */
    private List<BookInfo> bookInfoList;

    public BooksAdapter(Context mContext, List<BookInfo> bookInfoList) {
        this.mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.bookInfoList = bookInfoList;
    }

    /**
     * 刷新列表
     *
     * @param bookInfos data
     */
    public void setBooksData(List<BookInfo> bookInfos) {
        // Replaces the reference and redraws every row; no per-item diff is done.
        this.bookInfoList = bookInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With no data the default view type is returned. Otherwise the note's BookType value
        // picks the layout in onCreateViewHolder.
        if (bookInfoList == null || bookInfoList.size() == 0)
            return super.getItemViewType(position);
        else
            return bookInfoList.get(position).getBookType().value();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == BookType.AUDIO.value()) {
            View view = mInflater.inflate(R.layout.item_book_audio_view, parent, false);
            holder = new AudioItemViewHolder(view);
        } else if (viewType == BookType.PHOTO.value()) {
            View view = mInflater.inflate(R.layout.item_book_photo_view, parent, false);
            holder = new PhotoItemViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.item_book_text_view, parent, false);
            holder = new TextItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The holder class, chosen by onCreateViewHolder from the view type, decides what gets
        // bound.
        if (holder instanceof TextItemViewHolder) {
            final TextItemViewHolder mHolder = (TextItemViewHolder) holder;
            mHolder.textItemTv.setText(bookInfoList.get(position).getMessage());
            //bookInfoList的数据类型是BookInfo，位置为holder.getAdapterPosition()的数据
            mHolder.textItemTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, EditNoteActivity.class);
                    // The position is read at click time from holder.getAdapterPosition rather
                    // than from the bound position, so the right note opens even if items have
                    // moved since binding. BookInfo must be Serializable for this cast to succeed.
                    intent.putExtra("info", (Serializable) bookInfoList.get(holder.getAdapterPosition()));
                    mContext.startActivity(intent);
                }
            });
            mHolder.textItemTv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(bookInfoList.get(holder.getAdapterPosition()));
                    }
                    // Consumes the long press, so the click does not also fire when the finger lifts.
                    return true;
                }
            });
        } else if (holder instanceof PhotoItemViewHolder) {
            final PhotoItemViewHolder mHolder = (PhotoItemViewHolder) holder;
            //Glide图片加载
            Glide.with(mContext).load(bookInfoList.get(position).getFilePath())
                    .error(Glide.with(mContext).load(R.drawable.failed_preview_pic)) //当图片路径无法展示时使用静态图片占位
                    .apply(RequestOptions.centerCropTransform()) //图片居中裁剪
                    .transition(DrawableTransitionOptions.withCrossFade()) //淡入过渡
                    .into(mHolder.photoView);
            mHolder.photoItemRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the default opens ShowPhotoActivity, which reads the
                    // note from the same "info" key.
                    if (photoViewClickListener == null) {
                        Intent intent = new Intent(mContext, ShowPhotoActivity.class);
                        intent.putExtra("info", (Serializable) bookInfoList.get(holder.getAdapterPosition()));
                        mContext.startActivity(intent);
                    } else {
                        // Passes the row's PhotoView so the listener can work with the image
                        // shown.
                        photoViewClickListener.onItemClick(mHolder.photoView, bookInfoList.get(holder.getAdapterPosition()));
                    }
                }
            });
            mHolder.photoItemRl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(bookInfoList.get(holder.getAdapterPosition()));
                    }
                    return true;
                }
            });
        } else if (holder instanceof AudioItemViewHolder) {
            final AudioItemViewHolder mHolder = (AudioItemViewHolder) holder;
            // Audio rows show only the duration text stored on the note.
            mHolder.audioTimeTv.setText(bookInfoList.get(position).getAudioTime());
            mHolder.audioLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AudioPlayerActivity.class);
                    intent.putExtra("info", (Serializable) bookInfoList.get(holder.getAdapterPosition()));
                    mContext.startActivity(intent);
                }
            });
            mHolder.audioLl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(bookInfoList.get(holder.getAdapterPosition()));
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return bookInfoList == null ? 0 : bookInfoList.size();
    }

    public void setPhotoViewClickListener(OnItemPhotoViewClickListener photoViewClickListener) {
        this.photoViewClickListener = photoViewClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * 图片item点击，该接口对外提供
     */
    public interface OnItemPhotoViewClickListener {
        /**
         * Receives the PhotoView of the clicked row together with its note.
         */
        void onItemClick(PhotoView photoView, BookInfo info);
    }

    /**
     * 任意item长按，该接口对外提供
     */
    public interface OnItemLongClickListener {
        /**
         * Called for long presses on text, photo and audio rows alike.
         */
        void onItemLongClick(BookInfo info);
    }

    private class TextItemViewHolder extends RecyclerView.ViewHolder {
        private TextView textItemTv;

        TextItemViewHolder(View itemView) {
            super(itemView);
            textItemTv = itemView.findViewById(R.id.textItemTv);
        }
    }

    private class PhotoItemViewHolder extends RecyclerView.ViewHolder {
        private PhotoView photoView;
        private RelativeLayout photoItemRl;

        PhotoItemViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photoItemIv);
            photoItemRl = itemView.findViewById(R.id.photoItemRl);
        }
    }

    private class AudioItemViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout audioLl;
        private TextView audioTimeTv;

        AudioItemViewHolder(View itemView) {
            super(itemView);
            audioLl = itemView.findViewById(R.id.audioLl);
            audioTimeTv = itemView.findViewById(R.id.audioTimeTv);
        }
    }

}
