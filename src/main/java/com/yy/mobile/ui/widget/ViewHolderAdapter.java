/*
 * A BaseAdapter whose subclasses create a holder for a new row and bind data into it, while
 * getView reuses the holder stored as a recycled view's tag.
 */
package com.yy.mobile.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yy.mobile.util.log.MLog;

/**
 * BaseAdapter that creates view holders and reuses them through the view's tag.
 *
 * @param <T> view holder type
 */
@Deprecated
public abstract class ViewHolderAdapter<T extends ViewHolderAdapter.ViewHolder> extends BaseAdapter {

    @Override
    public abstract int getCount();

    @Override
    public abstract Object getItem(int position);

    @Override
    public abstract long getItemId(int position);

    public abstract T onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(T holder, int position);

    @Override
    final public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            T holder = null;
            if (view == null) {
                // The position is passed where onCreateViewHolder expects a view type.
                holder = onCreateViewHolder(viewGroup, i);
                view = holder.itemView;
                // The ViewHolder constructor already tags the view, so this repeats the same tag.
                view.setTag(holder);
            }

            holder = (T) view.getTag();
            onBindViewHolder(holder, i);
        } catch (Throwable e) {
            MLog.error("ViewHolderAdapter", e);
        }

        return view;
    }

    /**
     * A non-static inner class, so it is created through an adapter instance. Its constructor tags
     * itemView with the holder.
     */
    public class ViewHolder {
        public View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            itemView.setTag(this);
        }
    }
}
