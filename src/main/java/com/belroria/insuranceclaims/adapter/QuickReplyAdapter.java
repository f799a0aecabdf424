/*
 * Fills a list with quick reply entries, using item_quick_reply for each row. A holder stored in
 * the row's tag caches the single TextView, and every bind writes the entity's content into it.
 * The data list and getItem come from ArrayAdapter.
 */
package com.belroria.insuranceclaims.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belroria.carinternet.R;
import com.belroria.insuranceclaims.entity.QuickReplyEntity;

import java.util.List;

public class QuickReplyAdapter extends ArrayAdapter<QuickReplyEntity>{

    public QuickReplyAdapter(@NonNull Context context, @NonNull List<QuickReplyEntity> objects) {
        // The layout id passed to super only satisfies the ArrayAdapter constructor, since getView
        // below inflates its own rows.
        super(context, R.layout.item_quick_reply, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        QuickReplyItemHolder holder;
        if (convertView == null){
            // Inflating against parent with attachToRoot false gives the row its layout params
            // from the list without adding it, which the list does itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_quick_reply, parent, false);
            holder = new QuickReplyItemHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (QuickReplyItemHolder)convertView.getTag();
        }
        // getItem reads from the list ArrayAdapter holds.
        holder.setBean(getItem(position));
        return convertView;
    }

    public class QuickReplyItemHolder {
        TextView vQuickReply;
        public QuickReplyItemHolder(View itemView){
            vQuickReply = (TextView)itemView.findViewById(R.id.widgetChatMore_item_quickReplyText);
        }

        public void setBean(QuickReplyEntity entity){
            vQuickReply.setText(entity.content);
        }
    }
}
