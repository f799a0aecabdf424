package altalin.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belroria.navigation.imp.AdapterHandler;
import com.belroria.navigation.imp.Item;

import java.util.LinkedList;

/**
 * 列表适配器：条目来自给定的列表，每条的View交给 AdapterHandler.getAdapterView 生成
 */
public class Adapter extends BaseAdapter {
	private final AdapterHandler mHandler;
	private final LinkedList<Item> mItems;

	public Adapter(AdapterHandler handler, LinkedList<Item> items) {
		mHandler = handler;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mHandler.getAdapterView(position, convertView, parent, mItems.get(position));
	}
}
