/*
 * ListView adapter that draws each BookInfo as one row with its title, its formatted creation time
 * and a body that depends on the note type. getView reuses a recycled row through the ViewHolder
 * stored in its tag. It then shows exactly one of the text, image or audio-duration views and
 * hides the other two. The adapter reads the list it was given directly and never changes it.
 */
package com.quavovik.notepad.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.quavovik.notepad.R;
import com.quavovik.notepad.entity.BookInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 记事列表适配器。
 */
public class AllNoteAdapter extends BaseAdapter {
    /*
       context  上下文
       datas    记事数据列表
     */
    private Context context;
    /**
     * The list passed in is kept by reference, not copied, and getCount and getView read it live.
     */
    private List<BookInfo> datas;

    public AllNoteAdapter(Context context, List<BookInfo> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids do not stay with a note when the list changes.
        return position;
    }

    /**
     * 加载item布局，设置布局上的文字和图片
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Child views are found and cached only for new rows; a recycled row reuses the holder
        // from its tag, which avoids repeated findViewById calls.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_all_note, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        //将时间戳转化成文字
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String createTime = datas.get(position).getCreateTime();
        createTime = formatter.format(new Date(Long.valueOf(createTime)));
        //设置item布局上的文字和图片
        holder.tvTitle.setText(datas.get(position).getTitle());
        holder.tvTime.setText(createTime);
        //判断记事类型，切换item布局显示
        switch (datas.get(position).getBookType()) {
            case TEXT:
                holder.tvText.setVisibility(View.VISIBLE);
                holder.imagePic.setVisibility(View.GONE);
                holder.layoutRecord.setVisibility(View.GONE);
                holder.tvText.setText(datas.get(position).getMessage());
                break;
            case PHOTO:
                holder.tvText.setVisibility(View.GONE);
                holder.layoutRecord.setVisibility(View.GONE);
                holder.imagePic.setVisibility(View.VISIBLE);
                Glide.with(context).load(datas.get(position).getFilePath())
                        .error(Glide.with(context).load(R.drawable.failed_preview_pic)) //当图片路径无法展示时使用静态图片占位
                        .apply(RequestOptions.centerCropTransform()) //图片居中裁剪
                        .transition(DrawableTransitionOptions.withCrossFade()) //淡入过渡
                        .into(holder.imagePic);
                break;
            case AUDIO:
                holder.tvText.setVisibility(View.GONE);
                holder.imagePic.setVisibility(View.GONE);
                holder.layoutRecord.setVisibility(View.VISIBLE);
                holder.tvRecordTime.setText(datas.get(position).getAudioTime());
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * 记事item控件持有者
     */
    class ViewHolder {
        /**
         * These references are looked up once for each inflated row.
         */
        TextView tvTitle;
        TextView tvTime;
        TextView tvText;
        TextView tvRecordTime;
        ImageView imagePic;
        LinearLayout layoutRecord;

        public ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.tvTitle);
            tvTime = view.findViewById(R.id.tvTime);
            tvText = view.findViewById(R.id.tvText);
            tvRecordTime = view.findViewById(R.id.tvRecordTime);
            imagePic = view.findViewById(R.id.imagePic);
            layoutRecord = view.findViewById(R.id.layoutRecord);
        }
    }
}
