/*
 * Lists notice bills with index, bill number, shop or store, creation date, total quantity and
 * completion state. When the adapter is built with isShowstate true, the completion text is
 * hidden. For finished bills, NotifyDao is then queried per row for the transfers linked to the
 * bill number, to show whether all of them were uploaded. The upload label is hidden at the start
 * of each bind so a recycled row does not keep an old label.
 */
package com.mibedor.bellepos.adapter.notify;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.bean.transfer.TransferBean;
import com.mibedor.bellepos.db.dao.NotifyDao;
import com.mibedor.bellepos.util.DateUtil;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 通知单列表adapter
 */
public class NotifyNoCheckAdapter extends MyBaseAdapter<NotifyBean> {

	private static final String TAG = "NotifyNoCheckAdapter";
	private Context context;
	/**
	 * Fixed at construction; true switches the rows to upload-status mode.
	 */
	private boolean isShowstate;


	public NotifyNoCheckAdapter(Context context, List<NotifyBean> list,boolean isShowstate) {
		super(list);
		this.context = context;
		this.isShowstate=isShowstate;
	}

	@Override
	protected View getViewItem(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.left_goodsinto_two_listview_item, parent, false);
		}
		//序号，单号， 仓库名称， 时间，完成状态，总数，上传状态
		TextView numTv = ViewHolderUtils.get(convertView, R.id.numText);
		TextView goodsnoTv = ViewHolderUtils.get(convertView, R.id.goodsno_textview);
		TextView warehouseTv = ViewHolderUtils.get(convertView, R.id.warehouse_textview);
		TextView dateTv = ViewHolderUtils.get(convertView, R.id.dateTv);
		TextView goodsstateTv = ViewHolderUtils.get(convertView, R.id.goodsstateTv);
		TextView goodssumTv = ViewHolderUtils.get(convertView, R.id.goodsSumTv);
		TextView billstate = ViewHolderUtils.get(convertView, R.id.billstate_textview);

		//序号
		numTv.setText(position+1+"");
		NotifyBean notifyBean = getItem(position);
		//单号
		goodsnoTv.setText(notifyBean.getBillNo());
		//仓库
		if(TextUtils.isEmpty(notifyBean.getShopName())){
			warehouseTv.setText(notifyBean.getStoreName());
		}else {
			warehouseTv.setText(notifyBean.getShopName());
		}
		//时间
		dateTv.setText(DateUtil.date("yyyy-MM-dd", notifyBean.getCreateTime()));
		//总数
		goodssumTv.setText(notifyBean.getNoticeQtys() + context.getString(R.string.piece));
		// This is only hidden and never shown again here. Because the flag does not change after
		// construction, every row of one adapter behaves the same.
		if (isShowstate) {
			goodsstateTv.setVisibility(View.GONE);
		}
		billstate.setVisibility(View.GONE);
		//完成状态
		if (notifyBean.getStatus() == NotifyBean.STATUS_NO) {
			goodsstateTv.setText(context.getString(R.string.not_finished));
		} else {
			goodsstateTv.setText(context.getString(R.string.Finished));
			if(isShowstate){
				// The query runs on the calling thread while the row is bound. A SQLException is
				// printed and leaves the upload label hidden.
				try {
					List<TransferBean> transferBeans = NotifyDao.getInstance(context).getTransferListByNotify(notifyBean.getBillNo());
					boolean Isupload = true;
					// A null list leaves billstate hidden. An empty list counts as all
					// uploaded.
					if(transferBeans != null){
						// The first transfer not yet uploaded sets the not-all-uploaded label and
						// ends the loop. For example, three transfers with the second one pending
						// give that label.
						for (TransferBean transferBean : transferBeans) {
							if(!transferBean.isIsupLoad()){
								billstate.setVisibility(View.VISIBLE);
								billstate.setText(context.getString(R.string.NotAllUpload));
								Isupload = false;
								break;
							}
						}
						if(Isupload){
							billstate.setVisibility(View.VISIBLE);
							billstate.setText(context.getString(R.string.YiAllUpload));//所有的交货单都已上传时，才显示已上传，否则就是未上传
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return convertView;
	}

}
