package com.mibedor.bellepos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mibedor.bellepos.R;

/**
 * Ring that fills with progress/max. Inside it shows the received count (label, number) and the
 * count that should be received.
 */
public class RoundProgressBar2 extends View {

	protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected int roundColor, roundProgressColor, textColor;
	protected float textSize, textSize2, roundWidth;
	private int max, progress;
	private int shoudreceiver, realReceiver;
	private boolean delivery = true;

	public RoundProgressBar2(Context context) {
		this(context, null);
	}

	public RoundProgressBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.parseColor("#F3733F"));
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.BLACK);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 20 * density);
		textSize2 = a.getDimension(R.styleable.RoundProgressBar_textSize2, 12 * density);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - roundWidth / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(roundProgressColor);
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		canvas.drawArc(oval, -90, max > 0 ? 360f * Math.max(0, Math.min(progress, max)) / max : 0, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextAlign(Paint.Align.CENTER);
		drawTexts(canvas, cx, cy);
	}

	/** Draws the text inside the ring; paint is set to fill, centered, in the text colour. */
	protected void drawTexts(Canvas canvas, float cx, float cy) {
		paint.setTextSize(textSize2);
		canvas.drawText(getContext().getString(delivery ? R.string.realreceive : R.string.real), cx, cy - textSize / 2, paint);
		paint.setTextSize(textSize);
		canvas.drawText(String.valueOf(realReceiver), cx, cy + textSize / 2, paint);
		paint.setTextSize(textSize2);
		canvas.drawText("/" + shoudreceiver, cx, cy + textSize / 2 + textSize2 * 1.2f, paint);
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	/** Callers count with it, so it is kept as given; only the arc stops at max. It is also the count shown, until setRealReceiver sets another. */
	public synchronized void setProgress(int progress) {
		this.progress = progress;
		this.realReceiver = progress;
		postInvalidate();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		postInvalidate();
	}

	public void setShoudreceiver(int shoudreceiver) {
		this.shoudreceiver = shoudreceiver;
		postInvalidate();
	}

	public void setRealReceiver(int realReceiver) {
		this.realReceiver = realReceiver;
		postInvalidate();
	}

	/** True (default) labels the count as received, false as counted. */
	public void setDelivery(boolean delivery) {
		this.delivery = delivery;
		postInvalidate();
	}
}
