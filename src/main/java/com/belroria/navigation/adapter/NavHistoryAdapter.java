package com.belroria.navigation.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.navigation.dao.NavAddressDao;
import com.belroria.navigation.entity.NavAddressEntity;

import java.util.List;

/**
 * 导航搜索历史列表。最后一条是调用者追加的占位数据，显示为"清空历史记录"行；
 * 每条历史右侧的箭头把地址填进输入框(Handler消息10，obj为地址)
 */
public class NavHistoryAdapter extends BaseAdapter {

    /** Handler消息：把历史地址填入输入框 */
    public static final int MSG_FILL_ADDRESS = 10;

    private static final int TYPE_HISTORY = 0;
    private static final int TYPE_CLEAR = 1;

    private Context mContext;
    private List<NavAddressEntity> mList;
    private Handler mHandler;

    public NavHistoryAdapter(Context context, List<NavAddressEntity> list, Handler handler) {
        this.mContext = context;
        this.mList = list;
        this.mHandler = handler;
    }

    /**
     * 重新设置数据并刷新
     */
    public void roloadList(List<NavAddressEntity> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getCount() - 1 ? TYPE_CLEAR : TYPE_HISTORY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_CLEAR) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_clearhistory, null);
            }
            // 清空历史：删除表中所有记录，列表随之清空
            convertView.findViewById(R.id.rl_clear_listview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavAddressDao.deleteAll();
                    mList.clear();
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_navhistory, null);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_navhistory_address);
            holder.iv_fill = (ImageView) convertView.findViewById(R.id.iv_navhistory_fill);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String address = mList.get(position).getAddress();
        holder.tv_address.setText(address);
        holder.iv_fill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHandler != null) {
                    Message.obtain(mHandler, MSG_FILL_ADDRESS, address).sendToTarget();
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tv_address;
        ImageView iv_fill;
    }
}
