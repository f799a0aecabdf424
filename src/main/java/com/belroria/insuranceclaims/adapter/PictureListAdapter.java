package com.belroria.insuranceclaims.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belroria.carinternet.R;
import com.belroria.zijiayou.util.BitmapUtils;

import java.util.ArrayList;

/**
 * 拍照界面底部已拍照片的缩略图列表（横向 RecyclerView），点击一张查看大图
 */
public class PictureListAdapter extends RecyclerView.Adapter<ViewHolder> {

    private Context mContext;
    private ArrayList<String> picList;
    private OnItemClickListener onItemClickListener;

    public PictureListAdapter(Context context, ArrayList<String> picList) {
        this.mContext = context;
        this.picList = picList;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 只替换列表，调用方需再通知刷新
     */
    public void setList(ArrayList<String> picList) {
        this.picList = picList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_picture_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.iv.setImageBitmap(BitmapUtils.revitionImageSize(picList.get(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return picList == null ? 0 : picList.size();
    }
}
