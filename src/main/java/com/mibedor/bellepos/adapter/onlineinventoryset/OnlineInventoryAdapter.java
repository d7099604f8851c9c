/*
 * Binds each inventory item to a list row showing code, name, brand and size plus a quantity. With
 * type 1 the quantity is shown as fixed text. Otherwise it sits in an editable field, and that
 * field's TextWatcher writes each valid edit straight back into the item's unQty, so the list data
 * itself holds the user's changes. The watcher is kept in the field's tag so a recycled row can
 * detach it before being rebound to another item.
 */
package com.mibedor.bellepos.adapter.onlineinventoryset;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mibedor.base.util.ToastUtil;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.adapter.MyBaseAdapter;
import com.mibedor.bellepos.bean.onlineinventoryset.OnlineInventoryBean;
import com.mibedor.bellepos.util.ViewHolderUtils;

import java.util.List;

public class OnlineInventoryAdapter extends MyBaseAdapter<OnlineInventoryBean>{
    /**
     * 1 selects the read-only quantity text; any other value leaves the quantity editable.
     */
    private int  type;
    private Context context;
    public OnlineInventoryAdapter(Context context, List<OnlineInventoryBean> datas,int type) {
        super(datas);
        this.context=context;
        this.type=type;
    }

    @Override
    protected View getViewItem(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_online_inventory,parent, false);
        }
        TextView itemCode = ViewHolderUtils.get(convertView, R.id.itemCode);
        TextView itemName = ViewHolderUtils.get(convertView, R.id.itemName);
        TextView size = ViewHolderUtils.get(convertView, R.id.size);
        TextView brandName = ViewHolderUtils.get(convertView, R.id.brandName);
        final EditText qty = ViewHolderUtils.get(convertView, R.id.qty);
        TextView qtyText = ViewHolderUtils.get(convertView, R.id.qtyText);
        // A recycled row still carries the watcher of the item it showed before; it is removed so
        // setText below does not write into that item.
        if (qty.getTag() != null) qty.removeTextChangedListener((TextWatcher) qty.getTag());
        final OnlineInventoryBean item =getItem(position);
        itemCode.setText(item.getItemCode());
        itemName.setText(item.getItemName());
        brandName.setText(item.getBrandNo());
        size.setText(item.getSizeNo());
        if (type==1) {
            qty.setVisibility(View.GONE);
            qtyText.setVisibility(View.VISIBLE);
            // Appending "" turns the int into text; setText with a bare int would be read as a
            // string resource id.
            qtyText.setText(item.getUnQty()+"");
        }else {
            // This runs before the new watcher is attached, so filling the field does not write
            // back into the item.
            qty.setText(item.getUnQty()+"");
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String num = s.toString();
                // An empty field only warns; unQty keeps its last value until a number is typed.
                if (!TextUtils.isEmpty(num)) {
                    // Zero is replaced by 1: setText re-enters this method with "1", which stores
                    // 1, and the cursor is placed after that single digit.
                    if (num.equals("0")) {
                        ToastUtil.toasts(context,R.string.SumBigZero);
                        qty.setText("1");
                        qty.setSelection(1);
                        item.setUnQty(Integer.parseInt("1"));
                    } else {
                        item.setUnQty(Integer.parseInt(num));
                    }
                }else{
                    ToastUtil.toasts(context,R.string.SumNotNull);
                }
            }
        };
        qty.setTag(watcher);
        qty.addTextChangedListener(watcher);
        return convertView;
    }

}
