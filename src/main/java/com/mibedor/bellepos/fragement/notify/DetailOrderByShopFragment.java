/*
 * Shows a notice bill's details grouped by receiver: one block per group, each a heading with
 * notice, sent and unsent totals above a ListView of item rows. initData runs once per kept page
 * view: it shows the progress dialog, reads the NotifyBean from the host's "data" extra in a
 * ThreadUtils task, loads the groups for its bill number from NotifyInfoDetailDao and passes them
 * to transfer with action 1000. doInUI builds the blocks for that action and then closes the
 * dialog.
 */
package com.mibedor.bellepos.fragement.notify;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibedor.base.BaseListAdapter;
import com.mibedor.base.BaseModel;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.notify.BillTransferNtDtlDto;
import com.mibedor.bellepos.bean.notify.NotifyBean;
import com.mibedor.bellepos.bean.notify.OrderByShopModel;
import com.mibedor.bellepos.db.impl.NotifyInfoDetailDao;
import com.mibedor.bellepos.fragement.BaseViewPageFragment;
import com.mibedor.bellepos.util.Task;
import com.mibedor.bellepos.util.ThreadUtils;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 单据详情按收货方查看，每个收货方一组货品明细
 */
public class DetailOrderByShopFragment extends BaseViewPageFragment {
    private LinearLayout listLayout;

    @Override
    protected View setBaseView() {
        return LayoutInflater.from(context).inflate(R.layout.fragment_notify_detailbygoods_sports, null);
    }

    @Override
    protected void initView() {
        listLayout = (LinearLayout) baseView.findViewById(R.id.listLayout);
    }

    @Override
    protected void initData() {
        startProgressDialog();
        ThreadUtils.getInstance().execuse(new Task(getActivity()) {
            @Override
            public void doInBackground() {
                // Both hosts get the notice under the "data" extra.
                NotifyBean bill = (NotifyBean) getActivity().getIntent().getSerializableExtra("data");
                try {
                    // doInUI checks for action code 1000 before it treats the result as the group
                    // list; a SQLException is only printed, so no list is passed on.
                    transfer(NotifyInfoDetailDao.getInstance(getActivity()).getDetailListOrderByShop(bill.getBillNo()), 1000);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void doInUI(Object result, Integer action) {
                // Any other action or a null result skips the build, but the dialog is closed
                // either way.
                if (action == 1000 && result != null) {
                    initListLayout((List<OrderByShopModel>) result);
                }
                dismissProgressDialog();
            }
        });
    }

    private void initListLayout(List<OrderByShopModel> models) {
        // Clears earlier blocks, so a rebuild replaces them rather than appending.
        listLayout.removeAllViews();
        for (OrderByShopModel model : models) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.notify_detailbyshop_item, null);
            // TextUtils.isEmpty covers both null and "": with shopName "" and storeName "S01", the
            // heading starts with S01.
            String name = TextUtils.isEmpty(model.getShopName()) ? model.getStoreName() : model.getShopName();
            ((TextView) view.findViewById(R.id.name)).setText(name + "  " + getString(R.string.Notice) + model.getNotifyQty()
                    + "  " + getString(R.string.YiSend) + model.getSendQty() + "  " + getString(R.string.NoSend) + model.getWaitQty());
            MyAdapter adapter = new MyAdapter(getActivity());
            // Copies the detail references into a new BaseModel list, so the adapter does not hold
            // the model's own list object.
            adapter.setList(new ArrayList<BaseModel>(model.getDetailList()));
            ((ListView) view.findViewById(R.id.lv)).setAdapter(adapter);
            listLayout.addView(view);
        }
    }

    /**
     * Binds one row; a null detail is the header row.
     */
    protected View getRowView(BillTransferNtDtlDto dto, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notify_detailbygoods_list_item, null);
            // The row layout's check box is unused here; hiding it once at inflation lasts through
            // every reuse, since nothing here shows it again.
            convertView.findViewById(R.id.checkBox).setVisibility(View.GONE);
        }
        TextView itemNo = ViewHolderUtils.get(convertView, R.id.itemCode);
        TextView size = ViewHolderUtils.get(convertView, R.id.size);
        TextView notifyQty = ViewHolderUtils.get(convertView, R.id.notifyQty);
        TextView sendQty = ViewHolderUtils.get(convertView, R.id.sendQty);
        TextView waitQty = ViewHolderUtils.get(convertView, R.id.waitQty);
        // Both branches set all five texts, so a recycled view can switch between header and item
        // without keeping stale values.
        if (dto == null) {
            itemNo.setText(getString(R.string.GoodsNo));
            size.setText(getString(R.string.size));
            notifyQty.setText(getString(R.string.Notice));
            sendQty.setText(getString(R.string.YiSend));
            waitQty.setText(getString(R.string.NoSend));
        } else {
            itemNo.setText(dto.getItemCode());
            size.setText(dto.getSizeNo());
            notifyQty.setText(dto.getQty() + "");
            sendQty.setText(dto.getSendQty() + "");
            // Unsent is notice minus sent: qty 10 and sendQty 4 show 6, and a sendQty above qty
            // shows the negative result as computed.
            waitQty.setText((dto.getQty() - dto.getSendQty()) + "");
        }
        return convertView;
    }

    private class MyAdapter extends BaseListAdapter {
        public MyAdapter(Context context) {
            super(context);
        }

        /**
         * An empty list gives 0 rows, not a lone header; three details give 4 rows, and getView
         * maps position 2 to list.get(1).
         */
        @Override
        public int getCount() {
            // Position 0 is the header row.
            return list.size() == 0 ? 0 : list.size() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getRowView(position == 0 ? null : (BillTransferNtDtlDto) list.get(position - 1), convertView);
        }
    }
}
