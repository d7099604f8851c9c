/*
 * Lists the box detail rows passed in through the "BillTransferNtDtls" extra. The right title
 * button toggles between the rows whose quantity differs from the expected total and all rows. The
 * isDiffShow flag says which view the next toggle will show, and refreshlistview flips it on each
 * call. initDate first sets an adapter over the full list and then toggles once, so the screen
 * opens on the difference view.
 */
package com.mibedor.bellepos.activity.notify;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.notify.NotifyBoxDetailAdapter;
import com.mibedor.bellepos.bean.notify.BillTransferNtBarDtlDto;
import com.mibedor.bellepos.util.ListUtils;
import com.mibedor.bellepos.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 箱明细，可切换显示全部或仅有差异的明细
 */
public class NotifyBoxDetailActivity extends BaseActivity {
	
	private TitleBarView titleBar;
	private ListView listview;
	private NotifyBoxDetailAdapter adapter;
	private List<BillTransferNtBarDtlDto> billTransferNtDtlDtos;
	
	/**
	 * True means the next refreshlistview call filters to differing rows; it starts true so that
	 * the call from initDate shows the differences first.
	 */
	private boolean isDiffShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifytransferbybill);
		initTitleView();
		initView();
		initDate();
  
	}

	@Override
	protected void click(View v) {
		if(v.getId() == R.id.title_btn_right_more){
			refreshlistview();
		}else if(v.getId() == R.id.title_btn_left){
			finish();
		}
	}

	@Override
	protected void initTitleView() {
		titleBar = (TitleBarView) findViewById(R.id.titleBar);
		titleBar.setCommonTitle(View.VISIBLE,View.VISIBLE,View.VISIBLE);
		titleBar.setTitleText(getString(R.string.boxDetail));
		titleBar.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
		titleBar.setRightMoreVis(View.VISIBLE);
		titleBar.setBtnRightMore(R.drawable.show_differ_img);
		titleBar.setBtnRightMoreClickListener(this);
		titleBar.setBtnLeftOnclickListener(this);
	}

	@Override
	protected void initView() {
		// Hides the reference row and its divider, and swaps the empty-state image for the box
		// picture.
		findViewById(R.id.rel1).setVisibility(View.GONE);
		findViewById(R.id.line_below_ref).setVisibility(View.GONE);
		findViewById(R.id.imageView1).setBackgroundResource(R.drawable.no_boxno_bg);
		listview = (ListView) findViewById(R.id.listview);
		listview.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
		listview.setDividerHeight(0);
		listview.setPadding(0, 0, 0, 0);
		listview.setVerticalScrollBarEnabled(false);
	}
	
	private void initDate() {
		// The extra must hold a non-null list, because refreshlistview reads its size directly.
		billTransferNtDtlDtos = (List<BillTransferNtBarDtlDto>) getIntent().getExtras().getSerializable("BillTransferNtDtls");
		refreshListView(billTransferNtDtlDtos);
		refreshlistview();
	}
	
	private void refreshListView(List<BillTransferNtBarDtlDto> billTransferNtDtlDtos){
		// Adapter over the full list; refreshlistview later only swaps its rows through
		// updateListView.
		adapter = new NotifyBoxDetailAdapter(this, billTransferNtDtlDtos);
		listview.setAdapter(adapter);
	}
	
	/**
	 * 刷新列表
	 */
	private void refreshlistview(){
		if(isDiffShow){
			List<BillTransferNtBarDtlDto> tmpBillTransferNtDtlDtos = new ArrayList<>();
			for(int i = 0 ; i < billTransferNtDtlDtos.size(); i++){
				BillTransferNtBarDtlDto tmp = billTransferNtDtlDtos.get(i);
				int total ;
				// Expected total: with status 1 only the sent quantity counts, otherwise sent plus
				// waiting. For example, status 2 with sendQty 3, waitQty 2 and qty 4 gives a total
				// of 5, so the row differs; status 1 with sendQty 5 and qty 5 does not.
				if(tmp.getStatus()==1){
					total = tmp.getSendQty();
				}else{
					total = tmp.getSendQty() + tmp.getWaitQty();
				}
				if(tmp.getQty() != total){
					tmpBillTransferNtDtlDtos.add(tmp);
				}
			}
			adapter.updateListView(tmpBillTransferNtDtlDtos);
			// The button icon now offers the all-rows view.
			titleBar.setBtnRightMore(R.drawable.show_all_img);
			// An empty difference list shows the no_differ view, which is hidden again only when
			// switching back to all rows.
			if(ListUtils.isEmpty(tmpBillTransferNtDtlDtos)){
				findViewById(R.id.no_differ).setVisibility(View.VISIBLE);
			}
			isDiffShow = false;
		}else{
			findViewById(R.id.no_differ).setVisibility(View.GONE);
			// Shows the full original list again and sets the icon to offer the difference view.
			adapter.updateListView(billTransferNtDtlDtos);
			titleBar.setBtnRightMore(R.drawable.show_differ_img);
			isDiffShow = true;
		}
	}
	
	

}
