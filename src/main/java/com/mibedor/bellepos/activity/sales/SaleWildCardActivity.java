/*
 * Lets the user pick a wildcard from all SaleWildcardDto rows in the database and hands the choice
 * back to the caller. The previous choice arrives through the shared extra of FlashIntentUtils.
 * The rows are loaded on a background Task, and doInUI marks the row whose wildcard number matches
 * before giving the list to the adapter. Toggling a row clears the flag on every row with a
 * different wildcard number. The confirm button writes the checked row, or null, back through
 * FlashIntentUtils and finishes with RESULT_OK.
 */
package com.mibedor.bellepos.activity.sales;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.j256.ormlite.dao.Dao;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.sales.SaleWildcardDto;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.util.FlashIntentUtils;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.SearchTitleBarView;

import java.sql.SQLException;
import java.util.List;

public class SaleWildCardActivity extends BaseActivity {

	private ListView mListView;
	private ListAdapter mAdapter;

	private List<SaleWildcardDto> mList;

	private Dao saleWildCardDao;
	private SaleWildcardDto saleWildCard;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_outside_callipers);

		saleWildCardDao = DbManager.getInstance(this).getDao(SaleWildcardDto.class);
		// The previous selection is read once here; null means no row is preselected.
		saleWildCard = (SaleWildcardDto)FlashIntentUtils.getInstance().getExtra();
		initTitleView ();
		initView();
		initData();
	}

	@Override
	protected void initTitleView() {
		SearchTitleBarView titleBarView = (SearchTitleBarView) findViewById(R.id.title);
		titleBarView.changeBackground(R.drawable.off_line_bg);
		titleBarView.setSearchVisible(View.GONE);
		titleBarView.setLeftBack(R.drawable.goodsinto_backbtn_bg);
		titleBarView.setTitle("外卡");
		titleBarView.setLeftOnclickListener(new View.OnClickListener() {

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

		Button sureBtn = (Button)findViewById(R.id.sureBtn);
		// sureBtn is the only view that registers the activity as listener, so click does not
		// check the view id.
		sureBtn.setOnClickListener(this);

		mListView = (ListView)findViewById(R.id.listView);
		mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);
	}


	private void initData() {
		ThreadUtils.getInstance().execuse(new Task(this) {

			@Override
			public void finish() {

			}

			@Override
			public void doInBackground() {
				try {
					// The query has no where clause, so it loads every wildcard row.
					mList = saleWildCardDao.queryBuilder().query();
					transfer("db",100);
				} catch (SQLException e) {
					transfer("db",101);
					e.printStackTrace();
				}

			}

			@Override
			public void doInUI(Object t, Integer type) {
				switch(type) {
				case 100:
					if (saleWildCard != null) {
						// Rows are matched by wildcard number, not by object identity, because the
						// extra and the queried rows are separate instances.
						for (SaleWildcardDto dto : mList) {
							if (dto.getWildcardNo().equals(saleWildCard.getWildcardNo())) {
								dto.setIsCheck(true);
							}
						}
					}
					if (mAdapter != null) {
						mAdapter.setData(mList);
					}
					break;
				}

			}

		});
	}


	@Override
	protected void click(View v) {
		//吧选择的结果放好
		if (mAdapter != null && mAdapter.getList() != null) {
			List<SaleWildcardDto> mList = mAdapter.getList();
			SaleWildcardDto saleWildcard = null;
			for (SaleWildcardDto dto : mList) {
				// The loop does not stop at the first hit, so if several rows are checked the last
				// one wins; if none is checked, null is handed back.
				if (dto.getIsCheck()) saleWildcard = dto;
			}
			// The choice is stored before setResult and finish so that the caller can read it when
			// it handles the result.
			FlashIntentUtils.getInstance().putExtra(saleWildcard);
			setResult(Activity.RESULT_OK);
			finish();
		}

	}



	class ListAdapter extends BaseAdapter {
		private List<SaleWildcardDto> saleWildcardList;

		@Override
		public int getCount() {
			return saleWildcardList == null ? 0: saleWildcardList.size();
		}

		public void setData(List<SaleWildcardDto> mList){
			this.saleWildcardList = mList;
			notifyDataSetChanged();
		}

		public List<SaleWildcardDto> getList() {
			return this.saleWildcardList;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.sale_wild_card_item, null);
				holder = new Holder();
				holder.names = (ToggleButton)convertView.findViewById(R.id.names);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}

			final SaleWildcardDto saleWildcardDto = saleWildcardList.get(position);
			if (saleWildcardDto == null) {
				convertView = null;
			}else {
				holder.names.setTextOff(saleWildcardDto.getWildcardName());
				holder.names.setTextOn(saleWildcardDto.getWildcardName());
				holder.names.setText(saleWildcardDto.getWildcardName());
				// The checked state is restored from the row's flag on every bind, because
				// recycled ToggleButtons keep the state of whatever row they showed before.
				holder.names.setChecked(saleWildcardDto.getIsCheck());
				holder.names.setOnClickListener(new View.OnClickListener() {

					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						boolean isCheck = saleWildcardDto.getIsCheck();
						// Example: with A checked and B unchecked, tapping B sets B true and the
						// loop clears A; tapping B again sets it false, leaving no row checked.
						saleWildcardDto.setIsCheck(!isCheck);
						for (SaleWildcardDto wd : saleWildcardList) {
							if (!wd.getWildcardNo().equals(saleWildcardDto.getWildcardNo())) {
								wd.setIsCheck(false);
							}
						}
						// The whole list is redrawn so that rows whose flags the loop just cleared
						// show as unchecked.
						notifyDataSetChanged();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
				}
			return convertView;
		}

		class Holder {
			ToggleButton names;
		}

	}
}
