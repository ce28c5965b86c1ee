/*
 * Shows a horizontally scrolling two-row grid of chart labels, each a colored line with text, and
 * reports taps on a label to an IChartLabelListener. The list and adapter are created only after
 * the first layout pass, inside a runnable posted to the RecyclerView, so add and getRandomColor
 * rely on that pass having run; clear checks for a missing list. getRandomColor picks a color for
 * a new label, add appends it and notifies the grid, and close releases the view binding.
 */
package com.renvonia.ivtftble.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.renvonia.ivtftble.MyApplication;
import com.renvonia.ivtftble.R;
import com.renvonia.ivtftble.adapter.MyAdapter;
import com.renvonia.ivtftble.bean.ChartLabelBean;
import com.renvonia.ivtftble.interfaces.IChartLabelListener;
import com.renvonia.ivtftble.utils.DisplayUtils;

import java.util.ArrayList;

public class ChartLabelView extends LinearLayout  {
    private Unbinder unbinder;

    @BindView(R.id.recycleViewLabel)
    RecyclerView labelRv;

    private ArrayList<ChartLabelBean> labelBeanArrayList;

    private MyApplication myApplication;
    private Context mContext;

    /**
     * Receives the position and new visibility whenever a label button is tapped, so it must be
     * set before the first tap.
     */
    private IChartLabelListener labelListener;

    public ChartLabelView(Context context) {
        super(context);
        myApplication = (MyApplication) context.getApplicationContext();
        this.initView();
    }

    public ChartLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        myApplication = (MyApplication) context.getApplicationContext();
        this.initView();
    }

    public void setLabelListener(IChartLabelListener labelListener) {
        this.labelListener = labelListener;
    }

    private void initView() {
        View view = inflate(getContext(), R.layout.view_chartlabel, this);
        unbinder = ButterKnife.bind(this,view);
        // Posting defers the setup until after the view is measured, so the width and height read
        // inside are the laid-out size.
        labelRv.post(new Runnable() {
            @Override
            public void run() {
                int height = labelRv.getMeasuredHeight();
                int width = labelRv.getMeasuredWidth();
                Log.e(myApplication.getTAG(), String.format("width, height: %s, %s",width,height));
                viewSet(width,height);
            }
        });

    }

    private MyAdapter<ChartLabelBean> labelBeanMyAdapter;
    /**
     * The width and height are only logged by the caller; the grid setup here does not use them.
     */
    private void viewSet(final int width, int height) {

        labelBeanArrayList = new ArrayList<>();
        labelBeanMyAdapter = new MyAdapter<ChartLabelBean>(R.layout.item_chart_label,labelBeanArrayList) {
            @Override
            public void setViewData(BaseViewHolder holder, ChartLabelBean item, final int position) {
                final View view = holder.getView(R.id.line_view);
                // Rotation is reset because holders are reused for different items.
                view.setRotation(0);
                final TextView dataTv = holder.getView(R.id.data_tv);
                view.setBackgroundColor(item.getColor());
                dataTv.setText(item.getTxt());
                dataTv.setTextColor(item.getColor());
            }

            @Override
            public void setEvent(BaseViewHolder holder, ChartLabelBean item, final int position) {
                final View view = holder.getView(R.id.line_view);
                holder.getView(R.id.label_btn).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        // Toggles the line: INVISIBLE becomes VISIBLE and reports true, and
                        // VISIBLE becomes INVISIBLE and reports false. Any other state, such as
                        // GONE, is left unchanged and reports false.
                        int id = view.getVisibility();
                        boolean visible = false;
                        switch (id) {
                            case INVISIBLE:{
                                visible = true;
                                view.setVisibility(VISIBLE);
                                break;
                            }
                            case VISIBLE:{
                                view.setVisibility(INVISIBLE);
                                break;
                            }
                        }
                        // The position is the one captured when the holder was bound.
                        labelListener.displayChange(position,visible);
                    }
                });
            }
        };
        // Two rows laid out horizontally, so labels fill column by column: items 0 and 1 go in the
        // first column, and items 2 and 3 in the next.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2,LinearLayoutManager.HORIZONTAL,false);
        labelRv.setLayoutManager(gridLayoutManager);
        labelRv.setAdapter(labelBeanMyAdapter);

    }

    /**
     * Redraws until the returned value (the candidate plus 100) differs from each label in turn. A
     * later label can still force a value that matches an earlier one.
     */
    public int getRandomColor() {
        int color = DisplayUtils.randomColor();
        for (ChartLabelBean labelBean: labelBeanArrayList) {
            while (labelBean.getColor() == color+100) {
                color = DisplayUtils.randomColor();
            }
        }
        return color+100;
    }

    public void add(ChartLabelBean labelBean) {
        labelBeanArrayList.add(labelBean);
        // Notifies the insert at the new last index, for example index 2 when the list size
        // becomes 3.
        labelBeanMyAdapter.notifyItemInserted(labelBeanArrayList.size()-1);
    }

    public void clear() {
        // The list is null until the posted layout runnable has run.
        if (labelBeanArrayList == null) return;
        if (labelBeanArrayList.size() <= 0) return;
        labelBeanArrayList.clear();
        labelBeanMyAdapter.notifyDataSetChanged();
    }

    public void close() {
        // After this call the labelRv field is null.
        unbinder.unbind();
    }
}
