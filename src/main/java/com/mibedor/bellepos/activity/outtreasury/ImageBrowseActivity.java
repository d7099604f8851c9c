/*
 * Shows a swipeable pager of images whose paths or addresses come from a list stored in
 * FlashIntentUtils. The intent's type extra picks the loader: 0, the default, decodes each entry
 * as a local file with BitmapFactory, and any other value passes it to ImageLoader. Each page is a
 * plain ImageView, added to the pager when requested and removed when destroyed.
 */
package com.mibedor.bellepos.activity.outtreasury;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.util.FlashIntentUtils;

import java.util.List;

/**
 * 查看图片
 */
public class ImageBrowseActivity extends BaseActivity {
    private ViewPager mViewPager;// 图片轮番
    private List<String> mImagesList;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpage);
        // The list must be stored in FlashIntentUtils before this screen starts, since getCount
        // reads its size.
        mImagesList = (List<String>) FlashIntentUtils.getInstance().getExtra();
        type = getIntent().getIntExtra("type", 0);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        ViewPagerAdapter madapter = new ViewPagerAdapter();
        mViewPager.setAdapter(madapter);
    }

    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImagesList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key object is its ImageView, so an identity comparison matches a view to
            // its page.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = new ImageView(getBaseContext());
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);// 图片等比缩放居中
            if (type == 0) {
                img.setImageBitmap(BitmapFactory.decodeFile(mImagesList.get(position)));
            } else {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(mImagesList.get(position), img);
            }
            container.addView(img);
            return img;
        }
    }

    @Override
    protected void initTitleView() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void click(View v) {

    }
}
