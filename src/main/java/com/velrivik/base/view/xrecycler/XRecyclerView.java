/*
 * setAdapter wraps the caller's adapter in WrapAdapter, which adds the refresh header, the added
 * headers and the footer as extra positions and forwards rows with shifted positions. Both
 * indicators are spinners in FrameLayouts, shown or hidden by changing their height. A downward
 * drag at the top grows the refresh header by half the finger travel. A release at refreshDistance
 * or more holds it open and calls onRefresh until refreshComplete. When scrolling stops near the
 * end, the footer opens and onLoadMore runs until loadMoreComplete; refreshing, loadingMore and
 * noMore block a new load-more.
 */
package com.velrivik.base.view.xrecycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with header views, pull-down refresh and load-more at the end. The adapter given
 * to setAdapter is wrapped: position 0 is the refresh header, then the added headers, the rows,
 * and last the load-more footer. getHeaderCount counts the refresh header and the added headers.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * Wrapper types count up from Integer.MIN_VALUE: first the refresh header, then the footer,
     * then one type per added header, so header i (0-based) is TYPE_HEADER_BASE + i.
     */
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE + 2;

    private final List<View> headerViews = new ArrayList<>();
    private final FrameLayout refreshHeader;
    private final FrameLayout footer;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private boolean noMore = false;
    private boolean canVerticalScroll = true;
    /**
     * Raw Y of the previous touch event; -1 means no gesture yet, so the next event starts from
     * its own position.
     */
    private float lastY = -1;
    /**
     * 60dp: the pull needed to start a refresh, and the height both indicators hold while loading.
     */
    private final int refreshDistance;

    public XRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public XRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        refreshHeader = indicator(context);
        footer = indicator(context);
    }

    private static FrameLayout indicator(Context context) {
        FrameLayout layout = new FrameLayout(context);
        // Starts at height 0, so the indicator takes no space until it is pulled or loading.
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        ProgressBar progressBar = new ProgressBar(context);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        layout.addView(progressBar, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return layout;
    }

    private void setIndicatorHeight(View indicator, int height) {
        ViewGroup.LayoutParams params = indicator.getLayoutParams();
        // Negative heights, such as those from an upward drag, are clamped to 0.
        params.height = Math.max(0, height);
        indicator.setLayoutParams(params);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            // Header positions and types come from headerViews, so a full refresh is needed to
            // place the new header.
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public int getHeaderCount() {
        // Plus one for the refresh header at position 0, so with two added headers the rows start
        // at position 3.
        return headerViews.size() + 1;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setCanVerticalScroll(boolean canVerticalScroll) {
        this.canVerticalScroll = canVerticalScroll;
    }

    public void refreshComplete() {
        refreshing = false;
        setIndicatorHeight(refreshHeader, 0);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        setIndicatorHeight(footer, 0);
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // null clears the adapter; otherwise a new wrapper is made, so the inner adapter is
        // reached only through it.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layout;
            // Headers, indicators and the footer fill the whole row; only inner rows take a single
            // span.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return wrapAdapter != null && wrapAdapter.isRow(position) ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                // At the top, each downward step grows the header by half its length, and upward
                // steps shrink it while it is open; a 100px pull opens it by about 50px.
                if (pullRefreshEnabled && !refreshing && isOnTop() && (deltaY > 0 || refreshHeader.getHeight() > 0)) {
                    setIndicatorHeight(refreshHeader, refreshHeader.getHeight() + (int) (deltaY / 2));
                    if (refreshHeader.getHeight() > 0) {
                        // Skipping super.onTouchEvent keeps the list from scrolling while the
                        // header is being resized.
                        return false;
                    }
                }
                break;
            // UP and CANCEL end the pull. At 60dp or more with a listener, the header holds at
            // 60dp and a refresh starts, clearing noMore so load-more works again; a shorter pull
            // collapses.
            default:
                lastY = -1;
                if (pullRefreshEnabled && !refreshing && refreshHeader.getHeight() > 0) {
                    if (refreshHeader.getHeight() >= refreshDistance && loadingListener != null) {
                        refreshing = true;
                        noMore = false;
                        setIndicatorHeight(refreshHeader, refreshDistance);
                        loadingListener.onRefresh();
                    } else {
                        setIndicatorHeight(refreshHeader, 0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private boolean isOnTop() {
        // The list counts as at the top while the refresh header at position 0 is attached as a
        // child.
        return refreshHeader.getParent() != null;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more starts only when scrolling comes to rest, a listener and adapter exist, and no
        // refresh, load-more or noMore is in effect.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled || loadingMore
                || refreshing || noMore || wrapAdapter == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            // Fires when the last row or the footer is visible and at least one row exists. For
            // example, 1 added header and 10 rows give 13 items, so the test is last >= 11 and 13
            // > 3.
            if (last >= wrapAdapter.getItemCount() - 2 && wrapAdapter.getItemCount() > getHeaderCount() + 1) {
                loadingMore = true;
                setIndicatorHeight(footer, refreshDistance);
                loadingListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // With setCanVerticalScroll(false), the list reports no vertical scroll in either
        // direction, whatever its content.
        return canVerticalScroll && super.canScrollVertically(direction);
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static class SimpleHolder extends RecyclerView.ViewHolder {
        SimpleHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Position 0 is the refresh header and 1..getHeaderCount()-1 are the added headers. Next come
     * the inner rows, offset by getHeaderCount(), and the last position is the footer.
     */
    private class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Adapter adapter;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // The adapter notifies rows by their positions in this wrapper, header included (as its
            // notifyItemChangedWithHeader, onItemMove and onItemDismiss do), so they pass unchanged.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition, toPosition);
                }
            });
        }

        boolean isRow(int position) {
            // With a header count of 2 and 10 rows, positions 2 to 11 are rows.
            return position >= getHeaderCount() && position < getHeaderCount() + adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            // Never less than 2: the refresh header and the footer are always present.
            return getHeaderCount() + adapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < getHeaderCount()) {
                // The header at position 1 gets TYPE_HEADER_BASE, position 2 the next type, and so
                // on.
                return TYPE_HEADER_BASE + position - 1;
            }
            if (isRow(position)) {
                return adapter.getItemViewType(position - getHeaderCount());
            }
            return TYPE_FOOTER;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // Each indicator or header is a single view, so it is removed from any earlier
                // parent before a new holder wraps it.
                return new SimpleHolder(detach(refreshHeader));
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleHolder(detach(footer));
            }
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
                View header = detach(headerViews.get(viewType - TYPE_HEADER_BASE));
                // Headers without layout params get full width and content height.
                if (header.getLayoutParams() == null) {
                    header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return new SimpleHolder(header);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        private View detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Headers and indicators are fixed views, so only rows are bound, at their position
            // minus the header count.
            if (isRow(position)) {
                adapter.onBindViewHolder(holder, position - getHeaderCount());
            }
        }
    }
}
