/*
 * Starts a new supply record on this device. On creation it shows today's date and generates a
 * supply number that no row in the local SupplyGoodsDto table already uses. The user then picks an
 * operator through SelectOperatorUserActivity. Confirming saves a record with zero quantities
 * under that number and opens UploadSupplyGoodsActivity for it. The number is made once in
 * initData and kept in supplyGoodsNo for clickSure. shopAssistant stays null until
 * onActivityResult fills it, and clickSure refuses to save while it is null.
 */
package com.mibedor.bellepos.activity.supplygoods;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.mibedor.base.BaseActivity;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.SelectOperatorUserActivity;
import com.mibedor.bellepos.bean.ShopAssistant;
import com.mibedor.bellepos.bean.supplygoods.SupplyGoodsDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.RandomUtils;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;
import java.util.Date;

public class AddSupplyGoodsActivity extends BaseActivity{
	private TitleBarView titleBarView;
	private RelativeLayout operator_user_rl;//操作员
	private TextView operate_user_tv;//操作员名称
	private ShopAssistant shopAssistant;
	private TextView date_tv;//日期
	private TextView remark_tv;//备注
	private Button confirm_btn;//确认按钮
	private TextView supply_no_tv; //补货编号
	private String supplyGoodsNo;//补单号
	private View scoreHeadv;
	/**
	 * DAO for the local supply table with String ids, obtained in initData; clickSure relies on
	 * initData having set it during onCreate.
	 */
	protected Dao<SupplyGoodsDto,String> helper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_supply_goods);
		initTitleView();
		initView();
		initData();
		
	}
	@Override
	protected void initTitleView() {
		scoreHeadv = findViewById(R.id.score_head);
		titleBarView = (TitleBarView) scoreHeadv.findViewById(R.id.title_bar);
		titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitleText(getString(R.string.AddSupplyGoods));
		titleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddSupplyGoodsActivity.this.finish();
			}
		});
	}

	@Override
	protected void initView() {
		operator_user_rl = (RelativeLayout) findViewById(R.id.operator_user_rl);
		operate_user_tv = (TextView) findViewById(R.id.operate_user_tv);//操作员名称
		date_tv = (TextView) findViewById(R.id.date_tv);//日期
		remark_tv = (TextView) findViewById(R.id.remark_tv);//备注
		confirm_btn = (Button) findViewById(R.id.confirm_btn);//确认按钮
		supply_no_tv = (TextView) findViewById(R.id.supply_no_tv);
		confirm_btn.setOnClickListener(this);
		operator_user_rl.setOnClickListener(this);
	}
	/**
	 * 初始化日期并生成不重复的补单号
	 */
	private void initData() {
		helper = DbManager.getInstance(getApplicationContext()).getDao(SupplyGoodsDto.class);
		String data = DateUtil.date("yyyy-MM-dd",System.currentTimeMillis());
		date_tv.setText(getString(R.string.Date)+data);
		supplyGoodsNo = createSupplyGoodsNo();
		boolean isSuccess = false;
		QueryBuilder<SupplyGoodsDto, String> builder;
		// Keeps generating new numbers until no stored row has the same supplyGoodsNo; on a
		// SQLException the loop stops and the last generated number is shown without a finished
		// check.
		while(!isSuccess){
			try {
				builder = helper.queryBuilder();
				Where<SupplyGoodsDto, String> goodsNoWhere = builder.where();
				// The column name must match the SupplyGoodsDto field that stores the number, or
				// the count will not find existing numbers.
				goodsNoWhere.eq("supplyGoodsNo", supplyGoodsNo);
				int count = (int) builder.countOf();
				if(count > 0){
					supplyGoodsNo = createSupplyGoodsNo();
					continue;
				}
				isSuccess = true;
			} catch (SQLException e) {
				e.printStackTrace();
				break;
			}
		}
		supply_no_tv.setText(supplyGoodsNo);
	}
	/**
	 * 生成补单号
	 */
	public String createSupplyGoodsNo(){
		StringBuffer stringBuffer = new StringBuffer("BH");
		String shopNo = PreferenceUtils.getPrefString(this, "shopNo", "");
		stringBuffer.append(shopNo);
		String dateString = DateUtil.dateToString(new Date(), "yyMMdd");
		stringBuffer.append(dateString);
		stringBuffer.append(RandomUtils.getRandomNumbers(2));
		stringBuffer.append(RandomUtils.getRandomLetters(2));
		return stringBuffer.toString().toUpperCase();
	}
	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:
			clickSure();
			break;
		case R.id.operator_user_rl:
			Intent operatorIntent = new Intent(this, SelectOperatorUserActivity.class);
			// Request code 100 must match the case handled in onActivityResult.
			startActivityForResult(operatorIntent, 100);
			break;
		}
	}
	void clickSure() {
		if(shopAssistant == null){
			showToast(getString(R.string.Choice_OperateUser));
		}else{
			SupplyGoodsDto mSupplyGoodsDto = new SupplyGoodsDto();
			// A new record starts with both quantities and status at 0.
			mSupplyGoodsDto.setAmount(0);
			mSupplyGoodsDto.setNotifyAmount(0);
			mSupplyGoodsDto.setCreateTime(System.currentTimeMillis());
			mSupplyGoodsDto.setOperatorUser(shopAssistant.getAssistantName());
			mSupplyGoodsDto.setOperatorUserNo(shopAssistant.getAssistantNo());
			mSupplyGoodsDto.setOperatorUserId(shopAssistant.getId());
			mSupplyGoodsDto.setStatus(0);
			mSupplyGoodsDto.setSupplyGoodsNo(supplyGoodsNo);
			mSupplyGoodsDto.setRemark(remark_tv.getText().toString());
			mSupplyGoodsDto.setUploadFailReason("");
			try {
				// ORMLite inserts only if no row with the same id exists; otherwise it returns the
				// stored row and the code still moves on to the next screen.
				helper.createIfNotExists(mSupplyGoodsDto);
				// 进入补货商品页面
				Intent mIntent = new Intent(this, UploadSupplyGoodsActivity.class);
				mIntent.putExtra("supplyGoodsNo", mSupplyGoodsDto.getSupplyGoodsNo());
				startActivity(mIntent);
				// Closing this screen keeps Back from returning here, where a second confirm would
				// reuse the same number.
				finish();
			} catch (SQLException e) {
				e.printStackTrace();
				showToast(getString(R.string.AddSupplyGoodsFail));
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled selection leaves any earlier operator in place.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 100:
				// The extra key must match the one SelectOperatorUserActivity puts in its result.
				shopAssistant = (ShopAssistant) data.getSerializableExtra("operatorUser");
				operate_user_tv.setText(getString(R.string.OperateUser)+shopAssistant.getAssistantName());
				break;
			}
		}
	}
}
