/*
 * Holds a RecyclerView row's ImageView and tags the row view with this holder so getTag() can
 * recover it.
 */
package com.belroria.insuranceclaims.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.belroria.carinternet.R;

class ViewHolder extends RecyclerView.ViewHolder {

    ImageView iv;

    public ViewHolder(View convertView) {
        super(convertView);
        itemView.setTag(this);
        iv = (ImageView) convertView.findViewById(R.id.iv);

    }

}
