/*
 * Shows green-travel messages in a list where each row layout holds three blocks (system, dynamics
 * and offer) and only the block for the message's type is visible. getView reuses rows through a
 * ViewHolder in the view's tag. It first changes the type of short system messages to dynamics,
 * and then fills only the visible block's text fields.
 */
package com.belroria.insurance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.insurance.entity.GreMsgEntity;

import java.util.List;

public class GreenSystemMsgAdapter extends BaseAdapter {

    private final String TAG = GreenSystemMsgAdapter.class.getSimpleName();

    private Context context;
    private List<GreMsgEntity> greMsgEntities;
    /**
     * Set by setSelected, but getView does not read it, so it has no effect on what is drawn.
     */
    private int selected=0;

    public GreenSystemMsgAdapter(Context context, List<GreMsgEntity> greMsgEntities) {

        this.context = context;
        this.greMsgEntities = greMsgEntities;
    }

    @Override
    public int getCount() {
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
    public void setSelected(int selected){
        this.selected=selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_green_system_msg_list, parent, false);

            viewHolder.tv_content_system = (TextView) convertView.findViewById(R.id.tv_content_system);
            viewHolder.tv_time_system = (TextView) convertView.findViewById(R.id.tv_time_system);
            viewHolder.tv_content_dynamics = (TextView) convertView.findViewById(R.id.tv_content_dynamics);
            viewHolder.tv_time_dynamics = (TextView) convertView.findViewById(R.id.tv_time_dynamics);
            viewHolder.tv_title_prefer= (TextView) convertView.findViewById(R.id.tv_title_prefer);
            viewHolder.tv_content_prefer = (TextView) convertView.findViewById(R.id.tv_content_prefer);
            viewHolder.tv_time_prefer = (TextView) convertView.findViewById(R.id.tv_time_prefer);
            viewHolder.li_system = (LinearLayout) convertView.findViewById(R.id.li_system);
            viewHolder.li_dynamics= (LinearLayout) convertView.findViewById(R.id.li_dynamics);
            viewHolder.li_prefer = (LinearLayout) convertView.findViewById(R.id.li_prefer);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final GreMsgEntity greMsgEntity = greMsgEntities.get(position);
        // A type-0 message whose content is under 11 characters is changed to type 1 on the entity
        // itself. For example, content "new trip" (8 characters) becomes a dynamics message and
        // stays that way for later calls. getContent must not be null here.
        if(greMsgEntity.getMsg_type()==0&&greMsgEntity.getContent().length()<11){
            greMsgEntity.setMsg_type(1);
        }
        // Each case hides the other two blocks before showing its own, so a recycled row never
        // shows two blocks. A type outside 0–2 leaves the row's previous visibility and text.
        switch (greMsgEntity.getMsg_type()) {
            case 0:
                viewHolder.li_prefer.setVisibility(View.GONE);
                viewHolder.li_dynamics.setVisibility(View.GONE);
                viewHolder.li_system.setVisibility(View.VISIBLE);
                viewHolder.tv_content_system.setText(greMsgEntity.getContent());
                viewHolder.tv_time_system.setText(greMsgEntity.getTime());
                break;
            case 1:
                viewHolder.li_prefer.setVisibility(View.GONE);
                viewHolder.li_system.setVisibility(View.GONE);
                viewHolder.li_dynamics.setVisibility(View.VISIBLE);
                viewHolder.tv_content_dynamics.setText(greMsgEntity.getContent());
                viewHolder.tv_time_dynamics.setText(greMsgEntity.getTime());
                break;
            case 2:
                viewHolder.li_system.setVisibility(View.GONE);
                viewHolder.li_dynamics.setVisibility(View.GONE);
                viewHolder.li_prefer.setVisibility(View.VISIBLE);
                // Only offer messages show a title. The system and dynamics blocks show just
                // content and time.
                viewHolder.tv_title_prefer.setText(greMsgEntity.getTitle());
                viewHolder.tv_content_prefer.setText(greMsgEntity.getContent());
                viewHolder.tv_time_prefer.setText(greMsgEntity.getTime());
                break;
        }



        return convertView;
    }


    public static class ViewHolder {

        TextView tv_content_system;
        TextView tv_time_system;
        TextView tv_content_dynamics;
        TextView tv_time_dynamics;
        TextView tv_title_prefer;
        TextView tv_content_prefer;
        TextView tv_time_prefer;
        LinearLayout li_system;
        LinearLayout li_dynamics;
        LinearLayout li_prefer;
    }


}
