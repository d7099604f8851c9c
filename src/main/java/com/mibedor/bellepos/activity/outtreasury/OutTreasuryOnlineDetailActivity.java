/*
 * Shows a read-only detail screen for one outbound bill passed in the launching Intent under
 * "outTreasuryBean". onCreate sets up the title bar, then initView fills the header, packaging
 * counts, remark and distribution choice from the bean, resolves the picture host and calls
 * addItemView to build thumbnails. click opens AddOutTreasuryDetailActivity with the bill's
 * reference number, or opens ImageBrowseActivity with the picture list. mPicturePath is shared:
 * addItemView fills it with absolute URLs and the picture tap reads it.
 */
package com.mibedor.bellepos.activity.outtreasury;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.outtreasury.OutTreasuryBean;
import com.mibedor.bellepos.util.FileUtil;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 线上仓出库单详情
 */
public class OutTreasuryOnlineDetailActivity extends BaseActivity{
    private TitleBarView title;
    private LinearLayout layout_add_bill;
    private TextView tv_billno, tv_billtype, tv_create_user, tv_billsum, tv_goodsum, tv_time;     // 头部View
    private TextView edit_box, edit_package, edit_kun, edit_qita;                          // 出库包装类型
    private TextView edit_remark;
    private RadioGroup radioGroup;                      // 单据分发
    private LinearLayout pic_layout;                    // 商品图片
    /**
     * Starts empty so a picture tap on a bill without images does nothing; addItemView replaces it
     * with a fixed-size list.
     */
    private List<String> mPicturePath = new ArrayList<>();
    private OutTreasuryBean outTreasuryBean;            // 单据
    private String picHost;                             // 图片地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_treasury_detail);

        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        layout_add_bill = (LinearLayout)findViewById(R.id.layout_add_bill);
        layout_add_bill.setOnClickListener(this);
        tv_billno = (TextView) findViewById(R.id.tv_billno);
        tv_billtype = (TextView) findViewById(R.id.tv_status);
        tv_create_user = (TextView) findViewById(R.id.tv_name);
        tv_billsum = (TextView) findViewById(R.id.tv_billsum);
        tv_goodsum = (TextView) findViewById(R.id.tv_goodsum);
        tv_time = (TextView) findViewById(R.id.tv_time);

        edit_box = (TextView) findViewById(R.id.tv_box);
        edit_package = (TextView) findViewById(R.id.tv_package);
        edit_kun = (TextView) findViewById(R.id.tv_kun);
        edit_qita = (TextView) findViewById(R.id.tv_qita);
        edit_remark = (TextView) findViewById(R.id.edit_remark);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        pic_layout = (LinearLayout) findViewById(R.id.pic_layout);
        pic_layout.setOnClickListener(this);

        // The extra is required; if it is absent, the calls below throw a NullPointerException.
        outTreasuryBean = (OutTreasuryBean)getIntent().getExtras().get("outTreasuryBean");

        tv_billno.setText(outTreasuryBean.getBillNo());
        // Status 1 shows Applied and 2 shows Distribution; any other value leaves the label as the
        // layout set it.
        if(outTreasuryBean.getStatus() == 1){
            tv_billtype.setText(getString(R.string.Applied));
        } else if(outTreasuryBean.getStatus() == 2){
            tv_billtype.setText(getString(R.string.Distribution));
        }
        tv_create_user.setText(outTreasuryBean.getCreateUser());
        tv_billsum.setText(outTreasuryBean.getBillQty()+"");
        tv_goodsum.setText(outTreasuryBean.getGoodsQty()+"");
        // Keeps only the text before the first space, so "date time" shows just the date; a value
        // with no space is shown whole.
        tv_time.setText(outTreasuryBean.getSendOutDate().split(" ")[0]);
        edit_box.setText( outTreasuryBean.getBoxQty()+"");
        edit_package.setText( outTreasuryBean.getPackageQty()+"");
        edit_kun.setText( outTreasuryBean.getBundleQty()+"");
        edit_qita.setText(outTreasuryBean.getOtherQty()+"");
        edit_remark.setText(outTreasuryBean.getSendOutRemark());

        // Shop out status 0, 1 and 2 select the first, second and third radio button; other values
        // leave the group as the layout set it.
        switch (outTreasuryBean.getShopOutStatus()){
            case 0:
                radioGroup.check(R.id.radioButton1);
                break;
            case 1:
                radioGroup.check(R.id.radioButton2);
                break;
            case 2:
                radioGroup.check(R.id.radioButton3);
                break;
        }

        // The default is an empty string, which the check below turns into "https:".
        picHost = PreferenceUtils.getPrefString(this, "pictureServerHost", "");
        // A protocol-relative host beginning with "//" gets "https:" prepended; a host already
        // starting with "http" is kept.
        if (!picHost.startsWith("http")) {
            picHost = "https:" + picHost;
        }
        // Runs last because it prefixes each image path with picHost, which must already be
        // resolved.
        addItemView();
    }

    @Override
    protected void initTitleView() {
        title = (TitleBarView) findViewById(R.id.score_head).findViewById(R.id.title_bar);
        title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        title.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        title.setTitleText(getString(R.string.OutTreasuryDetail));
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.layout_add_bill:
                Intent intent = new Intent(this, AddOutTreasuryDetailActivity.class);
                intent.putExtra("type", 1);
                // The reference bill number goes under the "list" key, with type 1.
                intent.putExtra("list", outTreasuryBean.getRefBillNo());
                startActivity(intent);
                break;
            case R.id.pic_layout:   // 图片预览
                // Opens the browser only when the bill had at least one image.
                if(mPicturePath.size()>0){
                    Intent Imageintent = new Intent(getBaseContext(),ImageBrowseActivity.class);
                    // The URL list is handed over through the FlashIntentUtils singleton rather
                    // than as an Intent extra.
                    FlashIntentUtils.getInstance().putExtra(mPicturePath);
                    Imageintent.putExtra("type",1);
                    startActivity(Imageintent);
                }
                break;
        }
    }

    private void addItemView(){
        if(!FileUtil.isEmpty(outTreasuryBean.getImageUrl())){
            // Image paths are comma-separated; Arrays.asList gives a fixed-size list, so set works
            // but adding or removing would throw.
            mPicturePath = Arrays.asList(outTreasuryBean.getImageUrl().split(","));
            for(int i=0;i<mPicturePath.size();i++){
                String picurl = mPicturePath.get(i);
                picurl = picHost+picurl;
                // Stores the absolute URL back so ImageBrowseActivity receives the same addresses
                // the thumbnails load.
                mPicturePath.set(i,picurl);

                View mItemView = LayoutInflater.from(this).inflate(R.layout.item_picgridview, null, false);
                final ImageView imageView = (ImageView)mItemView.findViewById(R.id.pic_img);
                final ImageView deletImage = (ImageView) mItemView.findViewById(R.id.btn_delete) ;
                ImageLoader.getInstance().displayImage(picurl, imageView);
                // The delete button from the shared item layout is hidden because this screen does
                // not edit pictures.
                deletImage.setVisibility(View.GONE);
                pic_layout.addView(mItemView);
            }
        }
    }

}
