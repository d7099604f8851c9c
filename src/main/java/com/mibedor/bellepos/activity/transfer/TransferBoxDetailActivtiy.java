/*
 * Lists the detail lines packed in one box of a transfer bill. The box number and quantity come
 * from the TRANSFER_ARRAY extra, at index 0 and index 1, and the bill number comes from
 * TRANSFER_TAG. onCreate must call initView before queryData, because initView sets boxNo and
 * mAdapter, and both are used when the query runs. queryData loads the lines for that bill and box
 * on a background Task and passes them to ListAdapter. ListAdapter groups consecutive rows that
 * share an item code under one header.
 */
package com.mibedor.bellepos.activity.transfer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.transfer.TransferDetailDtl;
import com.mibedor.bellepos.db.impl.TransferDetailDtlDao;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.List;

public class TransferBoxDetailActivtiy extends BaseActivity {

	/**
	 * Intent keys shared with TransferBoxAlreadyActivity: TRANSFER_TAG carries the bill number and
	 * TRANSFER_ARRAY carries the box row.
	 */
	public static final String TRANSFER_TAG = "TRANSFER_TAG";
	public static final String TRANSFER_ARRAY = "TRANSFER_ARRAY";

	private ListView mListView;
	private ListAdapter mAdapter;
	private TransferDetailDtlDao transferDetailDtlDao;
	private String billNo;
	private String boxNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_box_detail);
		transferDetailDtlDao = new TransferDetailDtlDao(this);
		billNo = getIntent().getStringExtra(TRANSFER_TAG);

		initTitleView();
		initView();
		queryData();
	}

	@Override
	protected void initTitleView() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.title);
		mTitleBar.setTitleText(getString(R.string.boxDetail));
		mTitleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.VISIBLE);
		mTitleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		mTitleBar.setBtnLeftOnclickListener(this);

	}

	@Override
	protected void initView() {
		// The array needs at least two entries; a shorter one throws on array[1].
		String[] array = getIntent().getStringArrayExtra(TRANSFER_ARRAY);
		TextView box = (TextView) findViewById(R.id.boxId);
		TextView total = (TextView) findViewById(R.id.total);
		 boxNo = array[0];
		String qty = array[1];

		box.setText(boxNo);
		total.setText(qty + getString(R.string.piece));
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);
	}

	private void queryData() {
		ThreadUtils.getInstance().execuse(new Task(this) {

			@Override
			public void onstart() {
				super.onstart();
				TransferBoxDetailActivtiy.this.startProgressDialog();
			}

			// Dismisses the dialog here as well as in finish, so an error closes it at once.
			@Override
			public void onErray(Object obj, Integer what) {
				super.onErray(obj, what);
				TransferBoxDetailActivtiy.this.showToast(obj.toString());
				TransferBoxDetailActivtiy.this.dismissProgressDialog();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void doInUI(Object obj, Integer what) {
				if (what == 100) {
					List<TransferDetailDtl> list = (List<TransferDetailDtl>) obj;
					mAdapter.setData(list);
				}
			}

			@Override
			public void doInBackground() {
				// Runs on the worker thread. The list goes out as the posted object with code 100,
				// and doInUI casts it back.
				List<TransferDetailDtl> list = transferDetailDtlDao
						.queryByBillNoAndBoxNo(billNo, boxNo);
				transfer(list, 100);
			}

			@Override
			public void finish() {
				super.finish();
				TransferBoxDetailActivtiy.this.dismissProgressDialog();
			}

		});
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:

			finish();
			break;

		}

	}

	class ListAdapter extends BaseAdapter {
		private List<TransferDetailDtl> mList;

		@Override
		public int getCount() {
			// Returns 0 until setData has been called, so the list is empty before the query
			// finishes.
			return mList == null ? 0 : mList.size();
		}

		public void setData(List<TransferDetailDtl> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public TransferDetailDtl getItem(int position) {
			// Returns null until setData has been called. Otherwise it returns the row, and
			// getView uses it to compare item codes with the rows on either side.
			return mList == null ? null
					: (mList.size() < position ? null : mList.get(position));
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; no code here reads item ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder ;
			if (convertView == null) {
				// The view is inflated without a parent, and the holder caches its child views for
				// recycling.
				convertView = getLayoutInflater().inflate(
						R.layout.transfer_box_detail_item, null);
				holder = new Holder();
				holder.rel = convertView.findViewById(R.id.rel);
				holder.line1 = convertView.findViewById(R.id.line1);
				holder.line2 = convertView.findViewById(R.id.line2);
				holder.itemCode = (TextView) convertView
						.findViewById(R.id.itemCode);
				holder.itemName = (TextView) convertView
						.findViewById(R.id.itemName);
				holder.color = (TextView) convertView
						.findViewById(R.id.colorTv);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				holder.sum = (TextView) convertView.findViewById(R.id.sum);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Hides the header (rel and line1) when the row has the same item code as the row
			// before it. For codes A, A, B, row 0 shows its header, row 1 hides it and row 2 shows
			// it. Visibility is set on both branches because recycled views keep their old state.
			TransferDetailDtl dtl = mList.get(position);
			 if (position > 0) {
				if (dtl.getItemCode().equals(
						getItem(position - 1).getItemCode())) {
					holder.rel.setVisibility(View.GONE);
					holder.line1.setVisibility(View.GONE);
				} else {
					holder.rel.setVisibility(View.VISIBLE);
					holder.line1.setVisibility(View.VISIBLE);
				}
			} else {
				holder.rel.setVisibility(View.VISIBLE);
				holder.line1.setVisibility(View.VISIBLE);
			}
			// line2 gets the middle background when the next row has the same item code, and the
			// bottom background otherwise or on the last row. For A, A, B this gives middle,
			// bottom, bottom.
			if (position < getCount() - 1) {
				if (dtl.getItemCode().equals(
						getItem(position + 1).getItemCode())) {
					holder.line2.setBackgroundResource(R.drawable.transfer_middle_bg);
				} else {
					holder.line2.setBackgroundResource(R.drawable.transfer_down_bg);
				}
			}else{
				holder.line2.setBackgroundResource(R.drawable.transfer_down_bg);
			}
			holder.itemCode.setText(dtl.getItemCode());
			holder.itemName.setText(dtl.getItemName());
			holder.color.setText(dtl.getColorName());
			holder.size.setText(dtl.getSizeNo());
			// The count shown is the send-out quantity of the line.
			holder.sum.setText(String.valueOf(dtl.getSendOutQty()));
			return convertView;
		}

		class Holder {
			private TextView itemCode;
			private TextView itemName;
			private TextView color;
			private TextView size;
			private TextView sum;
			private View rel;
			private View line1;
			private View line2;
		}
	}
}
