/*
 * Lists received delivery lines by storage location. The count comes from the intent extra "num"
 * (0 when it is missing), and the lines come from the extra held by the FlashIntentUtils
 * singleton. initView binds the adapter to an empty list first, and initDate then hands the
 * adapter the real list, so initView must run before initDate.
 */
package com.mibedor.bellepos.activity.takedelivery;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.takedelivery.TakeDetailStorageAdapter;
import com.mibedor.bellepos.bean.takedelivery.BillDeliveryDtl;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 收货明细库位列表Activity
 */
public class TakeDetailLocationActivity extends BaseActivity {
	private TitleBarView title;
	private View score_head;

	private ListView listView;
	private TextView numText;
	/**
	 * Starts empty so the adapter has a list before any data arrives; initDate later replaces this
	 * reference.
	 */
	private List<BillDeliveryDtl> billDeliveryDtls =new ArrayList<>();
  	private TakeDetailStorageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_storage);
		initTitleView();
		initView();
		initDate();
	}

	@Override
	protected void initView() {
		numText = (TextView) findViewById(R.id.num);
		listView = (ListView) findViewById(R.id.lv);

		adapter =new TakeDetailStorageAdapter(this,billDeliveryDtls);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initTitleView() {
		score_head = findViewById(R.id.score_head);
		title = (TitleBarView) score_head.findViewById(R.id.title_bar);
		title.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		title.setBtnLeftOnclickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		title.setTitleText(getString(R.string.AlreadyTakeDetail));
	}

	private void initDate() {
		numText.setText(""+getIntent().getIntExtra("num",0));

		// The stored extra is cast unchecked to a list of lines.
		billDeliveryDtls = (List<BillDeliveryDtl>) FlashIntentUtils.getInstance().getExtra();
		adapter.updateListView(billDeliveryDtls);
	}

	@Override
	protected void click(View v) {
		// No view ids are handled, so every click falls through to default.
		switch (v.getId()){

			default:
				break;
		}
	}
}
