/*
 * Lists photos queued for upload. Each row shows a type label with the entity's name, plus the
 * picked picture when its path is valid or the entity's drawable otherwise. Only the first row
 * shows a progress bar, filled from the entity's progress number. The status text is chosen in two
 * steps: FAIL gives the failure label and icon, and any other status gives the waiting label.
 * After that, a valid progress string from the entity replaces either label.
 */
package com.belroria.insuranceclaims.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.insurance.entity.PictureTypeEntity;
import com.belroria.zijiayou.util.BitmapUtils;

import java.util.List;

public class ClaimsPicUploadAdapter extends BaseAdapter
{
    private Context context;
    private List<PictureTypeEntity> pictureTypeEntityList;

    public ClaimsPicUploadAdapter(Context context, List<PictureTypeEntity> pictureTypeEntityList) {
        this.context = context;
        this.pictureTypeEntityList = pictureTypeEntityList;
    }

    /**
     * Swaps only the list reference. The caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void resetData(List<PictureTypeEntity> pictureTypeEntityList)
    {
        this.pictureTypeEntityList = pictureTypeEntityList;
    }

    @Override
    public int getCount() {
        // The list must be non-null whenever the list view asks for a count, since the size is
        // read directly.
        return pictureTypeEntityList.size();
    }

    @Override
    public Object getItem(int position) {
        return pictureTypeEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PictureTypeEntity pictureTypeEntity = pictureTypeEntityList.get(position);
        ViewHolder viewHolder;
        // The first time a row is made, it is inflated and its child views are cached in a
        // ViewHolder stored as the view's tag. Later calls read the holder back from the tag and
        // skip the lookups.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_pictrue_upload, null);
            viewHolder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
            viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.iv_send_fail = (ImageView) convertView.findViewById(R.id.iv_send_fail);
            viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tv_type.setText("上传照片（" + pictureTypeEntity.getName() + "）");
        // A path that fails StringUtils.isValid means no photo has been picked yet, so the
        // entity's placeholder drawable is shown instead.
        if (StringUtils.isValid(pictureTypeEntity.getPicPath()))
            viewHolder.iv_pic.setImageBitmap(BitmapUtils.revitionImageSize(pictureTypeEntity.getPicPath()));
        else
            viewHolder.iv_pic.setImageResource(pictureTypeEntity.getDrawable());

        // Row views are recycled, so every row other than position 0 hides the bar explicitly.
        // Without that, a view that once showed the first row would keep its bar.
        if (position == 0)
        {
            viewHolder.progressBar.setProgress(pictureTypeEntity.getProgerssNum());
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        } else
        {
            viewHolder.progressBar.setVisibility(View.GONE);
        }

        // Both branches set the label and the fail icon, so a recycled row never keeps the
        // previous row's failure state.
        if (pictureTypeEntity.getStatus() == PictureTypeEntity.FAIL) //上传失败,就显示小图标
        {
            viewHolder.tv_progress.setText("上传失败");
            viewHolder.iv_send_fail.setVisibility(View.VISIBLE);
        } else
        {
            viewHolder.iv_send_fail.setVisibility(View.GONE);
            viewHolder.tv_progress.setText("等待上传");
        }

        // Runs after the status branch so a non-empty progress string wins. For example, a FAIL
        // entity with a progress string set shows that string, while its fail icon stays visible.
        if (StringUtils.isValid(pictureTypeEntity.getProgress()))
            viewHolder.tv_progress.setText(pictureTypeEntity.getProgress());

        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter. Each holder caches the five child views
     * of one row.
     */
    static class ViewHolder
    {
        TextView tv_type;
        TextView tv_progress;
        ProgressBar progressBar;
        ImageView iv_pic;
        ImageView iv_send_fail;
    }
}
