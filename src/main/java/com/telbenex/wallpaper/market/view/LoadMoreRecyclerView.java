/*
 * Adds load-more paging to a RecyclerView: a scroll listener, registered while the view is
 * attached, calls the OnLoadMoreListener when the list reaches its bottom, but only if loading is
 * enabled and the footer view is present and GONE. The listener makes the footer visible before
 * calling back, so further scrolling cannot fire again until hideLoadMoreView hides it. Header and
 * footer views are handed to a LoadMoreAdapter, which places them around the content items; the
 * header is reapplied in setAdapter, but the footer is passed only by setLoadMoreView, so that
 * call must follow setAdapter. Flings are swallowed while the enclosing app bar behavior reports
 * an offset other than minus its header's bottom.
 */
package com.telbenex.wallpaper.market.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.telbenex.wallpaper.market.view.behavior.ModifiedAppBarLayoutBehavior;

public class LoadMoreRecyclerView extends RecyclerView {
    /**
     * Must be set true by the caller before any load-more callback fires; false by default.
     */
    private boolean canLoadMore;
    private OnLoadMoreListener loadMoreListener;
    private View loadMoreView;
    private View headerView;
    private RecyclerView.OnScrollListener scrollListener;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        initScrollListener();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    private void initScrollListener() {
        // The footer's visibility serves as a busy flag: GONE means idle, VISIBLE means a load is
        // under way.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isScrolledToBottom(recyclerView) && loadMoreListener != null && canLoadMore
                        && loadMoreView != null && loadMoreView.getVisibility() == GONE) {
                    loadMoreView.setVisibility(VISIBLE);
                    loadMoreListener.onLoadMore();
                }
            }

        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on each attach and removed on each detach, so reattaching does not register it
        // twice.
        addOnScrollListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollListener != null) {
            removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        // Assumes the grandparent CoordinatorLayout has an AppBarLayout as child 0 whose behavior
        // is ModifiedAppBarLayoutBehavior; a different structure there makes the casts throw
        // ClassCastException.
        if (getParent().getParent() instanceof CoordinatorLayout) {
            // Don't start a fling while the app bar is not fully collapsed.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) getParent().getParent();

            AppBarLayout appBarLayout = (AppBarLayout) coordinatorLayout.getChildAt(0);
            ModifiedAppBarLayoutBehavior behavior =
                    (ModifiedAppBarLayoutBehavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
            View header = appBarLayout.getChildAt(0);
            // Returning true reports the pre-fling as consumed, so the fling is not passed on; it
            // goes ahead only when the behavior's offset equals minus the bottom of the app bar's
            // first child, e.g. -240 for a header ending at 240.
            if (behavior.getScrollingSiblingOffset() != -header.getBottom()) {
                return true;
            }
        }

        return super.dispatchNestedPreFling(velocityX, velocityY);
    }

    protected boolean isScrolledToBottom(RecyclerView recyclerView) {
        // The bottom is reached when visible extent plus scroll offset covers the whole range:
        // with range 2000 and extent 800, an offset of 1200 or more counts. Content shorter than
        // the view gives extent equal to range at offset 0, so it counts as the bottom at once.
        if (recyclerView != null
                && recyclerView.computeVerticalScrollExtent()
                + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange()) {
            return true;
        } else {
            return false;
        }
    }

    public void setHeaderView(View view) {
        this.headerView = view;
        if (getAdapter() != null && getAdapter() instanceof LoadMoreAdapter) {
            ((LoadMoreAdapter) getAdapter()).setHeaderView(view);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // Reapplies a header set before the adapter existed; the footer has no such step.
        if (headerView != null && adapter != null && adapter instanceof LoadMoreAdapter) {
            ((LoadMoreAdapter) adapter).setHeaderView(headerView);
        }
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public View getLoadMoreView() {
        return loadMoreView;
    }

    public void setLoadMoreView(View loadMoreView) {
        this.loadMoreView = loadMoreView;
        if (getAdapter() != null && getAdapter() instanceof LoadMoreAdapter) {
            ((LoadMoreAdapter) getAdapter()).setFooterView(loadMoreView);
        }
    }

    /**
     * Hiding the footer re-arms the scroll trigger for the next page; this only has an effect when
     * the current adapter is a LoadMoreAdapter holding the footer.
     */
    public void hideLoadMoreView() {
        if (getAdapter() != null && getAdapter() instanceof LoadMoreAdapter) {
            ((LoadMoreAdapter) getAdapter()).hideFooterView();
        }
    }

    /**
     * Wraps content items with a header at position 0 and a footer at the last position. Content
     * positions are shifted by one when a header is set.
     */
    public static abstract class LoadMoreAdapter extends RecyclerView.Adapter {
        private View headerView;
        private View footerView;

        public void setHeaderView(View headerView) {
            this.headerView = headerView;
        }

        public void setFooterView(View footerView) {
            this.footerView = footerView;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header and footer need no binding. Content is bound at position - 1 to skip a set
            // header.
            if (getItemViewType(position) != 0
                    && getItemViewType(position) != 2) {
                // Example with a header, a footer and 10 content items: positions 1 to 10 bind
                // content items 0 to 9.
                bindContentViewHolder(holder, headerView != null ? position - 1 : position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (headerView != null && viewType == 0) {
                return new ExtraViewHolder(headerView);
            } else if (footerView != null && viewType == 2) {
                return new ExtraViewHolder(footerView);
            } else {
                return createContentViewHolder(parent, viewType);
            }
        }

        // 0 is the header, 2 the footer and 1 a content item
        @Override
        public int getItemViewType(int position) {
            // Type 0 needs a set header and type 2 a set footer. Content items always get type 1.
            return headerView != null && position == 0 ?
                    0 : footerView != null && position == getItemCount() - 1 ?
                    2 : 1;
        }

        @Override
        public int getItemCount() {
            // Header and footer each add one slot only when set; e.g. both set with 10 content
            // items gives 12, with the footer at position 11.
            int count = 0;
            if (headerView != null) {
                count++;
            }

            if (footerView != null) {
                count++;
            }

            return count + getContentItemCount();
        }

        public void hideFooterView() {
            if (footerView != null) {
                footerView.setVisibility(GONE);
            }
        }

        public abstract RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType);
        public abstract void bindContentViewHolder(RecyclerView.ViewHolder holder, int position);
        public abstract int getContentItemCount();

        /**
         * Wraps a header or footer view, giving it full-width, wrap-content RecyclerView params
         * when it has none.
         */
        class ExtraViewHolder extends RecyclerView.ViewHolder {

            public ExtraViewHolder(View itemView) {
                super(itemView);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                if (lp == null) {
                    lp = new RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT);
                }
                itemView.setLayoutParams(lp);
            }
        }
    }
}
