/*
 * Extends the app bar's coordinator behavior so it can be switched off, and so that when a nested
 * scroll stops near the list top it snaps the bar to a child edge picked by scroll direction.
 * Pre-scroll records the direction in scrollingDown and stop-scroll reads it in snapToEdge.
 * Several steps reach private superclass members by reflection, and any missing member is silently
 * skipped. The nested scrolling view must be a RecyclerView.
 */
package com.telbenex.wallpaper.market.view.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ModifiedAppBarLayoutBehavior extends AppBarLayout.Behavior {
	/**
	 * Set only by the two-argument constructor and 0 otherwise; offsets whose magnitude is within
	 * it make snapToEdge aim at -offsetDelta.
	 */
	private int touchSlop;
	/**
	 * True for dy >= 0, zero included, and false for upward deltas; set only on enabled
	 * pre-scrolls.
	 */
	private boolean scrollingDown;

	/**
	 * Only the two-argument constructor sets this to true; while false, pre-scrolls are ignored,
	 * flings are reported as consumed and stop-scroll does nothing after its list check.
	 */
	private boolean enabled ;

	public ModifiedAppBarLayoutBehavior() {
		super();
	}

	public ModifiedAppBarLayoutBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.enabled = true;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	// Snaps the app bar to an edge of the child at the current offset once scrolling stops
	private void snapToEdge(CoordinatorLayout parent, AppBarLayout abl) {
		// The bar's current offset; the child whose span covers its negation is the one snapped.
		int offsetDelta = getScrollingSiblingOffset();
		View firstVisibleChild = findChildAtOffset(abl, offsetDelta);
		if (firstVisibleChild == null) {
			return;
		}

		final AppBarLayout.LayoutParams childLp = (AppBarLayout.LayoutParams) firstVisibleChild.getLayoutParams();
		// Only a child with both SCROLL and SNAP flags is snapped; otherwise the bar stays where
		// it is.
		if ((childLp.getScrollFlags() & (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
				AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP)) ==
				(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP)) {

			int offset = -1 * firstVisibleChild.getTop();
			int snapToChildCollapsed = -1 *firstVisibleChild.getBottom();

			if ((childLp.getScrollFlags() & AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) ==
					AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) {
				// With exit-until-collapsed the child's minimum height stays on screen, so the
				// collapsed target moves down by it.
				snapToChildCollapsed += ViewCompat.getMinimumHeight(firstVisibleChild);
			}

			if (Math.abs(offsetDelta) <= touchSlop) {
				offset = -1 * offsetDelta;
			} else if (scrollingDown) {
				// Example: a child spanning 0..300 gives -300, and half of that is -150. Scrolling
				// down at -200 picks -300 and at -120 picks -150. Scrolling up at -200 picks -150,
				// and at -120 it keeps the default of 0.
				if (offsetDelta < snapToChildCollapsed * 1/2) {
					offset = snapToChildCollapsed;
				} else {
					offset = snapToChildCollapsed / 2;
				}
			} else if (offsetDelta <= snapToChildCollapsed * 1/2) {
				offset = snapToChildCollapsed / 2;
			}

			// Keeps the target inside the scroll range, so a slop result such as 5 becomes 0.
			offset = ValueClamp.clamp(offset, -abl.getTotalScrollRange(), 0);
			animateOffsetWithDuration(parent, abl, offset, 200);
		}
	}

	private void animateOffset(CoordinatorLayout parent, AppBarLayout child, int offset) {
		try {
			// Calls the superclass's private animateOffsetTo; if the lookup or call fails, the bar
			// does not move and no error surfaces.
			Method method = AppBarLayout.Behavior.class.getDeclaredMethod("animateOffsetTo", CoordinatorLayout.class, AppBarLayout.class, int.class);
			method.setAccessible(true);
			method.invoke(this, parent, child, offset);
		} catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		} catch (IllegalAccessException e1) {
		}
	}

	void animateOffsetWithDuration(final CoordinatorLayout parent, final AppBarLayout child,
								   final int offset, final int duration) {
		animateOffset(parent, child, offset);
		setAnimatorDuration(duration);
	}

	protected void setAnimatorDuration(final int duration) {
		try {
			Field field = AppBarLayout.Behavior.class.getDeclaredField("mAnimator");
			field.setAccessible(true);
			Object object = field.get(this);
			if (object == null) {
				return;
			}
			Method method = object.getClass().getDeclaredMethod("setDuration", int.class);
			method.setAccessible(true);
			method.invoke(object, duration);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		} catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		}
	}

	/**
	 * Returns the first child whose [top, bottom] contains -offset. If no child contains it, the
	 * last child is returned; with no children the result is null.
	 */
	private View findChildAtOffset(AppBarLayout child, int offset) {
		View firstVisibleChild = null;

		int offsetChildCount = child.getChildCount();
		for (int i = 0; i < offsetChildCount; i++) {
			firstVisibleChild = child.getChildAt(i);

			if (firstVisibleChild.getTop() <= -offset
					&& firstVisibleChild.getBottom() >= -offset) {
				break;
			}
		}
		return firstVisibleChild;
	}

	static class ValueClamp {
		static int clamp(int value, int min, int max) {
			if (value < min) {
				return min;
			} else if (value > max) {
				return max;
			} else {
				return value;
			}
		}
	}

	public int getScrollingSiblingOffset() {
		int offset = 0;
		try {
			// Invokes a private method declared on the direct superclass of AppBarLayout.Behavior;
			// on failure the result is 0.
			Method method = AppBarLayout.Behavior.class.getSuperclass().getDeclaredMethod("getTopBottomOffsetForScrollingSibling");
			method.setAccessible(true);
			offset = (Integer) method.invoke(this);
		} catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		} catch (IllegalAccessException e) {
		}
		return offset;
	}

	@Override
	public boolean onNestedFling(final CoordinatorLayout coordinatorLayout, final AppBarLayout child,
								 final View target, final float velocityX, final float velocityY, final boolean consumed) {
		return handleNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
	}

	public boolean handleNestedFling(final CoordinatorLayout coordinatorLayout, final AppBarLayout child,
									 final View target, final float velocityX, final float velocityY, final boolean consumed) {
		// True reports the fling as consumed, so a disabled bar does not fling; when enabled,
		// false is returned without calling super.
		if (!this.enabled) {
			return true;
		}
		return false;
	}

	@Override
	public void onNestedPreScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout child,
								  final View target, final int dx, final int dy, final int[] consumed) {
		handleNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
	}

	public void handleNestedPreScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout child,
									  final View target, final int dx, final int dy, final int[] consumed) {
		if (this.enabled) {
			super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
			if (dy >= 0) {
				scrollingDown = true;
			} else {
				scrollingDown = false;
			}
		}
	}

	@Override
	public void onStopNestedScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout child, final View target) {
		handleStopNestedScroll(coordinatorLayout, child, target);
	}

	public void handleStopNestedScroll(final CoordinatorLayout coordinatorLayout, final AppBarLayout child, final View target) {
		// Casts without a check, so the target must be a RecyclerView with a layout manager;
		// snapping goes on only if the first child it holds sits within 2 px of the top.
		final View firstChild = ((RecyclerView) target).getLayoutManager().getChildAt(0);
		if (firstChild == null) {
			return;
		}
		if (firstChild != null) {
			int offset = Math.abs(firstChild.getTop());
			if (offset > 2) {
				return;
			}
		}
		if (this.enabled) {
			// A nested fling has already moved the bar, so snapping is skipped in that case; the
			// three private superclass fields are then reset by reflection either way.
			boolean wasNestedFlung = this.getWasNestedFlung();
			if (!wasNestedFlung) {
				snapToEdge(coordinatorLayout, child);
			}
			this.setSkipNestedPreScroll(false);
			this.setWasNestedFlung(false);
			this.setLastNestedScrollingChild(target);
		}
	}

	protected boolean getWasNestedFlung() {
		boolean result = false;
		try {
			Field field = AppBarLayout.Behavior.class.getDeclaredField("mWasNestedFlung");
			field.setAccessible(true);
			result = field.getBoolean(this);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
		return result;
	}

	protected void setSkipNestedPreScroll(boolean skipNestedPreScroll) {
		try {
			Field field = AppBarLayout.Behavior.class.getDeclaredField("mSkipNestedPreScroll");
			field.setAccessible(true);
			field.setBoolean(this, skipNestedPreScroll);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
	}

	protected void setWasNestedFlung(boolean wasNestedFlung) {
		try {
			Field field = AppBarLayout.Behavior.class.getDeclaredField("mWasNestedFlung");
			field.setAccessible(true);
			field.setBoolean(this, wasNestedFlung);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
	}

	protected void setLastNestedScrollingChild(View lastNestedScrollingChild) {
		try {
			Field field = AppBarLayout.Behavior.class.getDeclaredField("mLastNestedScrollingChildRef");
			field.setAccessible(true);
			field.set(this, new WeakReference<View>(lastNestedScrollingChild));
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
	}
}
