package com.belroria.zijiayou.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.zijiayou.adapter.CommonAdapter;
import com.belroria.zijiayou.photo.ImageFloder;
import com.belroria.zijiayou.photo.ViewHolder;

import java.util.List;

/**
 * 相册文件夹列表弹窗：每行显示文件夹的第一张图片、名称和图片数量，
 * 点一行回调OnImageDirSelected.selected
 */
public class ListImageDirPopupWindow extends PopupWindow {

    private ListView mListDir;
    private List<ImageFloder> mDatas;
    private OnImageDirSelected mImageDirSelected;

    public ListImageDirPopupWindow(int width, int height, List<ImageFloder> datas, View convertView) {
        super(convertView, width, height, true);
        this.mDatas = datas;
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setTouchable(true);
        setOutsideTouchable(true);

        mListDir = (ListView) convertView.findViewById(R.id.id_list_dir);
        mListDir.setAdapter(new CommonAdapter<ImageFloder>(convertView.getContext(), mDatas, R.layout.item_list_dir) {
            @Override
            public void convert(ViewHolder helper, ImageFloder item) {
                helper.setImageResource(R.id.id_dir_item_image, R.drawable.no_media);
                helper.setImageByUrl(R.id.id_dir_item_image, item.getFirstImagePath());
                ((TextView) helper.getView(R.id.id_dir_item_name)).setText(item.getName().substring(1));
                ((TextView) helper.getView(R.id.id_dir_item_count)).setText(item.getCount() + "张");
            }
        });
        mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mImageDirSelected != null) {
                    mImageDirSelected.selected(mDatas.get(position));
                }
            }
        });
    }

    public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
        this.mImageDirSelected = mImageDirSelected;
    }

    public interface OnImageDirSelected {
        void selected(ImageFloder floder);
    }
}
