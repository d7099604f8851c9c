/*
 * Shows one item's header fields and its size rows, then saves the rows the user ticks as detail
 * lines of a supply order. The launching screen passes three serialized extras: the order header
 * under "SupplyGoodsDto", the candidate rows under "DetailList" and the item under "Goods". On
 * confirm, the stored detail rows for the same order, item code and brand are deleted where their
 * size matches a ticked row, and every row is deleted when a ticked row has no size. The ticked
 * rows are then inserted and the header's amounts are updated. On success the screen returns
 * RESULT_OK.
 */
package com.mibedor.bellepos.activity.supplygoods;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.supplygoods.SupplyGoodsSelectAdapter;
import com.mibedor.bellepos.bean.maindata.Goods;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDetailDto;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.RandomUtils;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.ArrayList;

public class SupplyGoodsSelectActivity extends BaseActivity {
	private static final String TAG = SupplyGoodsSelectActivity.class.getSimpleName();
	private TitleBarView titleBarView;
	private TextView item_no_tv;
	private TextView brand_tv;
	private TextView item_name_tv;
	private TextView category_tv;
	private TextView color_tv;
	private TextView series_tv;
	private TextView sex_tv;
	private TextView price_tv;
	private TextView current_price_tv;
	private ListView lv;
	private Button confirm_btn;

	private Goods mGoods;
	private SupplyGoodsDto mSupplyGoodsDto;

	private SupplyGoodsSelectAdapter mSupplyGoodsSelectAdapter;

