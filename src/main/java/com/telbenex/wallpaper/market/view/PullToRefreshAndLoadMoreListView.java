/*
 * Adds a load-more footer to the pull-to-refresh list. A pull down is forwarded to
 * LoadListener.onRefresh. Reaching the last item shows the caller's load-more view and calls
 * onLoadMore, and that visible view also acts as a busy flag, so no second load starts until
 * hideLoadMore sets it back to GONE. The footer frame is created once and added to the inner
 * ListView, and setCanLoadMore can switch loading off and hide the view.
 */
package com.telbenex.wallpaper.market.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshAndLoadMoreListView extends
		com.handmark.pulltorefresh.library.PullToRefreshListView {
	
	private FrameLayout footerLayout = null;
	
	private View loadMoreView = null;
	
	private LoadListener loadListener = null;
	
	/** Whether or not to load more. */
	private boolean canLoadMore = true;
	
	private OnRefreshListener2<ListView> onRefreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (loadListener != null) {
				loadListener.onRefresh();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		}

	};
	
	private OnLastItemVisibleListener onLastItemVisibleListener = new OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// All four must hold: a listener, loading allowed, a load-more view set, and that view
			// currently GONE, meaning no load is in progress.
			if (loadListener != null && canLoadMore && loadMoreView != null && loadMoreView.getVisibility() == View.GONE) {
				loadMoreView.setVisibility(View.VISIBLE);
				loadListener.onLoadMore();
			}
		}

	};

	public PullToRefreshAndLoadMoreListView(Context context) {
		super(context);
		initListeners();
	}

	public PullToRefreshAndLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}
	
	// Public Methods

	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
		// Disabling also hides a load-more view that is currently shown; enabling leaves its
		// visibility unchanged.
		if (!this.canLoadMore && loadMoreView != null) {
			loadMoreView.setVisibility(GONE);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is registered on the ListView before the adapter is attached.
		ensureFooterView();
		super.setAdapter(adapter);
	}

	private void initListeners() {
		setOnRefreshListener(onRefreshListener);
		setOnLastItemVisibleListener(onLastItemVisibleListener);
	}
	
	// Public Methods
	
	/**
	 * Set a custom load more view, visibility by default is gone.
	 * 
	 * @param view Custom load more view.
	 */
	public void setLoadMoreView(View view) {
		// The view is placed in the footer frame hidden, so it appears only when the last-item
		// callback shows it.
		ensureFooterView();
		loadMoreView = view;
		footerLayout.addView(loadMoreView);
		loadMoreView.setVisibility(View.GONE);
	}
	
	/**
	 * Set listener for load action.
	 * 
	 * @param loadListener Listener for load action. 
	 */
	public void setOnLoadListener(LoadListener loadListener) {
		this.loadListener = loadListener;
	}
	
	/**
	 * Hide the loading view
	 * 
	 * @param hasSmoothScroll Whether or not use smooth scroll when hide
	 */
	public void hideLoadMore(boolean hasSmoothScroll) {
		hideLoadMoreWithScroll(hasSmoothScroll);
	}
	
	// Private Methods
	
	private void ensureFooterView() {
		// Guarded so that setAdapter and setLoadMoreView together add only one footer frame.
		if (footerLayout == null) {
			footerLayout = new FrameLayout(getContext());
			getRefreshableView().addFooterView(footerLayout);
		}
	}
	
	private void hideLoadMoreWithScroll(boolean hasSmoothScroll) {
		if (loadMoreView == null) {
			return;
		}
		if (loadMoreView.getVisibility() != View.GONE) {
	        if (hasSmoothScroll) {
	    		Rect listVisibleRect = new Rect();
	    		getRefreshableView().getGlobalVisibleRect(listVisibleRect);    			
				Rect loadMoreRect = new Rect();
				loadMoreView.getGlobalVisibleRect(loadMoreRect);
				// Scrolls only when the view's top lies inside the list's visible area; e.g. a top
				// of 800 with a list bottom of 1000 gives a distance of -200 for a 300 ms smooth
				// scroll.
				if (loadMoreRect.top > 0 && loadMoreRect.top < listVisibleRect.bottom) {
					int distance = loadMoreRect.top - listVisibleRect.bottom;
					getRefreshableView().smoothScrollBy(distance, 300);
				}
	        }
	        // The 350 ms delay outlasts the 300 ms scroll before the view collapses; the delay
	        // applies even without a smooth scroll.
	        postDelayed(new Runnable() {
	        	public void run() {
	        		loadMoreView.setVisibility(View.GONE);
	        	}
	        }, 350);    		
		}
	}
	
	// Classes
	
	public interface LoadListener {
		  void onRefresh();
		  void onLoadMore();
	}	

}
