/*
 * TextView that draws a filled circle behind its text. The overridden setBackgroundColor only
 * changes the paint's colour and sets no real background. The circle starts transparent.
 */
package com.mibedor.bellepos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Text on a filled circle; setBackgroundColor sets the circle's colour.
 */
public class CircleView extends TextView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleView(Context context) {
		this(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.TRANSPARENT);
		setGravity(Gravity.CENTER);
	}

	@Override
	public void setBackgroundColor(int color) {
		// invalidate asks for a redraw so that the new colour shows.
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle is centred with a radius of half the shorter side, so an 80 by 60 view gets
		// radius 30. It is drawn before super.onDraw so that the text sits on top.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
		super.onDraw(canvas);
	}
}
