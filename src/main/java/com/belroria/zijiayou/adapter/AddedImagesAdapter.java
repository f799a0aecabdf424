/*
 * Backs a sticky-header list of trip photos in which each row is wrapped in a SlideListView that
 * slides open to show a delete area. Rows are grouped by each ActionPhoto's header id, and each
 * header shows a DAY label counted from start_time, so setPhotoInfo must run before headers are
 * drawn. Local photos load from imagePath through the app's own ImageLoader, and remote ones load
 * from thumb through Universal Image Loader. onSlide keeps at most one row open at a time. A tap
 * on a row's delete area either removes a local photo at once through the DelImageCallback or
 * sends a PHOTOREMOVE request whose result goes to mHandler.
 */
package com.belroria.zijiayou.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.belroria.carinternet.R;
import com.belroria.carinternet.utils.DateUtil;
import com.belroria.carinternet.utils.StringUtils;
import com.belroria.carinternet.utils.ToastUtils;
import com.belroria.zijiayou.activity.AddImagesActivity;
import com.belroria.zijiayou.entity.ActionPhoto;
import com.belroria.zijiayou.photo.ImageLoader;
import com.belroria.zijiayou.protocol.OperationImageProtocol;
import com.belroria.zijiayou.util.DateUtils;
import com.belroria.square.view.RoundImageView;
import com.belroria.zijiayou.view.SlideListView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AddedImagesAdapter extends BaseAdapter implements StickyListHeadersAdapter, SlideListView.OnSlideListener, View.OnClickListener {

    private static final String TAG = "AddedImagesAdapter";
    private List<ActionPhoto> listPhotos;
    private LayoutInflater mInflater;
    private StickyListHeadersListView mListView;
    private Context mContext;
    private DisplayImageOptions options;
    /**
     * The row currently slid open, or null before any row opens; onSlide uses it to close the
     * previous row when another one slides.
     */
    private SlideListView mSlideListView;
    private AddImagesActivity.DelImageCallback callback;
    private Handler mHandler;
    /**
     * start_time and end_time are parsed with DateUtil.getLong in getHeaderView, and zjyId is sent
     * with remote delete requests. All three come from setPhotoInfo.
     */
    private String start_time;
    private String end_time;
    private String zjyId;

    public AddedImagesAdapter(Context context, List<ActionPhoto> listPhotos, StickyListHeadersListView mListView, Handler mHandler) {

        mContext = context;
        this.listPhotos = listPhotos;
        mInflater = LayoutInflater.from(context);
        this.mListView = mListView;
        this.mHandler = mHandler;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.act_bgimage2x)
                .showImageForEmptyUri(R.drawable.act_bgimage2x)
                .showImageOnFail(R.drawable.act_bgimage2x)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    public void setPhotoInfo(String start_time, String end_time, String zjyId) {

        this.start_time = start_time;
        this.end_time = end_time;
        this.zjyId = zjyId;
    }
    public void setDelImageCallback(AddImagesActivity.DelImageCallback callback) {
        this.callback = callback;
    }
    @Override
    public long getHeaderId(int position) {
        // Photos with equal header ids share one sticky header. getItem returns null on an empty
        // list, but the list view asks for header ids only when the count is positive.
        return getItem(position).getHeaderId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;
        if (convertView == null) {

            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.added_images_header,parent, false);
            holder.tv_actoin_day = (TextView) convertView.findViewById(R.id.tv_actoin_day);
            holder.tv_dateiy = (TextView) convertView.findViewById(R.id.tv_dateiy);
            holder.tv_dayiw = (TextView) convertView.findViewById(R.id.tv_dayiw);
            convertView.setTag(holder);
        } else {

            holder = (HeaderViewHolder) convertView.getTag();
        }

        ActionPhoto mActionPhoto = listPhotos.get(position);

        // Keeps only the text before the first space of the formatted time, which is the date part
        // shown in the header and passed to getWeekCn.
        String dateTime = DateUtil.getHeaderPhotoTime(mActionPhoto.time).split(" ")[0];

        // Clamps the day number to the trip range. A photo taken before start_time is DAY1, one
        // after end_time gets the last day's number, and any other is daysBetween(start, photo) +
        // 1. For example, if daysBetween gives 2, the label is DAY3.
        if(DateUtil.getLong(mActionPhoto.time) < DateUtil.getLong(start_time)) {

            holder.tv_actoin_day.setText("DAY1");
        }
        else if(DateUtil.getLong(mActionPhoto.time) > DateUtil.getLong(end_time)) {

            holder.tv_actoin_day.setText("DAY" + (DateUtils.daysBetween(DateUtil.getLong(start_time), DateUtil.getLong(end_time))+1));
        }
        else {
            int days = DateUtils.daysBetween(DateUtil.getLong(start_time), DateUtil.getLong(mActionPhoto.time)) + 1;
            holder.tv_actoin_day.setText("DAY" + days);
        }

        holder.tv_dateiy.setText(dateTime);
        holder.tv_dayiw.setText(DateUtil.getWeekCn(dateTime));

        return convertView;
    }

    @Override
    public int getCount() {
        return (listPhotos != null && listPhotos.size() > 0) ? listPhotos.size() : 0;
    }

    @Override
    public ActionPhoto getItem(int position) {
        return (listPhotos != null && listPhotos.size() > 0) ? listPhotos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled view is always a SlideListView, because getView only ever returns slideView,
        // so this cast holds for any non-null convertView.
        SlideListView slideView = (SlideListView) convertView;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            View view = mInflater.inflate(R.layout.added_images_item, parent, false);

            slideView = new SlideListView(mContext);
            slideView.setContentView(view);
            viewHolder.iv_images = (RoundImageView) slideView.findViewById(R.id.iv_images);
            viewHolder.tv_image_intro = (TextView) slideView.findViewById(R.id.tv_image_intro);
            // Saves the layout's original padding so the remark branch below can restore it after
            // the empty-remark branch has overridden it with (0, 19, 0, 0).
            viewHolder.introPadLeft = viewHolder.tv_image_intro.getPaddingLeft();
            viewHolder.introPadTop = viewHolder.tv_image_intro.getPaddingTop();
            viewHolder.introPadRight = viewHolder.tv_image_intro.getPaddingRight();
            viewHolder.introPadBottom = viewHolder.tv_image_intro.getPaddingBottom();
            viewHolder.tv_image_data = (TextView) slideView.findViewById(R.id.tv_image_data);
            viewHolder.tv_image_time = (TextView) slideView.findViewById(R.id.tv_image_time);
            viewHolder.item_delete = (ViewGroup) slideView.findViewById(R.id.holder);

            slideView.setOnSlideListener(this);

            slideView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        ActionPhoto mActionPhoto = listPhotos.get(position);
        // Links the photo to the row that now shows it. shrink closes the row, because a recycled
        // row may still be slid open from its previous position.
        mActionPhoto.slideView = slideView;
        mActionPhoto.slideView.shrink();

        if(!StringUtils.isEmpty(mActionPhoto.imagePath)) {

            //使用自定义ImageLoader加载本地图片
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(
                    mActionPhoto.imagePath, viewHolder.iv_images);
        }
        else {
            final String image_url = mActionPhoto.thumb;
            // The tag holds the URL last requested for this view, so rebinding the same photo does
            // not start another load.
            if (!image_url.equals(viewHolder.iv_images.getTag())) {

                viewHolder.iv_images.setTag(image_url);
                ImageAware imageAware = new ImageViewAware(viewHolder.iv_images, false);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(image_url, imageAware, options);
            }
        }

        if (!StringUtils.isEmpty(mActionPhoto.remark)) {
            viewHolder.tv_image_intro.setText(mActionPhoto.remark);
            viewHolder.tv_image_intro.setPadding(viewHolder.introPadLeft, viewHolder.introPadTop,
                    viewHolder.introPadRight, viewHolder.introPadBottom);
            viewHolder.tv_image_intro.setTextColor(Color.parseColor("#6B6B6B"));
        } else {
            viewHolder.tv_image_intro.setText("此照片还没有描述");
            viewHolder.tv_image_intro.setPadding(0, 19, 0, 0);
            viewHolder.tv_image_intro.setTextColor(Color.parseColor("#A0A0A0"));
        }

        // getPhotoIntroTime must return a date and a time separated by a space; if it has no
        // space, index 1 throws ArrayIndexOutOfBoundsException.
        String photo_time = DateUtil.getPhotoIntroTime(mActionPhoto.time);

        viewHolder.tv_image_data.setText(photo_time.split(" ")[0]);
        viewHolder.tv_image_time.setText(photo_time.split(" ")[1]);

        // Every delete area shares this adapter as its listener; onClick finds the row through
        // mListView.getPositionForView instead of storing a position on the view.
        viewHolder.item_delete.setOnClickListener(this);

        return slideView;
    }

    @Override
    public void onSlide(View view, int status) {

        // Any slide on a different row closes the previously open one, but only an ON status
        // records the new row. A row that slides shut therefore stays recorded until another row
        // moves.
        if (mSlideListView != null && mSlideListView != view) {

            mSlideListView.shrink();
        }

        if (status == SlideListView.OnSlideListener.SLIDE_STATUS_ON) {

            mSlideListView = (SlideListView) view;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.holder:

                // INVALID_POSITION comes back when the clicked view is no longer attached to a
                // list row, and the click is then ignored.
                int position = mListView.getPositionForView(v);
                if (position != AdapterView.INVALID_POSITION) {

                    ActionPhoto actionPhoto = listPhotos.get(position);

                    if(actionPhoto.isLocal) {

                        // The photo is removed from the shared list before notifyDataSetChanged so
                        // the refresh no longer shows it. callback must have been set through
                        // setDelImageCallback, or delImage throws a NullPointerException.
                        listPhotos.remove(actionPhoto);
                        callback.delImage(actionPhoto);
                        notifyDataSetChanged();

                        ToastUtils.showStringToast(mContext, "照片删除成功。");

                    } else {
                        // The remote path leaves listPhotos untouched here. The request carries
                        // zjyId and the photo's imgid and reports to mHandler, with the photo
                        // attached to the request.
                        OperationImageProtocol operationImage = new OperationImageProtocol(OperationImageProtocol.PHOTOREMOVE, zjyId, actionPhoto.imgid, null, mHandler);
                        operationImage.setActionPhoto(actionPhoto);
                        operationImage.execute();
                    }
                }
                break;
            default:
                break;
        }
    }

    public static class ViewHolder {
        RoundImageView iv_images;
        TextView tv_image_intro;
        TextView tv_image_data;
        TextView tv_image_time;
        ViewGroup item_delete;
        /**
         * The intro view's padding as it was inflated, restored whenever a row with a remark is
         * bound.
         */
        int introPadLeft, introPadTop, introPadRight, introPadBottom;
    }

    public static class HeaderViewHolder {
        TextView tv_actoin_day;
        TextView tv_dateiy;
        TextView tv_dayiw;
    }
}
