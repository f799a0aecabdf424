package com.belroria.carinternet.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 带分组标题的 GridView。适配器实现 StickyGridHeadersSimpleAdapter（相邻且 getHeaderId 相同的项为一组）
 * 或 StickyGridHeadersBaseAdapter（按组给出数量）时，每组前插入占满一整行的标题，组尾不满一行的地方留空；
 * 其它适配器照常显示。
 * 点击、长按、setSelection、setItemChecked 使用的都是调用方适配器里的位置，不含标题行。
 */
public class StickyGridHeadersGridView extends GridView {

    private HeadersAdapter mHeadersAdapter;
    private int mRequestedNumColumns;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;

    public StickyGridHeadersGridView(Context context) {
        super(context);
        init();
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 标题比第一列宽，需要画到相邻的空格上
        setClipChildren(false);
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int itemPosition = toItemPosition(position);
                if (mOnItemClickListener != null && itemPosition >= 0) {
                    mOnItemClickListener.onItemClick(parent, view, itemPosition, id);
                }
            }
        });
        super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int itemPosition = toItemPosition(position);
                return mOnItemLongClickListener != null && itemPosition >= 0
                        && mOnItemLongClickListener.onItemLongClick(parent, view, itemPosition, id);
            }
        });
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mHeadersAdapter != null) {
            mHeadersAdapter.release();
            mHeadersAdapter = null;
        }
        if (adapter instanceof StickyGridHeadersSimpleAdapter || adapter instanceof StickyGridHeadersBaseAdapter) {
            mHeadersAdapter = new HeadersAdapter(adapter);
            super.setAdapter(mHeadersAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        mRequestedNumColumns = numColumns;
        if (mHeadersAdapter != null && numColumns > 0) {
            mHeadersAdapter.setNumColumns(numColumns);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // AUTO_FIT 时列数在测量后才知道
        if (mHeadersAdapter != null && getNumColumns() > 0 && getNumColumns() != mHeadersAdapter.mNumColumns) {
            mHeadersAdapter.setNumColumns(getNumColumns());
        }
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(mHeadersAdapter != null ? mHeadersAdapter.toGridPosition(position, true) : position);
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        super.setItemChecked(mHeadersAdapter != null ? mHeadersAdapter.toGridPosition(position, false) : position, value);
    }

    /**
     * 网格中的位置换算成调用方适配器中的位置；标题和空格返回 -1
     */
    private int toItemPosition(int gridPosition) {
        if (mHeadersAdapter == null) {
            return gridPosition;
        }
        return mHeadersAdapter.toItemPosition(gridPosition);
    }

    /**
     * 标题的容器：宽度占一列，里面的标题按整个网格的宽度测量和布局
     */
    private class HeaderHolder extends FrameLayout {
        HeaderHolder(Context context) {
            super(context);
        }

        private int fullWidth(int ownWidth) {
            int w = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            return w > 0 ? w : ownWidth;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int ownWidth = MeasureSpec.getSize(widthMeasureSpec);
            int height = 0;
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                int hSpec = lp != null && lp.height > 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(MeasureSpec.makeMeasureSpec(fullWidth(ownWidth), MeasureSpec.EXACTLY), hSpec);
                height = child.getMeasuredHeight();
            }
            setMeasuredDimension(ownWidth, height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    /**
     * 标题行和组尾的空格：高度与本行第一格相同
     */
    private static class FillerView extends View {
        View target;

        FillerView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int h = target != null ? target.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
        }
    }

    private static final int KIND_HEADER = 0;
    private static final int KIND_HEADER_FILLER = 1;
    private static final int KIND_ITEM = 2;
    private static final int KIND_ITEM_FILLER = 3;

    /**
     * 把调用方的适配器展开成网格：每组 = 标题行 + 该组的项 + 补齐一行的空格
     */
    private class HeadersAdapter extends BaseAdapter {
        private final ListAdapter mDelegate;
        int mNumColumns;
        /** 每一格的类型和对应值（项：调用方位置；标题：组下标） */
        private int[] mKinds = new int[0];
        private int[] mValues = new int[0];
        /** 每组第一项在调用方适配器中的位置 */
        private final List<Integer> mSectionStarts = new ArrayList<Integer>();
        /** 正在生成的这一行的第一格 */
        private View mRowFirstView;

        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuild();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                rebuild();
                notifyDataSetInvalidated();
            }
        };

        HeadersAdapter(ListAdapter delegate) {
            mDelegate = delegate;
            mNumColumns = mRequestedNumColumns > 0 ? mRequestedNumColumns : Math.max(1, getNumColumns());
            mDelegate.registerDataSetObserver(mObserver);
            rebuild();
        }

        void release() {
            mDelegate.unregisterDataSetObserver(mObserver);
        }

        void setNumColumns(int numColumns) {
            if (numColumns != mNumColumns) {
                mNumColumns = numColumns;
                rebuild();
                notifyDataSetChanged();
            }
        }

        private void rebuild() {
            List<Integer> counts = new ArrayList<Integer>();
            mSectionStarts.clear();
            int total = mDelegate.getCount();
            if (mDelegate instanceof StickyGridHeadersBaseAdapter) {
                StickyGridHeadersBaseAdapter base = (StickyGridHeadersBaseAdapter) mDelegate;
                int start = 0;
                for (int h = 0; h < base.getNumHeaders(); h++) {
                    int n = base.getCountForHeader(h);
                    mSectionStarts.add(start);
                    counts.add(n);
                    start += n;
                }
            } else {
                StickyGridHeadersSimpleAdapter simple = (StickyGridHeadersSimpleAdapter) mDelegate;
                for (int i = 0; i < total; i++) {
                    if (i == 0 || simple.getHeaderId(i) != simple.getHeaderId(i - 1)) {
                        mSectionStarts.add(i);
                        counts.add(1);
                    } else {
                        counts.set(counts.size() - 1, counts.get(counts.size() - 1) + 1);
                    }
                }
            }
            int cols = Math.max(1, mNumColumns);
            int cells = 0;
            for (int n : counts) {
                cells += cols + n + (cols - n % cols) % cols;
            }
            mKinds = new int[cells];
            mValues = new int[cells];
            int p = 0;
            for (int s = 0; s < counts.size(); s++) {
                mKinds[p] = KIND_HEADER;
                mValues[p++] = s;
                for (int c = 1; c < cols; c++) {
                    mKinds[p] = KIND_HEADER_FILLER;
                    mValues[p++] = s;
                }
                int n = counts.get(s);
                int start = mSectionStarts.get(s);
                for (int i = 0; i < n; i++) {
                    mKinds[p] = KIND_ITEM;
                    mValues[p++] = start + i;
                }
                for (int f = 0; f < (cols - n % cols) % cols; f++) {
                    mKinds[p] = KIND_ITEM_FILLER;
                    mValues[p++] = s;
                }
            }
        }

        int toItemPosition(int gridPosition) {
            if (gridPosition < 0 || gridPosition >= mKinds.length || mKinds[gridPosition] != KIND_ITEM) {
                return -1;
            }
            return mValues[gridPosition];
        }

        /**
         * 调用方位置换算成网格位置；preferHeader 为真时组内第一项换成该组的标题
         */
        int toGridPosition(int itemPosition, boolean preferHeader) {
            for (int p = 0; p < mKinds.length; p++) {
                if (mKinds[p] == KIND_ITEM && mValues[p] == itemPosition) {
                    if (preferHeader && mSectionStarts.contains(itemPosition)) {
                        return p - Math.max(1, mNumColumns);
                    }
                    return p;
                }
            }
            return itemPosition;
        }

        @Override
        public int getCount() {
            return mKinds.length;
        }

        @Override
        public Object getItem(int position) {
            return mKinds[position] == KIND_ITEM ? mDelegate.getItem(mValues[position]) : null;
        }

        @Override
        public long getItemId(int position) {
            return mKinds[position] == KIND_ITEM ? mDelegate.getItemId(mValues[position]) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return mKinds[position] == KIND_ITEM && mDelegate.isEnabled(mValues[position]);
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            switch (mKinds[position]) {
                case KIND_HEADER:
                    return mDelegate.getViewTypeCount();
                case KIND_ITEM:
                    return mDelegate.getItemViewType(mValues[position]);
                default:
                    return mDelegate.getViewTypeCount() + 1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            switch (mKinds[position]) {
                case KIND_HEADER: {
                    HeaderHolder holder = convertView instanceof HeaderHolder
                            ? (HeaderHolder) convertView : new HeaderHolder(getContext());
                    View old = holder.getChildCount() > 0 ? holder.getChildAt(0) : null;
                    int section = mValues[position];
                    View header;
                    if (mDelegate instanceof StickyGridHeadersBaseAdapter) {
                        header = ((StickyGridHeadersBaseAdapter) mDelegate).getHeaderView(section, old, holder);
                    } else {
                        header = ((StickyGridHeadersSimpleAdapter) mDelegate)
                                .getHeaderView(mSectionStarts.get(section), old, holder);
                    }
                    if (header != old) {
                        holder.removeAllViews();
                        if (header.getParent() instanceof ViewGroup) {
                            ((ViewGroup) header.getParent()).removeView(header);
                        }
                        holder.addView(header);
                    }
                    view = holder;
                    break;
                }
                case KIND_ITEM:
                    view = mDelegate.getView(mValues[position], convertView, parent);
                    break;
                default: {
                    FillerView filler = convertView instanceof FillerView
                            ? (FillerView) convertView : new FillerView(getContext());
                    filler.target = mRowFirstView;
                    view = filler;
                    break;
                }
            }
            if (position % Math.max(1, mNumColumns) == 0) {
                mRowFirstView = view;
            }
            return view;
        }
    }
}
