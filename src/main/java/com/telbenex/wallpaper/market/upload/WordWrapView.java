/*
 * A ViewGroup that lays its children out left to right and starts a new row when the next child
 * does not fit the remaining width. onMeasure rebuilds the rows list and records contentWidth and
 * rowHeight. onLayout then places each row from those stored values, so it depends on a measure
 * pass having run first. All rows are spaced by the first child's height, and the gaps between
 * rows and between children are fixed pixel values.
 */
package com.telbenex.wallpaper.market.upload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

//展示标签
public class WordWrapView extends ViewGroup {
	private List<Row> rows = new ArrayList<WordWrapView.Row>(); //一行标签
	private int contentWidth; //标签显示的宽度
	private int rowHeight; //标签行高
	private int verticalGap = 1;//标签竖向间隔
	private int horizontalGap = 1;//标注横向间隔

	public WordWrapView(Context context) {
		super(context);
	}

	public WordWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WordWrapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int curTop = getPaddingTop();//容器顶部padding
		int curLeft = getPaddingLeft();//容器左边padding
		for (Row row : rows) {
			row.layoutChildren(curLeft, curTop);
			curTop += rowHeight + verticalGap;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getChildCount();
		if (count == 0) {
			// With no children the width is the last stored contentWidth, initially 0, plus
			// padding.
			setMeasuredDimension(contentWidth + getPaddingLeft()
					+ getPaddingRight(),
					resolveSize(0, heightMeasureSpec));
			return;
		}

		int curContentWidth;

		rows.clear();

		// 容器除去padding后可利用的宽度与高度
		curContentWidth = MeasureSpec.getSize(widthMeasureSpec)
				- getPaddingLeft() - getPaddingRight();
		contentWidth = curContentWidth;
		int curContentHeight = MeasureSpec.getSize(heightMeasureSpec)
				- getPaddingTop() - getPaddingBottom();

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// EXACTLY is turned into AT_MOST so children may be narrower or shorter than the
		// container, while other modes pass through with the content size.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(curContentWidth,
				widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST
						: widthMode);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(curContentHeight,
				heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST
						: heightMode);

		int wLeft = curContentWidth;// 用于存放每行剩余的宽度
		Row row = new Row();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			//确定子view的大小width and height
			child.measure(childWidthSpec, childHeightSpec);
			int childMeasuredW = child.getMeasuredWidth();
			//判断同行是否能容纳该view
			if (wLeft >= childMeasuredW || row.children.isEmpty()) {//宽度够, 或本行还空着
				row.addChild(child);
				wLeft = wLeft - childMeasuredW - horizontalGap;
			} else {//宽度不够,增加新行
				rows.add(row);
				row = new Row();// 新增一行
				row.addChild(child);
				wLeft = curContentWidth - childMeasuredW - horizontalGap;
			}
		}
		// The last row is never closed inside the loop, so it is added here.
		rows.add(row);

		rowHeight = getChildAt(0).getMeasuredHeight();
		// 计算容器高度
		int containerHeight = rowHeight * rows.size() +
				verticalGap * (rows.size() - 1) + getPaddingTop()
				+ getPaddingBottom();

		setMeasuredDimension(contentWidth + getPaddingLeft() + getPaddingRight(),
				resolveSize(containerHeight, heightMeasureSpec));

	}

	/**
	 * 表示同行的子view
	 *
	 */
	class Row {

		private List<View> children = new ArrayList<View>();
		private int width = 0;

		/**
		 * 添加到行不需要align运算
		 */
		public void addChild(View child) {
			width += child.getMeasuredWidth();
			children.add(child);
		}

		/**
		 * 从左到右依次布局本行的子view
		 */
		public void layoutChildren(int curLeft, int curTop) {
			// The row width now also counts the gaps between its children.
			width += (children.size() - 1) * horizontalGap;
			// 每个元素可分到的水平剩余宽度(未使用)
			int perWidth = 0;
			if (width < contentWidth) {
				perWidth = (contentWidth - width) / children.size();
			}
			for (int i = 0; i < children.size(); i++) {
				View child = children.get(i);
				int newChildW = child.getMeasuredWidth();
				// 按已测量的宽高重新精确测量child
				child.measure(
						MeasureSpec.makeMeasureSpec(newChildW, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(),
								MeasureSpec.EXACTLY));
				child.layout(
						curLeft,
						curTop,
						curLeft + newChildW,
						curTop + child.getMeasuredHeight());
				// The next child starts after this one's width plus the horizontal gap.
				curLeft += newChildW + horizontalGap;
			}
		}
	}
}
