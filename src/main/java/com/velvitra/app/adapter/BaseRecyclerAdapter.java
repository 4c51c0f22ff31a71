/*
 * Generic RecyclerView adapter: subclasses supply the row layout and a BaseViewHolder, and this
 * class handles inflation, binding data.get(position) and recycling. setData swaps the whole list
 * and redraws every row.
 */
package com.velvitra.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected List<T> data;

    public BaseRecyclerAdapter(Context context) { this.context = context; }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<T> getData() { return data; }

    public abstract int getItemLayoutId(int viewType);

    public abstract BaseViewHolder createHolder(View view, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        return createHolder(LayoutInflater.from(context).inflate(getItemLayoutId(viewType), parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseViewHolder<T>) holder).bind(data.get(position));
    }

    @Override
    public int getItemCount() { return data == null ? 0 : data.size(); }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) { ((BaseViewHolder) holder).stopLoading(); }

    public abstract static class BaseViewHolder<T> extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) { super(itemView); }

        public abstract void bind(T model);

        public void stopLoading() { }
    }
}
