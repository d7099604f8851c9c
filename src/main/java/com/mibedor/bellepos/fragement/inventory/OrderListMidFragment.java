/*
 * Shows a paged list of stock-check bills from the local database and lets the user select one
 * row, start a follow-up check from the two buttons, or restore or delete a bill by long press.
 * initList resets paging and bumps a generation counter. queryFromDB then runs the query on a
 * worker thread and posts the rows to the main thread, where results from older generations are
 * dropped and rows are appended 20 at a time. The adapter reports the selection through
 * checkChange into checkIndex, which the button and long-press handlers read and shift. A receiver
 * registered in onResume and removed in onPause calls loadComlete, which reloads the list when a
 * listed bill matches the broadcast one.
 */
package com.mibedor.bellepos.fragement.inventory;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.mibedor.base.BaseModel;
import com.mibedor.base.util.Logger;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.activity.inventory.InventoryCheckAgainActivity;
import com.mibedor.bellepos.activity.inventory.InventoryRealityActivity;
import com.mibedor.bellepos.adapter.inventory.InventoryCompleteListAdapter;
import com.mibedor.bellepos.bean.NetErrorMsgBean;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.broadcast.LoadInventoryReceiver;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.db.dao.InventoryDao;
import com.mibedor.bellepos.db.dao.NetErrorMsgDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.rfid.RecordRfidDbManager;
import com.mibedor.bellepos.util.BillNoUtil;
import com.mibedor.bellepos.util.ShopUtil;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.common.AlertDialogUtil;
import com.mibedor.bellepos.view.CustomListView;
import com.mibedor.bellepos.view.dialog.InventoryRecoverDialog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrderListMidFragment extends BaseViewPageFragment implements InventoryCompleteListAdapter.InventoryCheckListener,LoadInventoryReceiver.LoadCompleteListener {
	

	public static final String ACTION_NAME="sendBroadcast";
	private LoadInventoryReceiver mReceiver;

	/**
	 * Set in setBaseView, so getInstance returns null until a view has been built and afterwards
	 * returns the most recently built fragment.
	 */
	private static OrderListMidFragment instance;

	public static OrderListMidFragment getInstance() {
		return instance;
	}
	
	protected InventoryCompleteListAdapter adapter;
	
	protected CustomListView listView;
	/**
	 * Handed to the adapter in initView; queryFromDB clears and appends to it on the main thread
	 * and then notifies the adapter.
	 */
	protected List<BaseModel> list = new ArrayList<BaseModel>();
	private Handler handler = new Handler();

	protected int total = 0;
	/**
	 * One-based page used for the query offset: startIndex is (pageNo - 1) * 20, so page 3 reads
	 * from offset 40.
	 */
	protected int pageNo = 1;

	private TextView fpButton, xpButton;

	public String searchKey;
	

	private Dao orderDao;
	/**
	 * Holds the rows of the latest accepted query only, replaced each time a result is applied.
	 */
	protected List<BillCheckstkDto> lCheckstkDtos=null;
	
	protected boolean isLoadMore = false;
	/**
	 * Each query captures this value when it starts, and its result is applied only if the value
	 * is unchanged when the result arrives.
	 */
	private int queryGeneration = 0;
	
	@Override
	protected View setBaseView() {
		instance = this;
		return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_list_complete, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The receiver is created once and reused, and it is registered on every resume and
		// unregistered on every pause so the two calls stay paired.
		if(mReceiver==null){
			mReceiver=new LoadInventoryReceiver();
		}
		mReceiver.setListener(this);
		registerBoradcastReceiver();
		// Reloads from the first page on each resume, so changes made in the activities this
		// screen opens are shown on return.
		initList();
	}

	@Override
	public void onPause() {

		super.onPause();
		unRegisterBoradcast();
	}

	public void search(String searchKey) {
		// The key is not captured; the worker thread reads the field when its query runs.
		this.searchKey = searchKey;
		initList();
	}

	@Override
	protected void initView() {
		fpButton = (TextView) baseView.findViewById(R.id.fp);
		xpButton = (TextView) baseView.findViewById(R.id.xp);

		fpButton.setOnClickListener(this);
		xpButton.setOnClickListener(this);
		listView = (CustomListView) baseView.findViewById(R.id.lv);
		// Passing this fragment makes checkChange receive the adapter's selection changes.
		adapter = new InventoryCompleteListAdapter(getActivity(),this);
		adapter.setList(list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnLoadListener(onLoadMoreListener);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
	}

	private Dao billDao;

	@Override
	protected void initData() {
		// DAO for the detail rows, used by the restore button to reset their upload flag.
		if (billDao == null)
			billDao = DbManager.getInstance(getActivity()).getDao(
					BillCheckstkDtlDto.class);
	}

	protected void initList() {
		// Clearing isLoadMore makes the posted result replace the list instead of appending to it.
		isLoadMore = false;
		queryGeneration++;
		pageNo = 1;
		total = 0;
		queryFromDB();
	}

	@Override
	protected void click(View v) {
		switch (v.getId()) {
		case R.id.fp:
			if(ShopUtil.IsOpenRfid(context)){
				showToast("开启了rfid作业不允许复盘");
				return;
			}
			// Exits when nothing is selected or the selection lies outside the current list.
			if (checkIndex == -1 || adapter == null || adapter.getList() == null|| adapter.getList().size()<1 || checkIndex >= adapter.getList().size())
				  return;
			BillCheckstkDto billCheckstkDto = (BillCheckstkDto) adapter
					.getList().get(checkIndex);
			// Only bills with checkAgain 0 qualify. The listed object is changed in place to
			// checkAgain 1, a fresh id and an unconfirmed flag, and passed to the activity without
			// being saved here; the break then reaches super.click.
			if (billCheckstkDto != null && billCheckstkDto.getCheckAgain() == 0) {
				billCheckstkDto.setCheckAgain(1);
				billCheckstkDto.setCheckAgainId(""+System.currentTimeMillis());
				billCheckstkDto.setId(BillNoUtil.generateChackDetailId(getActivity()));
				billCheckstkDto.setConfirmFlag(BillCheckstkDto.CONFIRM_NOT);
				Intent intent = new Intent();
				intent.putExtra("data", billCheckstkDto);
				intent.setClass(getActivity(), InventoryCheckAgainActivity.class);
				startActivity(intent);
				break;
			}
			return;
		case R.id.xp:
			if (checkIndex == -1)
				return;
			
			// A selection beyond the list end, left after rows were removed, is cleared instead of
			// used.
			if(checkIndex>=adapter.getList().size()){
				checkIndex = -1;
				adapter.setCheckIndex(checkIndex);
				return;
			}
			
			billCheckstkDto = (BillCheckstkDto) adapter.getList().get(checkIndex);
			if (billCheckstkDto != null && billCheckstkDto.getCheckAgain() == 0) {
				try {
					// Same preparation with checkAgain 4, but the row is saved through
					// orderDao.create before the activity opens.
					billCheckstkDto.setCheckAgain(4);
					billCheckstkDto.setCheckAgainId(""+System.currentTimeMillis());
					billCheckstkDto.setId(BillNoUtil.generateChackDetailId(getActivity()));
					billCheckstkDto.setConfirmFlag(BillCheckstkDto.CONFIRM_NOT);
					orderDao.create(billCheckstkDto);
					Intent intent = new Intent();
					intent.putExtra("data", billCheckstkDto);
					intent.setClass(getActivity(), InventoryRealityActivity.class);
					startActivity(intent);
				} catch (SQLException e) {
					e.printStackTrace();
					showToast("保存失败");
					// Reloading replaces the object that was changed in memory with the rows
					// actually stored.
					initList();
				}
				break;
			}
			return;
		}
		// Reached for other view ids and after either successful branch, whose break skips the
		// early returns.
		super.click(v);
	}

	// 下拉刷新
	private CustomListView.OnRefreshListener onRefreshListener = new CustomListView.OnRefreshListener() {

		public void onRefresh() {
			// 刷新
			initList();
		}
	};

	// 加载更多
	private CustomListView.OnLoadMoreListener onLoadMoreListener = new CustomListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// pageNo was already advanced by the last full page, so this query reads the next 20
			// rows.
			isLoadMore = true;

			queryFromDB();

		}

	};

	// 数据加载完毕
	protected void listLoadComplete() {

		// Both indicators are ended because one method serves pull-to-refresh and load-more alike.
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		listView.onLoadMoreComplete();
	}

	// 查询数据库
	protected void queryFromDB() {
		// The DAO is fetched lazily on the main thread before the worker starts; the button
		// handlers also use it.
		if (orderDao == null)
			orderDao = DbManager.getInstance(getActivity()).getDao(
					BillCheckstkDto.class);
		// The paging state is taken when the query starts, so a later refresh cannot change it.
		final int generation = queryGeneration;
		final boolean loadMore = isLoadMore;
		// Example: with pageNo 2 the query starts at row 20.
		final int startIndex = (pageNo - 1) * 20;
		ThreadUtils.getInstance().excute(new Runnable() {
			
			@Override
			public void run() {
				List<BillCheckstkDto> result = null;
				try {
					result = InventoryDao.getInstance(getActivity()).getAlreadyOrderListWithRealQty(startIndex,searchKey);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// The result is copied into a final local so the posted Runnable can use it; on
				// SQLException it stays null and is treated as an empty page.
				final List<BillCheckstkDto> queried = result;
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// A view already torn down gets no update.
							if (listView == null) {
								return;
							}
							// A query started before a later refresh or search is dropped.
							if (generation != queryGeneration) {
								return;
							}
							lCheckstkDtos = queried;
							
							if (loadMore == false) {
								if (list != null) {
									list.clear();
								}
								// On a fresh load the selection survives only if it falls in the
								// first 20 rows reloaded; a checkIndex of 25 becomes -1.
								if (checkIndex>=20) {
									checkIndex = -1;
									if(adapter!=null)adapter.setCheckIndex(checkIndex);
								} else {

									if(adapter!=null)adapter.notifyDataSetChanged();
								}

							}
							if (lCheckstkDtos != null && lCheckstkDtos.size() > 0) {
								// A full page of 20 means more rows may follow, so the page
								// advances and the footer shows; with exactly 20 rows in total the
								// next load returns nothing and hides it.
								if (lCheckstkDtos.size() >= 20) {
									pageNo++;
									listView.showFooterView();
								} else {
									listView.hideFooterView();
								}
								for (BillCheckstkDto billDro : lCheckstkDtos) {
									list.add(billDro);
								}
							} else {
								listView.hideFooterView();
							}
							listLoadComplete();
						}
					});
				
			}
		});
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The adapter index is the clicked position minus one, so position 1 opens list entry
			// 0.
			BillCheckstkDto billCheckstkDto = (BillCheckstkDto) adapter.getList().get(
					position - 1);
			Intent intent = new Intent();
			intent.putExtra("data", billCheckstkDto);
			intent.setClass(getActivity(), InventoryRealityActivity.class);
			getActivity().startActivity(intent);
			SensorsDataAutoTrackHelper.trackListView(parent, view, position);

		}

	};



	/**
	 * Index into the adapter list of the selected row, or -1 when none is selected.
	 */
	private int checkIndex = -1;

	@Override
	public void checkChange(HashMap<Integer, Boolean> checkMap) {
		// A null or empty map clears checkIndex without touching the button backgrounds.
		if (checkMap == null || checkMap.size() < 1)
			checkIndex = -1;
		else {
			int index = -1;
			Iterator<Map.Entry<Integer, Boolean>> iter = checkMap.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iter.next();
				// The last true entry in the map's iteration order wins; for {2=false, 5=true}
				// checkIndex becomes 5.
				if (entry.getValue()) {
					index = entry.getKey();
				}
			}

			if (index == -1) {
				checkIndex = -1;
				fpButton.setBackground(getResources().getDrawable(
						R.drawable.inv_gray_bg));
				xpButton.setBackground(getResources().getDrawable(
						R.drawable.inv_gray_bg));
			}else {
				checkIndex = index;
				fpButton.setBackground(getResources().getDrawable(
						R.drawable.addinvoice_cannelbtn_bg));
				xpButton.setBackground(getResources().getDrawable(
						R.drawable.addinvoice_surebtn_bg));
			}
		}
	}
	
	public void registerBoradcastReceiver(){  
		IntentFilter myIntentFilter = new IntentFilter();  
		// Only broadcasts with this action reach loadComlete.
		myIntentFilter.addAction(ACTION_NAME);
		//注册广播        
		getActivity().registerReceiver(mReceiver, myIntentFilter);
    }  
  
    //注销广播  
    public void unRegisterBoradcast(){  
    	if(mReceiver!=null)
       getActivity().unregisterReceiver(mReceiver);  
    } 
	
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,
				final int position,  long id) {
			// The item is taken from the list view's adapter at the raw position, while the index
			// adjustments below use position - 1.
			final BillCheckstkDto billCheckstkDto = (BillCheckstkDto) listView.getAdapter().getItem(position);
			if(billCheckstkDto==null)
				return true;
			
			// Kept so the in-memory flag can be set back if the restore transaction fails.
			final int confirmFlag = billCheckstkDto.getConfirmFlag();
			
			final InventoryRecoverDialog dialog = new InventoryRecoverDialog(getActivity());
			
			// 设置标题
			dialog.setTitle(getString(R.string.operationHint));
			dialog.setMessage(getString(R.string.isDeleteBillNo));
			// 取消按钮及其监听
			dialog.setCancelButton(getString(R.string.cannel),new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View view) {
					dialog.dismiss();
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				}
			});

			// 复原按钮及其监听
			if(!ShopUtil.IsOpenRfid(context)||(ShopUtil.IsOpenRfid(context)&&billCheckstkDto
							.getConfirmFlag() == BillCheckstkDto.CONFIRM_YES)){
				dialog.setRecoverButton(getString(R.string.recoveryBill),new View.OnClickListener() {

					@Override
					@SensorsDataInstrumented
					public void onClick(View view) {
						billCheckstkDto.setConfirmFlag(BillCheckstkDto.CONFIRM_NOT);
						
						boolean isSuccess = false;
						
						try {
							// With autocommit off, the detail update and the header update are
							// committed together or rolled back together.
							DbManager.setAutoCommit(billDao, false);
							
							UpdateBuilder updateBuilder = billDao.updateBuilder();
							// Resets isUpload to 0 on every detail row whose billId equals this
							// bill's id.
							updateBuilder.updateColumnValue("isUpload", 0).where().eq("billId", billCheckstkDto.getId());
							updateBuilder.update();
							
							DbManager.getInstance(getActivity()).getDao(BillCheckstkDto.class).update(billCheckstkDto);
							
							DbManager.commit(billDao, null);

							isSuccess = true;
						} catch (SQLException e) {
							e.printStackTrace();
							DbManager.rollBack(billDao, null);
							// The in-memory flag is set back to its original value so the row still
							// matches the database after the rollback.
							billCheckstkDto.setConfirmFlag(confirmFlag);
							
							isSuccess = false;
							showToast(getString(R.string.recoveryFail));
							Logger.e("tag", "盘点确认失败："+e.getMessage());
						}
						
						if(isSuccess){
							// The restored bill leaves this list only after the commit succeeds.
							adapter.getList().remove(billCheckstkDto);
							adapter.notifyDataSetChanged();
							// Example: removing the row at index 2 while checkIndex is 4 makes it
							// 3, so the same bill stays selected.
							if (checkIndex == position - 1) {
								checkIndex = -1;
								adapter.setCheckIndex(checkIndex);
							} else if (checkIndex > position - 1) {
								checkIndex--;
								adapter.setCheckIndex(checkIndex);
							}
						}
						dialog.dismiss();
						SensorsDataAutoTrackHelper.trackViewOnClick(view);

					}
				});
			}

			
			// Deletion has no confirmation step beyond this dialog button.
			dialog.setDeleteButton(getString(R.string.delete), new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View view) {
					try {
						// The row leaves the list only once its header is deleted. The details,
						// records and error messages are then deleted separately.
						orderDao.delete(billCheckstkDto);
					} catch (SQLException e) {
						e.printStackTrace();
						dialog.dismiss();
						SensorsDataAutoTrackHelper.trackViewOnClick(view);
						return;
					}
					adapter.getList().remove(billCheckstkDto);
					adapter.notifyDataSetChanged();
					
					try {
						// A failure here is only logged; the header is already gone and the row
						// already removed from the list.
						InventoryDao.getInstance(getActivity()).deleteCheckDetails(billCheckstkDto);
						InventoryDao.getInstance(getActivity()).deleteRecordDetails(billCheckstkDto);
						NetErrorMsgDao.getInstance(context).deleteByBillNo(billCheckstkDto.getBillNo());
					} catch (SQLException e) {
						e.printStackTrace();
					}

					// RFID records are removed on a background task after the database deletes.
					deletedRfid(billCheckstkDto);
					
					// If the deleted row was the selected one, the selection is cleared so the
					// buttons cannot act on a row that is gone. A selection below it moves up.
					if (checkIndex == position - 1) {
						checkIndex = -1;
						adapter.setCheckIndex(checkIndex);
					} else if (checkIndex > position - 1) {
						checkIndex--;
						adapter.setCheckIndex(checkIndex);
					}
					
					dialog.dismiss();
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
				}
			});
			
			// 设置信息按钮及其监听
			final NetErrorMsgBean errorMsgBean = NetErrorMsgDao.getInstance(context).getByBillNo(billCheckstkDto.getBillNo());
			if(errorMsgBean!=null){
				dialog.setInfoButton(getString(R.string.msg),new View.OnClickListener() {

					@Override
					@SensorsDataInstrumented
					public void onClick(View view) {

						// The callback does nothing; the dialog only shows the last upload error
						// for the bill.
						AlertDialog aDialog = AlertDialogUtil.createOneBtnDialog(getActivity(), new AlertDialogUtil.OneBtnCallBack() {
							@Override
							public void ok() {
							}
						},getString(R.string.uploadFail), errorMsgBean.getMessageLast(), getString(R.string.sure));
						aDialog.show();
						dialog.dismiss();
						SensorsDataAutoTrackHelper.trackViewOnClick(view);
					}
				});
			}
			
			dialog.show();
			// Returning true consumes the long press, so the item click listener does not fire as
			// well.
			return true;
		}
	};
	
	@Override
	public void loadComlete(BillCheckstkDto billDto) {
		// Broadcasts arriving while detached from an activity are ignored.
		if(billDto==null||getActivity()==null){
			return;
		}
		
		List<BaseModel> billList=null;
		if(adapter!=null){
			 billList = adapter.getList();
		}
		
		
		if(billList == null){
			return;
		}
		
		for(int i=0;i<billList.size();i++){
			BillCheckstkDto bill = ((BillCheckstkDto)(billList.get(i)));
			Logger.d("billNo:"+bill.getBillNo()+"  "+billDto.getBillNo()+"  flag:"+bill.getConfirmFlag());
			// Each listed bill in a confirmed or confirming state whose number matches triggers a
			// reload; several matches call initList several times, and the generation counter
			// keeps only the last result.
			if((bill.getConfirmFlag()==BillCheckstkDto.CONFIRM_YES_LOADING||bill.getConfirmFlag()==BillCheckstkDto.CONFIRM_YES)&&bill.getBillNo().equals(billDto.getBillNo())){
				initList();
			}
		}

		
		
	}

	/**
	 * 删除对应盘点单下面的rfid记录
	 */
	private void deletedRfid(final BillCheckstkDto bill){
		ThreadUtils.getInstance().execuse(new Task(context) {

			@Override
			public void doInBackground() {

				// Bills marked checkAgain 4 in the button handler go through
				// deleteRfidWithoutUploaded, and every other bill through deleteRfid, both keyed
				// by bill number.
				if(bill.getCheckAgain()==4){
					RecordRfidDbManager.getInstance(context).deleteRfidWithoutUploaded(bill.getBillNo());
				} else {
					RecordRfidDbManager.getInstance(context).deleteRfid(bill.getBillNo());
				}

			}

			// No UI work follows the background deletion.
			@Override
			public void doInUI(Object params, Integer taskId) {

			}
		});
	}
	
}
