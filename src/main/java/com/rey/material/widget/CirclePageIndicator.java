/*
 * setViewPager must come first: until a pager with an adapter is attached, onDraw draws nothing.
 * After that the pager reports page events here. Only a selection changes state, moving the filled
 * dot and redrawing. Each callback is forwarded to mListener when one is set.
 */
package com.rey.material.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per pager page, the current one filled. It listens to the pager and passes
 * every page event on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener
{
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mFillPaint.setColor(0xFFFFFFFF);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		// The outline is one density-independent pixel wide.
		mStrokePaint.setStrokeWidth(density);
		mStrokePaint.setColor(0xFFFFFFFF);
	}

	public void setViewPager(ViewPager viewPager)
	{
		mViewPager = viewPager;
		// The listener is added rather than set, so the pager's other listeners keep working.
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
	{
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null)
			return;
		int count = mViewPager.getAdapter().getCount();
		// Example: density 2 gives radius 8 and 24 between centres. With 3 pages in a 200-pixel
		// width, left is (200 - 48) / 2 = 76, so the centres are 76, 100 and 124, centred on 100.
		float radius = 4 * getResources().getDisplayMetrics().density;
		float spacing = radius * 3;
		float left = (getWidth() - (count - 1) * spacing) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++)
			canvas.drawCircle(left + i * spacing, cy, radius, i == mCurrentPage ? mFillPaint : mStrokePaint);
	}

	@Override
	public void onPageSelected(int position)
	{
		mCurrentPage = position;
		invalidate();
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
