/*
 * Binds a RecyclerView of claim photos, one item per PictureTypeEntity, each showing the picture
 * scaled by BitmapUtils and one of three upload states. The states are success, failure, or a
 * progress bar for any other status. Time and address come from one ClaimsEntity fetched from
 * ClamisDao in the constructor, and every item shares it. A tap on an item's background passes its
 * position to the listener given through setOnItemClickListener.
 */
package com.belroria.insuranceclaims.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.insurance.entity.PictureTypeEntity;
import com.belroria.insuranceclaims.dao.ClamisDao;
import com.belroria.insuranceclaims.entity.ClaimsEntity;
import com.belroria.zijiayou.util.BitmapUtils;

import java.util.List;

public class ClaimsPhotoAlbumAdapter extends RecyclerView.Adapter<ClaimsPhotoAlbumAdapter.MyViewHolder>
{
    private Context mContext;
    private List<PictureTypeEntity> typeEntityList;
    private String TAG = ClaimsPhotoAlbumAdapter.class.getSimpleName();
    private OnItemClickListener onItemClickListener;
    /**
     * Fetched once, when the adapter is built. Every bound item reads its time and address from
     * this same object.
     */
    private ClaimsEntity claimsEntity;

    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }

    public ClaimsPhotoAlbumAdapter(Context mContext, List<PictureTypeEntity> typeEntityList) {
        super();
        this.mContext = mContext;
        this.typeEntityList = typeEntityList;
        claimsEntity = ClamisDao.getClaimsEntity();
    }

    /**
     * Replaces only the list reference. The RecyclerView is not told, so the caller has to call a
     * notify method before the new items are drawn.
     */
    public void reSetData(List<PictureTypeEntity> typeEntityList) {
        this.typeEntityList = typeEntityList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Inflated with a null parent, so the RecyclerView does not supply layout params for the
        // item's root.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_photo_album, null);
        MyViewHolder holder = new MyViewHolder(view); //傳view進去，就constructor建構式所接收的參數
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        PictureTypeEntity pictureTypeEntity = typeEntityList.get(position);
        holder.iv_pic.setImageBitmap(BitmapUtils.revitionImageSize(pictureTypeEntity.getPicPath()));
        // Each branch sets all four status views, because a recycled holder may still show the
        // state of the item it held before.
        if (pictureTypeEntity.getStatus() == PictureTypeEntity.SUCCESS)
        {
            holder.ll_success.setVisibility(View.VISIBLE);
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.li_fail.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.tv_status.setText("已上传");
            holder.tv_status.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.rounded_light_blue_bg_white_stroke));
        } else if (pictureTypeEntity.getStatus() == PictureTypeEntity.FAIL)
        {
            holder.li_fail.setVisibility(View.VISIBLE);
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.ll_success.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.tv_status.setText("上传失败");
            holder.tv_status.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.rounded_light_red_bg_white_stroke));
        } else
        {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.ll_success.setVisibility(View.GONE);
            holder.li_fail.setVisibility(View.GONE);
            holder.tv_status.setVisibility(View.GONE);
        }

        // The text is filled in and then hidden with INVISIBLE, so both views keep their space in
        // the layout.
        holder.tv_time.setText(claimsEntity.getTime());
        holder.tv_address.setText(claimsEntity.getAddr());
        holder.tv_address.setVisibility(View.INVISIBLE); //这里隐藏了图片的位置和时间
        holder.tv_time.setVisibility(View.INVISIBLE);
        // A new listener is made on each bind and captures this bind's position. That position is
        // the one passed to the callback.
        holder.rl_bg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener must already be set through setOnItemClickListener by the time an
                // item is tapped.
                onItemClickListener.onItemClick(position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the adapter can be attached before data is
        // supplied.
        return typeEntityList == null ? 0 : typeEntityList.size();
    }

    //内部类继承RecyclerView.ViewHolder
    class MyViewHolder extends RecyclerView.ViewHolder
    {
        ImageView iv_pic;
        RelativeLayout rl_bg;
        LinearLayout ll_success;
        LinearLayout li_fail;
        TextView tv_status;
        TextView tv_time;
        TextView tv_address;
        ProgressBar progressBar;

        /**
         * Looks up the item's child views once per holder, so onBindViewHolder can set them
         * without searching the layout again.
         */
        public MyViewHolder(View view) {
            super(view);
            iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            ll_success = (LinearLayout) view.findViewById(R.id.ll_success);
            li_fail = (LinearLayout) view.findViewById(R.id.li_fail);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_address = (TextView) view.findViewById(R.id.tv_address);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
        }
    }
}
