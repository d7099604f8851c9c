package com.mibedor.bellepos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * The same ring as RoundProgressBar2, showing two free texts: one above the centre and one below.
 */
public class RoundProgressBar3 extends RoundProgressBar2 {

	private String upText = "", downText = "";
	private float upTextSize, downTextSize;

	public RoundProgressBar3(Context context) {
		this(context, null);
	}

	public RoundProgressBar3(Context context, AttributeSet attrs) {
		super(context, attrs);
		upTextSize = textSize2;
		downTextSize = textSize;
	}

	@Override
	protected void drawTexts(Canvas canvas, float cx, float cy) {
		paint.setTextSize(upTextSize);
		canvas.drawText(upText, cx, cy - upTextSize / 2, paint);
		paint.setTextSize(downTextSize);
		canvas.drawText(downText, cx, cy + downTextSize, paint);
	}

	/** Callers count in long; the counts stay far below Integer.MAX_VALUE. */
	public void setProgress(long progress) {
		setProgress((int) progress);
	}

	public void setUpText(String upText) {
		this.upText = upText;
		postInvalidate();
	}

	public void setDownText(String downText) {
		this.downText = downText;
		postInvalidate();
	}

	/** Size in sp. */
	public void setUpTextSize(int sp) {
		upTextSize = sp * getResources().getDisplayMetrics().scaledDensity;
		postInvalidate();
	}

	/** Size in sp. */
	public void setDownTextSize(int sp) {
		downTextSize = sp * getResources().getDisplayMetrics().scaledDensity;
		postInvalidate();
	}
}
