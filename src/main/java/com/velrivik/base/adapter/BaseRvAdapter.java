/*
 * Generic RecyclerView adapter base that keeps a list of items, inflates each row from a layout id
 * the subclass picks per view type, and hands every bound row to convert. Item click, long-click
 * and child-view click listeners are attached at bind time, can be limited to chosen item types,
 * and report positions with headerCount subtracted. It also serves drag and swipe callbacks by
 * reordering or removing list entries offset by headerCount while notifying with raw adapter
 * positions. Subclasses must implement getLayoutViewId and convert; viewCreated and getItemType
 * are optional hooks.
 */
package com.velrivik.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velrivik.base.BaseRvHolder;
import com.velrivik.base.view.itemtouch.IItemTouchHelperAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseRvAdapter<T> extends RecyclerView.Adapter<BaseRvHolder> implements IItemTouchHelperAdapter {

    protected Context context;
    /**
     * Backing list; updateList may swap in another reference, and getItemCount treats null as an
     * empty list.
     */
    public List<T> data;
    /**
     * Count of leading adapter rows not present in data; subtracted from adapter positions in
     * click callbacks, onItemDismiss and onItemMove.
     */
    private int headerCount = 0;

    private OnRvItemClickListener onRvItemClickListener;
    /**
     * Item types whose rows get item click and long-click listeners; null or empty means every row
     * gets them.
     */
    private int[] itemTypesForItem;
    /**
     * Item types whose rows get child-view click listeners, set by setItemTypesInItem; null or
     * empty means every row.
     */
    private int[] itemTypesForViewInItem;

    //item中的控件
    private int[] viewIdsInItem;
    private OnRvItemLongClickListener onRvItemLongClickListener;
    private OnRvViewInItemClickListener onRvViewInItemClickListener;

    /**
     * Starts with an empty ArrayList so remove and binding work before any updateList call.
     */
    public BaseRvAdapter(Context context) {
        this.data = new ArrayList<>();
        this.context = context;
    }

    /**
     * Keeps the caller's list reference itself, so the caller's later edits show up after a
     * notify.
     */
    public BaseRvAdapter(Context context, List<T> list) {
        this.data = list;
        this.context = context;
    }

    /**
     * Removes the first element equal to t and redraws the whole list; if nothing matches, the
     * list is unchanged but the refresh still runs.
     */
    public void remove(T t) {
        data.remove(t);
        notifyDataSetChanged();
    }

    /**
     * Positions are computed when an event fires, so a new count affects later events; with
     * headerCount 1, a click on adapter position 3 reports 2.
     */
    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    @NonNull
    @Override
    public BaseRvHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates against the parent without attaching, so the row gets the parent's layout
        // params while RecyclerView does the attaching itself.
        View itemview = LayoutInflater.from(this.context).inflate(
                getLayoutViewId(viewType), viewGroup, false);
        BaseRvHolder holder = new BaseRvHolder(itemview);
        // Runs once per created holder, before that holder is ever bound.
        viewCreated(holder, viewType);
        return holder;
    }

    /**
     * Replaces the list reference and refreshes every row.
     */
    public void updateList(List<T> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    /**
     * 没有处理headerview 注意
     *
     * @param position
     * @return
     */
    public T getItem(int position) {
        return data.get(position);
    }


    /**
     * Turns a data index into an adapter position: index 0 with 2 headers calls
     * notifyItemChanged(2).
     */
    public void notifyItemChangedWithHeader(int position) {
        notifyItemChanged(position + headerCount);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRvHolder holder, int i) {
        //设置item点击事件
        if (isNeedSetClickListener(i)) {
            // New listener objects are created on each bind; they read the adapter position at
            // click time, so a recycled holder reports its current row.
            holder.itemView.setOnClickListener(new MyItemClickListenerAdapter(holder));
            holder.itemView.setOnLongClickListener(new MyItemLongClickListenerAdapter(holder));
        }
        //设置item里的view点击事件
        if (viewIdsInItem != null && viewIdsInItem.length > 0) {
            if (isNeedSetViewInItemClickListener(i)) {
                for (int j = 0; j < viewIdsInItem.length; j++) {
                    final View view = holder.getView(viewIdsInItem[j]);
                    // Ids with no matching view in this row are skipped.
                    if (view != null) {
                        view.setOnClickListener(new MyViewInItemClickListenerAdapter(holder, viewIdsInItem[j]));
                    }
                }
            }
        }
        T bean;
        // A position at or past the end of data passes a null bean to convert, so convert must
        // handle null.
        if (i < data.size())
            bean = data.get(i);
        else
            bean = null;
        convert(holder, bean, i);
    }

    /**
     * Returns true when no type filter is set, otherwise whether getItemType(i) is in the filter;
     * with filter {2} and the default getItemType, only position 2 is clickable.
     */
    private boolean isNeedSetClickListener(int i) {
        if (itemTypesForItem == null || itemTypesForItem.length == 0)
            return true;
        boolean is = false;
        int itemType = getItemType(i);
        for (int j = 0; j < itemTypesForItem.length; j++) {
            if (itemType == itemTypesForItem[j]) {
                is = true;
                break;
            }
        }
        return is;
    }

    /**
     * Same check as isNeedSetClickListener, against the child-view type filter.
     */
    private boolean isNeedSetViewInItemClickListener(int i) {
        if (itemTypesForViewInItem == null || itemTypesForViewInItem.length == 0)
            return true;
        boolean is = false;
        int itemType = getItemType(i);
        for (int j = 0; j < itemTypesForViewInItem.length; j++) {
            if (itemType == itemTypesForViewInItem[j]) {
                is = true;
                break;
            }
        }
        return is;
    }


    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    /**
     * Hook for one-time setup of a new holder; empty by default.
     */
    public void viewCreated(BaseRvHolder holder, int viewType) {
    }

    /**
     * Layout resource to inflate for viewType, called from onCreateViewHolder.
     */
    public abstract int getLayoutViewId(int viewType);

    /**
     * Binds one row; t is null when position is not below data.size().
     */
    public abstract void convert(BaseRvHolder holder, T t, int position);

    /**
     * Swipe removal: position is an adapter position, so with headerCount 1, position 4 removes
     * data[3] and notifies removal at 4.
     */
    @Override
    public void onItemDismiss(int position) {
        data.remove(position - headerCount);
        notifyItemRemoved(position);
    }

    /**
     * Defaults to the position itself, so each row counts as its own type in the listener filters
     * unless overridden.
     */
    public int getItemType(int position) {
        return position;
    }

    /**
     * Carries the moved element one step at a time with adjacent swaps, so items in between shift
     * by one; moving 1 to 3 with no header swaps (1,2) then (2,3), leaving the old items 2 and 3
     * at 1 and 2. Always returns true.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition - headerCount; i < toPosition - headerCount; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition - headerCount; i > toPosition - headerCount; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }


    /**
     * Holds the holder, not a position, so the position is read fresh on each click.
     */
    private class MyItemClickListenerAdapter implements View.OnClickListener {
        private BaseRvHolder h;

        MyItemClickListenerAdapter(BaseRvHolder holder) {
            this.h = holder;
        }

        @Override
        public void onClick(View v) {
            if (onRvItemClickListener != null) {
                onRvItemClickListener.onItemClick(v, h.getAdapterPosition() - headerCount);
            }
        }
    }

    private class MyItemLongClickListenerAdapter implements View.OnLongClickListener {
        private BaseRvHolder h;

        MyItemLongClickListenerAdapter(BaseRvHolder holder) {
            this.h = holder;
        }

        @Override
        public boolean onLongClick(View v) {
            if (onRvItemLongClickListener != null) {
                onRvItemLongClickListener.onItemLongClick(v, h.getAdapterPosition() - headerCount);
            }
            // Returning true consumes the long press even when no listener is set, so no click
            // follows it.
            return true;
        }
    }

    /**
     * viewId is kept here, but the callback passes only the clicked view and position, so a
     * receiver tells child views apart by v.getId().
     */
    private class MyViewInItemClickListenerAdapter implements View.OnClickListener {
        private BaseRvHolder h;
        private int viewId;

        MyViewInItemClickListenerAdapter(BaseRvHolder holder, int viewId) {
            this.h = holder;
            this.viewId = viewId;
        }

        @Override
        public void onClick(View v) {
            if (onRvViewInItemClickListener != null) {
                onRvViewInItemClickListener.onViewInItemClick(v, h.getAdapterPosition() - headerCount);
            }
        }
    }

    public interface OnRvItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnRvViewInItemClickListener {
        void onViewInItemClick(View view, int position);
    }

    public interface OnRvItemLongClickListener {
        void onItemLongClick(View view, int position);
    }


    /**
     * Leaves any type filter set by the varargs overload in place.
     */
    public void setOnRvItemClickListener(OnRvItemClickListener onRvItemClickListener) {
        this.onRvItemClickListener = onRvItemClickListener;
    }


    /**
     * Calling with no types stores an empty array, which means every row gets listeners.
     */
    public void setOnRvItemClickListener(OnRvItemClickListener onRvItemClickListener, int... itemTypes) {
        this.onRvItemClickListener = onRvItemClickListener;
        this.itemTypesForItem = itemTypes;
    }

    /**
     * onRvItemLongClickListener
     * 长按监听事件，
     *
     * @param onRvItemLongClickListener
     */
    public void setOnRvItemLongClickListener(OnRvItemLongClickListener onRvItemLongClickListener) {
        this.onRvItemLongClickListener = onRvItemLongClickListener;
    }


    /**
     * 添加显示条目中包含的view的点击事件.
     *
     * @param onRvViewInItemClickListener
     * @param ids
     */
    public void setOnRvViewInItemClickListener(BaseRvAdapter.OnRvViewInItemClickListener onRvViewInItemClickListener, int... ids) {
        // Replaces any earlier ids; listeners are attached on the next bind, so rows already bound
        // need a notify to pick them up.
        this.viewIdsInItem = ids;
        this.onRvViewInItemClickListener = onRvViewInItemClickListener;
    }

    /**
     * Limits child-view listeners to these item types; empty or no arguments means all rows.
     */
    public void setItemTypesInItem(int... types) {
        this.itemTypesForViewInItem = types;
    }

}
