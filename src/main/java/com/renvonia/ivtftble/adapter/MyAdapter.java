/*
 * Base list adapter built on BaseQuickAdapter with load-more support. Each convert call first runs
 * setViewData to fill the views and then setEvent to attach handlers. Both receive the holder's
 * current layout position as pos.
 */
package com.renvonia.ivtftble.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public abstract class MyAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> implements LoadMoreModule {
    public MyAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, T item) {
        setViewData(holder, item, holder.getLayoutPosition());
        setEvent(holder, item, holder.getLayoutPosition());
    }

    public abstract void setViewData(BaseViewHolder holder, T item, int pos);

    public abstract void setEvent(BaseViewHolder holder, T item, int pos);
}
