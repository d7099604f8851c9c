/*
 * Builds a load-failure placeholder entirely in code: a white background, an 80dp error image
 * centred in the view, and the gray text "加载失败" centred horizontally below it. All three
 * constructors share init, so the layout is the same however the view is inflated or created.
 */
package com.mibedor.bellepos.view.webview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibedor.bellepos.R;

public class BLWebErrorView extends RelativeLayout {

    /**
     * Fixed id given to the image so the text can use a RelativeLayout BELOW rule that refers to
     * it.
     */
    private final static int ERROR_IMAGEVIEW_ID = 10000;

    public BLWebErrorView(Context context) {
        super(context);
        init(context);
    }

    public BLWebErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BLWebErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.WHITE);

        ImageView errorImage = new ImageView(context);
        errorImage.setId(ERROR_IMAGEVIEW_ID);
        Resources resources = context.getResources();
        // Converts 80dp to pixels; at density 2.0 the image is 160 by 160 pixels.
        int size = (int) (80 * context.getResources().getDisplayMetrics().density);
        errorImage.setImageDrawable(resources.getDrawable(R.drawable.web_load_error));
        errorImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(size, size);
        imageParams.addRule(CENTER_IN_PARENT);
        addView(errorImage, imageParams);

        TextView textView = new TextView(context);
        textView.setText("加载失败");
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(16);
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Positions the text under the image through its fixed id rather than centring it, so the
        // two never overlap.
        textViewParams.addRule(RelativeLayout.BELOW, ERROR_IMAGEVIEW_ID);
        addView(textView, textViewParams);

    }
}
