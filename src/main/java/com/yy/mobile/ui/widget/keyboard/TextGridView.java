/*
 * A grid of text cells where exactly one cell is marked selected. setTextList wraps the strings
 * into GridItems with the first one selected. On its first call it also creates the adapter and
 * the item click handler. A tap marks only the tapped item, refreshes the grid and reports the
 * item's text and position to the listener. The height and background setters pass through to the
 * adapter, so they do nothing before the first setTextList.
 */
package com.yy.mobile.ui.widget.keyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.yy.mobile.framework.R;
import com.yy.mobile.ui.utils.DimensUtils;

import java.util.ArrayList;
import java.util.List;

public class TextGridView extends GridView {

    public StringGridAdapter mAdapter;

    public TextGridView(Context context) {
        super(context);
    }

    public TextGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Takes effect only once the adapter exists. It applies only to cells inflated afterwards,
     * because getView sets the height once per new cell view.
     */
    public void setTextItemHeight(int height) {
        if (mAdapter != null) {
            mAdapter.setItemHeight(height);
        }
    }

    /**
     * Used on the next getView; no refresh is requested, so visible cells change only when
     * redrawn.
     */
    public void setTextItemNormalRes(int res) {
        if (mAdapter != null) {
            mAdapter.setItemNormalRes(res);
        }
    }

    public void setTextItemSelectRes(int res) {
        if (mAdapter != null) {
            mAdapter.setItemSelectRes(res);
        }
    }

    public void setTextList(List<String> list) {
        // The adapter and click handler are created once; later calls only replace the data.
        if (mAdapter == null) {
            mAdapter = new StringGridAdapter(getContext());
            setAdapter(mAdapter);

            setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    List<StringGridAdapter.GridItem> list = mAdapter.getDataList();
                    int count = list.size();
                    // Example: with three items, tapping position 1 unselects items 0 and 2 and
                    // selects item 1, then redraws.
                    if (count > position) {
                        for (int i = 0; i < count; i++) {
                            list.get(i).setSelected(i == position);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    if (mItemClickListener != null) {
                        mItemClickListener.onClick(list.get(position).strText, position);
                    }
                }
            });
        }
        // Each call resets the selection to the first item.
        mAdapter.setDataList(getWrapItemList(list));
    }

    private List<StringGridAdapter.GridItem> getWrapItemList(List<String> list) {
        List<StringGridAdapter.GridItem> retList = new ArrayList<StringGridAdapter.GridItem>();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            String str = list.get(i);
            // the first item starts out selected
            if (i == 0) {
                retList.add(new StringGridAdapter.GridItem(str, true));
            } else {
                retList.add(new StringGridAdapter.GridItem(str, false));
            }
        }
        return retList;
    }


    /**
     * Holds the wrapped items plus cell height and background resources, and binds them into
     * recycled text cells.
     */
    public static class StringGridAdapter extends BaseAdapter {

        public static class GridItem {
            public String strText = "";
            private boolean selected = false;

            public GridItem(String strText, boolean selected) {
                super();
                this.strText = strText;
                this.selected = selected;

            }

            public String getText() {
                return strText;
            }

            public void setText(String text) {
                this.strText = text;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

        }

        /**
         * Replaced wholesale by setDataList. getDataList returns this same list, so selection
         * changes made by the click handler are seen here.
         */
        private List<GridItem> mDataList = new ArrayList<>();
        private Context mContext;

        public StringGridAdapter(Context context) {
            super();
            mContext = context;
        }

        public void setDataList(List<GridItem> list) {
            mDataList = list;
            notifyDataSetChanged();
        }

        /**
         * In dp; it is converted to pixels in getView.
         */
        private int mItemHeight = 50;
        private int mNormalResId = R.drawable.btn_input_select_normal;
        private int mSelectResId = R.drawable.btn_input_select_selected;

        public void setItemHeight(int height) {
            mItemHeight = height;
        }

        public void setItemNormalRes(int res) {
            mNormalResId = res;
        }

        public void setItemSelectRes(int res) {
            mSelectResId = res;
        }

        public List<GridItem> getDataList() {
            return mDataList;
        }

        @Override
        public int getCount() {
            if (mDataList == null) {
                return 0;
            }
            return mDataList.size();
        }

        @Override
        public GridItem getItem(int position) {
            // Returns null for an empty list; getView is not asked for positions then, since
            // getCount is 0.
            if (mDataList == null || mDataList.isEmpty()) {
                return null;
            } else {
                return mDataList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            GridItemViewHolder viewHolder;
            // A new cell gets a holder cached in its tag; recycled cells reuse it and skip the
            // inflate and lookup.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_grid_select, null);
                viewHolder = new GridItemViewHolder();
                viewHolder.itemTextView = (TextView) convertView.findViewById(R.id.txt_grid);
                viewHolder.itemTextView.setHeight((int) DimensUtils.dip2pixel(convertView.getContext(), mItemHeight));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridItemViewHolder) convertView.getTag();
            }

            GridItem gridItem = getItem(position);
            // Both branches set text because a recycled cell still shows its previous item's text.
            if (!TextUtils.isEmpty(gridItem.strText)) {
                viewHolder.itemTextView.setText(gridItem.strText);
            } else {
                viewHolder.itemTextView.setText("");
            }

            // The background is chosen on every bind from the item's state, so recycled cells
            // never keep a stale selection look.
            if (gridItem.isSelected()) {
                viewHolder.itemTextView.setBackgroundResource(mSelectResId);
            } else {
                viewHolder.itemTextView.setBackgroundResource(mNormalResId);
            }
            return convertView;
        }

        public static class GridItemViewHolder {
            TextView itemTextView;
        }
    }

    /**
     * Called after the selection update with the tapped item's text and position; null means taps
     * only change the selection.
     */
    public TextItemClickListener mItemClickListener;

    public void setTextItemClickListener(TextItemClickListener l) {
        mItemClickListener = l;
    }

    public interface TextItemClickListener {
        public void onClick(String text, int index);
    }


}
