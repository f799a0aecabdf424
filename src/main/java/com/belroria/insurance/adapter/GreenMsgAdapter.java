/*
 * Shows the green-travel message categories in a list: each row has a type icon, the title,
 * content and time, and a badge with the unread count. The rows are recycled through a ViewHolder
 * kept in the view's tag. The message type picks the icon, and msg_num decides whether the badge
 * shows or the content is replaced by a "no messages" text.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.insurance.entity.GreMsgEntity;

import java.util.List;

public class GreenMsgAdapter extends BaseAdapter {

    private final String TAG = GreenMsgAdapter.class.getSimpleName();

    private Context context;
    private List<GreMsgEntity> greMsgEntities;

    public GreenMsgAdapter(Context context, List<GreMsgEntity> greMsgEntities) {

        this.context = context;
        this.greMsgEntities = greMsgEntities;
    }

    @Override
    public int getCount() {
        // Assumes a non-null list. A null list throws here.
        return greMsgEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return greMsgEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflates with the parent and attachToRoot false, so the row's layout params come
            // from the list while the list still adds the view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_green_msg_list, parent, false);

            viewHolder.tv_msg_num = (TextView) convertView.findViewById(R.id.tv_msg_num);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.iv_msg_type = (ImageView) convertView.findViewById(R.id.iv_msg_type);
            viewHolder.li_msg_num = (LinearLayout) convertView.findViewById(R.id.li_msg_num);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final GreMsgEntity greMsgEntity = greMsgEntities.get(position);

        // Types 0, 1 and 2 select the system, dynamics and offer icons. Any other value changes
        // nothing, so a recycled row keeps the icon from its last use.
        switch (greMsgEntity.getMsg_type()) {
            case 0:
                viewHolder.tv_title.setText(context.getString(R.string.green_travel_system_msg));
                viewHolder.iv_msg_type.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_msg_system));
                break;
            case 1:
                viewHolder.tv_title.setText(context.getString(R.string.green_travel_dynamics_msg));
                viewHolder.iv_msg_type.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_msg_dynamics));
                break;
            case 2:
                viewHolder.tv_title.setText(context.getString(R.string.green_travel_prefer_msg));
                viewHolder.iv_msg_type.setImageDrawable(context.getResources().getDrawable(R.drawable.iv_msg_prefer));
                break;
        }

        viewHolder.tv_title.setText(greMsgEntity.getTitle());
        viewHolder.tv_content.setText(greMsgEntity.getContent());
        viewHolder.tv_time.setText(greMsgEntity.getTime());

        // A positive count shows the badge. A count of zero or less hides the badge and replaces
        // the content text set just above with the fixed "no messages" string.
        if (greMsgEntity.getMsg_num() > 0) {
            viewHolder.tv_msg_num.setText(greMsgEntity.getMsg_num() + "");
            viewHolder.li_msg_num.setVisibility(View.VISIBLE);
        } else {

            viewHolder.li_msg_num.setVisibility(View.GONE);
            viewHolder.tv_content.setText("暂无消息");
        }

        return convertView;
    }


    public static class ViewHolder {
        TextView tv_title;
        TextView tv_time;
        TextView tv_content;
        TextView tv_msg_num;
        ImageView iv_msg_type;
        LinearLayout li_msg_num;
    }


}
