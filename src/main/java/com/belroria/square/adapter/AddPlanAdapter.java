/*
 * Backs a list of editable plan rows, each an EditText paired with an image button, with the row
 * texts kept in a String array that grows as rows are added. getView binds each row from the array
 * and hooks two listeners. Losing focus writes the typed text back into that row's array slot.
 * Tapping the button on the last row saves its text, raises the row count by one and rebuilds the
 * array one slot longer before asking the list to redraw. getPlan joins the non-empty entries for
 * the caller to read out.
 */
package com.belroria.square.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.belroria.carinternet.R;
import com.belroria.carinternet.mrocker.util.StringUtil;
import com.belroria.carinternet.utils.MyLog;
import com.belroria.carinternet.utils.StringUtils;

public class AddPlanAdapter extends BaseAdapter
{

    class ViewHolder
    {
        ImageView iv_arraw;
        EditText tv_plan;
    }

    private static final String TAG = AddPlanAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Row count reported to the list; it can exceed plan.length, and it grows by one on each add
     * tap.
     */
    private int num;

    /**
     * Row texts indexed by position; entries may be null or empty, and the array is replaced
     * rather than resized when rows are added.
     */
    private String[] plan; // 计划

    public AddPlanAdapter(int num, String[] plan, Context mContext)
    {
        this.num = num;
        this.mContext = mContext;
        this.plan = plan;

    }

    @Override
    public int getCount()
    {
        return num;
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public String getPlan()
    {

        // Each non-empty entry is followed by a comma, so {"a", null, "b"} gives "a,b,", and a
        // null or empty array gives "".
        String plans = "";
        if (plan != null && plan.length > 0)
        {

            for (int i = 0; i < plan.length; i++)
            {
                if (!StringUtil.isEmpty(plan[i]))
                {
                    plans += plan[i] + ",";
                }
            }
        }

        MyLog.d(TAG, "plans: " + plans);
        return plans;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.square_add_view, null);
            viewHolder.iv_arraw = (ImageView) convertView.findViewById(R.id.add_plan);
            viewHolder.tv_plan = (EditText) convertView.findViewById(R.id.et_zjy_plan);

            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows may carry text and an enabled button from another position, so both are
        // reset before binding.
        viewHolder.iv_arraw.setEnabled(false);
        viewHolder.tv_plan.setText("");
        viewHolder.tv_plan.setHint(mContext.getString(R.string.square_add_zjy_plan_hint));

        // position can lie beyond the array when num was passed larger than plan.length; such rows
        // stay blank and show only the hint.
        if (plan != null && plan.length > 0 && position < plan.length)
        {
            if (!StringUtils.isEmpty(plan[position]))
            {
                viewHolder.tv_plan.setText(plan[position]);
            }
        }

        // Only the last row gets the add icon with its button enabled; the other rows show the
        // arrow icon and stay disabled from the reset above.
        if (position == num - 1)
        {
            viewHolder.iv_arraw.setImageResource(R.drawable.square_publish_high_add);
            viewHolder.iv_arraw.setEnabled(true);

        } else
        {
            viewHolder.iv_arraw.setImageResource(R.drawable.square_publish_arraw);
        }

        // A final copy lets the listeners reach this row's EditText; position is captured per
        // bind, so each listener writes its own slot.
        final ViewHolder holder = viewHolder;
        viewHolder.tv_plan.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {

                if (!hasFocus)
                {

                    // Growing first keeps the write in range when the row index is past the array
                    // end.
                    ensurePlanLength(position + 1);
                    plan[position] = holder.tv_plan.getText().toString();
                }

            }
        });

        viewHolder.iv_arraw.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ensurePlanLength(position + 1);
                plan[position] = holder.tv_plan.getText().toString();
                // Example: with num 3, a three-slot array and a tap on row 2, the text goes to
                // plan[2], num becomes 4, and the new four-slot array copies slots 0 to 2 and
                // leaves slot 3 null, which shows as an empty row.
                num += 1;
                String[] plans = new String[num];
                for (int i = 0; i < plan.length; i++)
                {

                    plans[i] = plan[i];

                }

                plan = plans;
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Grows plan to exactly length slots, copying the existing entries and leaving the new ones
     * null; an array already long enough is left as it is.
     */
    private void ensurePlanLength(int length)
    {
        if (plan.length < length)
        {
            String[] grown = new String[length];
            System.arraycopy(plan, 0, grown, 0, plan.length);
            plan = grown;
        }
    }
}
