/*
 * Binds each stocktake detail row to a list item showing item code, location, size, group and one
 * quantity column. Which quantity that column shows depends on the action string given at
 * construction. The constructor reads the plate-code preference once, so a later change to that
 * setting only affects adapters created afterwards. getView reuses recycled rows through the
 * ViewHolder tag and then resets every shown field, because a recycled row still carries the
 * previous row's text and visibility.
 */
package com.mibedor.bellepos.adapter.inventory;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibedor.base.BaseListAdapter;
import com.mibedor.base.util.PreferenceUtils;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDtlDto;

public class InventoryRealityListAdapter extends BaseListAdapter {

    private Context context;
    /**
     * 1 shows the plate-code block. It is read from the is_show_platecode preference with 0 as the
     * default, so the block stays hidden unless the setting was stored as 1.
     */
    private int show_plateCode;
    /**
     * Selects which quantity the count column shows: "inventory", "real" or "diff".
     */
    private String action;

    public InventoryRealityListAdapter(Context context, String action) {
        super(context);
        this.action = action;
        this.context = context;
        show_plateCode = PreferenceUtils.getPrefInt(context,"is_show_platecode",0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Only a fresh row is inflated and has its views looked up. The holder is kept in the
        // row's tag so reused rows skip the findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.inventory_reality_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.goodsNo = (TextView) convertView.findViewById(R.id.goodsSku);
            viewHolder.location = (TextView) convertView.findViewById(R.id.goodsLocation);
            viewHolder.count = (TextView) convertView.findViewById(R.id.goodsCount);
            viewHolder.size = (TextView) convertView.findViewById(R.id.goodsSize);
            viewHolder.group = (TextView) convertView.findViewById(R.id.goodsGroup);
            viewHolder.icon = (TextView) convertView.findViewById(R.id.icon);
            viewHolder.plateCodeView = (LinearLayout)convertView.findViewById(R.id.plateCode_layout);
            viewHolder.plateCode = (TextView)convertView.findViewById(R.id.plateCode_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BillCheckstkDtlDto realityModel = (BillCheckstkDtlDto) list.get(position);
        viewHolder.goodsNo.setText(realityModel.getItemCode());
        // A null location or group is written as empty text, which clears whatever a reused row
        // showed before.
        viewHolder.location.setText(realityModel.getLocationNo() == null ? "" : realityModel.getLocationNo());
        viewHolder.size.setText(realityModel.getSizeNo());
        // Real quantity is the default, and the branches below overwrite it. For example, with
        // action "diff", a row with realQty 3 and diffQty -2 ends up showing -2 in red.
        viewHolder.count.setText(realityModel.getRealQty() + "");
        viewHolder.group.setText(realityModel.getGroupNo() == null ? "" : realityModel.getGroupNo() );
        if(action.equals("inventory")){
            viewHolder.count.setText(realityModel.getInventoryQty() + "");
            viewHolder.count.setTextColor(context.getResources().getColor(R.color.black));
        }else if(action.equals("real")){

            viewHolder.count.setText(realityModel.getRealQty() + "");
            viewHolder.count.setTextColor(context.getResources().getColor(R.color.black));
        }else if(action.equals("diff")){
            viewHolder.count.setText(realityModel.getDiffQty() + "");
            viewHolder.count.setTextColor(context.getResources().getColor(R.color.red));
        }
        //如果已经上传 显示 √
        if( realityModel.getIsUpload()!=null && realityModel.getIsUpload() == 1){
            viewHolder.icon.setVisibility(View.VISIBLE);
        }else
        {
            // INVISIBLE keeps the tick's space in the layout, unlike GONE.
            viewHolder.icon.setVisibility(View.INVISIBLE);
        }

        // The plate-code block appears only when the preference is 1 and the row has a non-empty
        // plate code; otherwise it is GONE and takes no space.
        if(TextUtils.isEmpty(realityModel.getPlateCode()) || show_plateCode != 1){
            viewHolder.plateCodeView.setVisibility(View.GONE);
        }else {
            viewHolder.plateCodeView.setVisibility(View.VISIBLE);
            viewHolder.plateCode.setText(realityModel.getPlateCode());
        }
        return convertView;
    }



    /**
     * Caches a row's views; one instance lives in the tag of each inflated row.
     */
    class ViewHolder {
        private TextView goodsNo;
        private TextView location;
        private TextView size;
        private TextView count;
        private TextView group;
        private TextView icon;
        private LinearLayout plateCodeView;
        private TextView plateCode;
    }


}
