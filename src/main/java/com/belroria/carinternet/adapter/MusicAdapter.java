/*
 * Lists MusicData entries, highlights the row at a selected index and lets the user make an entry
 * the default. Selection lives only in lastSelected and changes through setSelectedIndex. The
 * default flag lives in each entry's isDefault, and when it is set from a row's label it is also
 * written through MusicDataDao. Both paths end in notifyDataSetChanged, so every row is redrawn
 * from that state.
 */
package com.belroria.carinternet.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.dao.MusicDataDao;
import com.belroria.carinternet.entity.MusicData;
import com.belroria.carinternet.utils.ToastUtils;

import java.util.List;

/**
 * 展示音乐的列表展示。
 * 
 * @className： MusicAdapter
 */
public class MusicAdapter extends BaseAdapter {
    private List<MusicData> musicDataList;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Index of the highlighted row; -1 matches no position, so nothing is highlighted until
     * setSelectedIndex is called.
     */
    private int lastSelected = -1;

    public MusicAdapter(Context context, List<MusicData> musicDataList) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.musicDataList = musicDataList;
    }

    public void setDataDef(MusicData data) {
        // Clears isDefault on every entry with the given bmid and redraws; the change stays in
        // memory and is not written through MusicDataDao.
        for (MusicData m : musicDataList) {
            if (m.bmid.equals(data.bmid)) {
                m.isDefault = 0;
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int index) {
        // Skips the redraw when the index is unchanged.
        if (lastSelected != index) {
            lastSelected = index;
            notifyDataSetChanged();
        }
    }

    public int getSelectIndex() {
        return lastSelected;
    }

    @Override
    public int getCount() {
        return musicDataList != null && musicDataList.size() > 0 ? musicDataList.size() : 0;
    }

    @Override
    public MusicData getItem(int position) {
        return musicDataList != null && musicDataList.size() > 0 ? musicDataList.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_music, null);
            viewHolder = new ViewHolder();
            viewHolder.rl_group = (RelativeLayout) convertView.findViewById(R.id.rl_group);
            viewHolder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_default = (TextView) convertView.findViewById(R.id.tv_default);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MusicData musicData = musicDataList.get(position);
        // The selected row shows its check and always shows the label, either as the default text
        // or as the set-as-default action; other rows hide both.
        if (lastSelected == position) {
            viewHolder.rl_group.setBackgroundColor(Color.parseColor("#E2E2E2"));
            viewHolder.iv_check.setVisibility(View.VISIBLE);
            if (musicData.isDefault == 1) {
                viewHolder.tv_default.setVisibility(View.VISIBLE);
                viewHolder.tv_default.setText("默认");
            } else {
                viewHolder.tv_default.setVisibility(View.VISIBLE);
                viewHolder.tv_default.setText("设为默认");

            }
        } else {
            viewHolder.rl_group.setBackgroundColor(Color.parseColor("#EFEFEF"));
            viewHolder.iv_check.setVisibility(View.INVISIBLE);
            viewHolder.tv_default.setVisibility(View.INVISIBLE);

        }
        // Applied after the selection branch, so a default entry shows its label even when its row
        // is not selected.
        if (musicData.isDefault == 1) {
            viewHolder.tv_default.setVisibility(View.VISIBLE);
            viewHolder.tv_default.setText("默认");
        }

        viewHolder.tv_name.setText(musicData.name);
        // Only a label that does not read as default gets a handler; the test uses the text just
        // set, so it follows both branches above.
        if (!viewHolder.tv_default.getText().toString().equals("默认")) {
            viewHolder.tv_default.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Looks up the stored default first and clears it in the database and, by
                    // bmid, in the in-memory list. It then marks and saves this entry, so the old
                    // default is cleared before the new one is set.
                    MusicData musicDef = MusicDataDao.getMusicDataByDef("1");
                    if (musicDef != null) {
                        musicDef.isDefault = 0;
                        MusicDataDao.update(musicDef);
                        for (MusicData m : musicDataList) {
                            if (m.bmid.equals(musicDef.bmid)) {
                                m.isDefault = 0;
                            }
                        }
                    }
                    musicData.isDefault = 1;
                    MusicDataDao.update(musicData);
                    MusicAdapter.this.notifyDataSetChanged();
                    ToastUtils.showStringToast(mContext, "将" + musicData.name + "设为默认音乐。");
                }
            });
        } else {
            // A recycled label may still carry a handler from an earlier row, so it is removed;
            // setClickable(false) comes after because setOnClickListener makes a view clickable.
            viewHolder.tv_default.setOnClickListener(null);
            viewHolder.tv_default.setClickable(false);
        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout rl_group;
        ImageView iv_check;
        TextView tv_name, tv_default;
    }

}
