/*
 * Binds a list of picture-type entries to a RecyclerView. Each row shows a photo loaded from the
 * entry's path when that path is valid, or otherwise the entry's drawable resource, along with its
 * name and tip. A tap on the image reports the row position to the listener registered through
 * setOnItemClickListener. reSetData swaps in a new list.
 */
package com.belroria.insuranceclaims.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insurance.entity.PictureTypeEntity;
import com.belroria.zijiayou.util.BitmapUtils;

import java.util.List;

public class PictureListBfClaAdapter extends RecyclerView.Adapter<PictureListBfClaAdapter.MyViewHolder> {

    private String TAG = PictureListBfClaAdapter.class.getSimpleName();

    private Activity mContext;
    private List<PictureTypeEntity> typeEntityList = null;

    public PictureListBfClaAdapter(Activity mContext, List<PictureTypeEntity> typeEntityList) {
        this.mContext = mContext;
        this.typeEntityList = typeEntityList;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Only replaces the reference; the caller must notify the adapter for the RecyclerView to
     * rebind.
     */
    public void reSetData(List<PictureTypeEntity> typeEntityList) {
        this.typeEntityList = typeEntityList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pic_list_bf, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A valid picPath means a photo has been taken, and the bitmap comes from
        // BitmapUtils.revitionImageSize. Otherwise the entry's drawable resource id is shown
        // instead.
        if (StringUtils.isValid(typeEntityList.get(position).getPicPath())) {
            holder.iv_tip.setImageBitmap(BitmapUtils.revitionImageSize(typeEntityList.get(position).getPicPath()));
        } else {
            holder.iv_tip.setImageResource(typeEntityList.get(position).getDrawable());
        }

        holder.tv_type.setText(typeEntityList.get(position).getName());
        holder.tv_des.setText(typeEntityList.get(position).getTip());
        // A fresh click listener is attached on every bind, so a reused holder reports the
        // position it was last bound to. The adapter's listener field is read only at click time,
        // so a listener set after binding still receives the tap.
        holder.iv_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(position);
            }
        });

    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself, so ids follow positions and are not tied to entries.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return typeEntityList == null ? 0 : typeEntityList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_type;
        TextView tv_des;
        ImageView iv_tip;

        public MyViewHolder(View view) {
            super(view);
            tv_type = (TextView) view.findViewById(R.id.tv_type);
            tv_des = (TextView) view.findViewById(R.id.tv_des);
            iv_tip = (ImageView) view.findViewById(R.id.iv_tip);
        }
    }
}
