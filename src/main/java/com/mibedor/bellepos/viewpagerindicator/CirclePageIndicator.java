/*
 * Draws one outlined circle per adapter page and a filled circle over the current page, and sizes
 * itself in onMeasure from the page count and the radius. setViewPager binds the pager and makes
 * this view the pager's page-change listener. From then on, onPageSelected keeps mCurrentPage in
 * step and redraws, and every callback is passed on to mListener when one is set. Colours, stroke
 * width and radius come from the CirclePageIndicator styleable attributes, with density-based
 * defaults.
 */
package com.mibedor.bellepos.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.mibedor.bellepos.R;

/**
 * Row of circles, one per page, centred; the circle of the current page is filled. Page changes
 * are passed on to the listener set with setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The defaults are a 1dp stroke and a 3dp radius; at density 2.0 they become a 2px stroke
        // and a 6px radius.
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
        mPaintPage.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, Color.TRANSPARENT));
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, Color.GRAY));
        mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, density));
        mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, Color.DKGRAY));
        mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * density);
        // The TypedArray goes back to its pool once every attribute is read, and must not be
        // touched after this.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each circle is 2r wide with a gap of r between neighbours. For 4 pages with r=6 the
        // content width is 48+18+1=67px plus padding. The added 1 keeps the truncating int cast
        // from cutting off a fractional pixel.
        int count = mViewPager == null ? 0 : mViewPager.getAdapter().getCount();
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + (count - 1) * mRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        // resolveSize lets the parent's measure spec cap these sizes or replace them with an exact
        // size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mViewPager == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // Circle centres are 3r apart. With width 67, count 4 and r 6, left=(67-72+6)/2+6=6.5, so
        // the centres run from 6.5 to 60.5 and the row is centred.
        float step = 3 * mRadius;
        float left = (getWidth() - count * step + mRadius) / 2f + mRadius;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            // The page paint (transparent by default) fills each circle first, and the stroke then
            // outlines it on top.
            canvas.drawCircle(cx, cy, mRadius, mPaintPage);
            canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
        }
        // The fill is drawn last so it covers the current circle. Its position comes only from
        // mCurrentPage, so it jumps from page to page instead of following the scroll.
        canvas.drawCircle(left + mCurrentPage * step, cy, mRadius, mPaintFill);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // The check comes before any field is set, so a pager without an adapter leaves the
        // indicator unbound.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        // This replaces the pager's single listener, so other code must receive page events
        // through this indicator's setOnPageChangeListener.
        mViewPager.setOnPageChangeListener(this);
        // The page count sets the measured width, so the view is laid out again after binding.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        // mCurrentPage is also set here directly, so the indicator redraws even when the pager
        // reports no page change.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes and taps reach this method, which keeps the filled circle on the page the pager
        // shows.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