	/**
	 * Each DAO is fetched from the shared DbManager in initData.
	 */
	protected Dao<Goods, String> goodsDaoHelp;
	protected Dao<SupplyGoodsDetailDto, String> supplyGoodsDetailDtoHelp;
	protected Dao<SupplyGoodsDto, String> supplyGoodsDtoHelp;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_supply_goods_select);
		initTitleView();
		// initView must run before initData, because initData fills the list view and appends
		// values to the label text that initView writes.
		initView();
		initData();
	}

	@Override
	protected void initTitleView() {
		titleBarView = (TitleBarView) findViewById(R.id.titleView);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitleText(getString(R.string.Choice_Size));
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				finish();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	@Override
	protected void initView() {
		item_no_tv = (TextView) findViewById(R.id.item_no_tv);
		brand_tv = (TextView) findViewById(R.id.brand_tv);
		item_name_tv = (TextView) findViewById(R.id.item_name_tv);
		category_tv = (TextView) findViewById(R.id.category_tv);
		color_tv = (TextView) findViewById(R.id.color_tv);
		series_tv = (TextView) findViewById(R.id.series_tv);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		price_tv = (TextView) findViewById(R.id.price_tv);
		current_price_tv = (TextView) findViewById(R.id.current_price_tv);
		lv = (ListView) findViewById(R.id.lv);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(this);
		// Only the labels are set here; initData appends the item's values after them. Text
		// already set stays in front of the values.
		item_no_tv.setText(getString(R.string.itemCode2));
		brand_tv.setText(getString(R.string.brand2));
		item_name_tv.setText(getString(R.string.itemName2));
		color_tv.setText(getString(R.string.Color));
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		supplyGoodsDtoHelp = DbManager.getInstance(getApplicationContext()).getDao(SupplyGoodsDto.class);
		supplyGoodsDetailDtoHelp = DbManager.getInstance(getApplicationContext()).getDao(SupplyGoodsDetailDto.class);
		mSupplyGoodsDto = (SupplyGoodsDto) getIntent().getSerializableExtra("SupplyGoodsDto");
		// Fails if the launching intent carries no extras bundle, so callers must always pass
		// "DetailList" together with the other two extras.
		ArrayList<SupplyGoodsDetailDto> List = (ArrayList<SupplyGoodsDetailDto>) getIntent()
				.getExtras().getSerializable("DetailList");
		mSupplyGoodsSelectAdapter = new SupplyGoodsSelectAdapter(this, List);
		lv.setAdapter(mSupplyGoodsSelectAdapter);

		goodsDaoHelp = DbManager.getInstance(getApplicationContext()).getDao(Goods.class);
		mGoods = (Goods) getIntent().getSerializableExtra("Goods");
		// append keeps the label in front of the value, so the view reads as the label followed
		// directly by the item code.
		item_no_tv.append(mGoods.getCode());
		brand_tv.append(mGoods.getBrandName());
		item_name_tv.append(mGoods.getName());
		color_tv.append(mGoods.getColorName());
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			try {
				ArrayList<SupplyGoodsDetailDto> list = new ArrayList<SupplyGoodsDetailDto>();
				// Selection state lives on the row objects held by the adapter, so only ticks made
				// on this screen are seen.
				for (SupplyGoodsDetailDto mSupplyGoodsDetailDto : mSupplyGoodsSelectAdapter
						.getAllList()) {
					if (mSupplyGoodsDetailDto.isSelected()) {
						list.add(mSupplyGoodsDetailDto);
					}
				}
				// With nothing ticked, the user gets a toast, the screen stays open and the
				// database is left untouched.
				if (list.size() <= 0) {
					showToast(getString(R.string.ChecklistSize));
					return;
				}
				ArrayList<SupplyGoodsDetailDto> oldList = new ArrayList<SupplyGoodsDetailDto>();
				// Loads the rows already stored for this order, item code and brand. A size is
				// replaced only when it is already present among them.
				oldList = (ArrayList<SupplyGoodsDetailDto>) supplyGoodsDetailDtoHelp.queryBuilder().where()
						.eq("supplyGoodsNo", mSupplyGoodsDto.getSupplyGoodsNo())
						.and().eq("goodsItemCode", mGoods.getCode()).and()
						.eq("goodsBrandNo", mGoods.getBrandNo()).query();
				if (null != oldList && oldList.size() > 0) {
					for (SupplyGoodsDetailDto mSupplyGoodsDetailDto : list) {
						if (!TextUtils.isEmpty(mSupplyGoodsDetailDto.getSizeNo())) {
							for (SupplyGoodsDetailDto oldmSupplyGoodsDetailDto : oldList) {
								// An old row with the same size triggers a delete of every stored
								// row of that size for this item. Duplicates of a size simply
								// repeat a delete that finds nothing more.
								if (mSupplyGoodsDetailDto.getSizeNo().equals(oldmSupplyGoodsDetailDto.getSizeNo())){
									try {
										DeleteBuilder<SupplyGoodsDetailDto, String> mDeleteBuilder = supplyGoodsDetailDtoHelp.deleteBuilder();
										mDeleteBuilder.setWhere(mDeleteBuilder.where()
												.eq("supplyGoodsNo", mSupplyGoodsDto.getSupplyGoodsNo())
												.and().eq("goodsItemCode", mGoods.getCode())
												.and().eq("goodsBrandNo", mGoods.getBrandNo())
												.and().eq("sizeNo", mSupplyGoodsDetailDto.getSizeNo()));
										mDeleteBuilder.delete();
									} catch (SQLException e) {
										// A failed delete is only printed, and the loop moves on
										// to the next row.
										e.printStackTrace();
									}
								}
							}
						} else {
							// A ticked row with no size deletes every stored row for this order,
							// item code and brand, whatever their size.
							try {
								DeleteBuilder<SupplyGoodsDetailDto, String> mDeleteBuilder = supplyGoodsDetailDtoHelp.deleteBuilder();
								mDeleteBuilder.setWhere(mDeleteBuilder.where()
										.eq("supplyGoodsNo", mSupplyGoodsDto.getSupplyGoodsNo())
										.and().eq("goodsItemCode", mGoods.getCode())
										.and().eq("goodsBrandNo", mGoods.getBrandNo()));
								mDeleteBuilder.delete();
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Both counts are set to the number of rows ticked on this screen, so ticking
				// sizes 38, 39 and 40 sets each of them to 3.
				mSupplyGoodsDto.setNotifyAmount(list.size());
				mSupplyGoodsDto.setAmount(list.size());
				for (SupplyGoodsDetailDto mSupplyGoodsDetailDto : list) {
					// Each saved row gets a new UUID before createIfNotExists, so a row with an
					// earlier UUID is written again under the new one.
					mSupplyGoodsDetailDto.setUuid(RandomUtils.getCreateUUID());
					supplyGoodsDetailDtoHelp.createIfNotExists(mSupplyGoodsDetailDto);
				}
				
				// The header is written only after every detail row has been created.
				supplyGoodsDtoHelp.update(mSupplyGoodsDto);
				setResult(RESULT_OK);
				finish();
			} catch (SQLException e) {
				// Any SQLException from the query, the inserts or the header update shows the
				// add-failed toast, and the screen stays open without a result.
				showToast(getString(R.string.AddFail));
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}
