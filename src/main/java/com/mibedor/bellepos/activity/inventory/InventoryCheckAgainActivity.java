/*
 * Lets the user choose how a re-count runs, stores the choice on the bill it received, saves that
 * bill to the local database and opens the counting screen with it. onCreate reads the bill and
 * builds the title and the views, and click handles both the start button and the title's back
 * button. Navigation happens only after the insert succeeds.
 */
package com.mibedor.bellepos.activity.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.mibedor.base.BaseActivity;
import com.mibedor.bellepos.R;
import com.mibedor.bellepos.bean.inventory.BillCheckstkDto;
import com.mibedor.bellepos.constant.Constant;
import com.mibedor.bellepos.db.DbManager;
import com.mibedor.bellepos.view.TitleBarView;

import java.sql.SQLException;

/**
 * <p>
 * 复盘：选择复盘方式（分组、库位、货号）后保存复盘单并进入实盘
 * </p>
 * The bill comes in as extra "data", already given a new id and checkAgainId, checkAgain 1 and
 * confirmFlag 0, but not yet saved.
 */
public class InventoryCheckAgainActivity extends BaseActivity {

    private TitleBarView titleBarView;
    private RadioGroup typeGroup;
    private BillCheckstkDto bill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bill = (BillCheckstkDto) getIntent().getSerializableExtra("data");
        // With no bill there is nothing to save, so the screen closes before inflating its layout;
        // every later handler assumes bill is non-null.
        if (bill == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_inventory_check_again);
        initTitleView();
        initView();
    }

    @Override
    protected void initTitleView() {
        titleBarView = (TitleBarView) findViewById(R.id.titleBar);
        titleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
        titleBarView.setBtnLeft(R.drawable.goodsinto_backbtn_bg);
        titleBarView.setTitleText(getResString(R.string.fp));
        titleBarView.setBtnLeftOnclickListener(this);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.billNo)).setText(String.format(getResString(R.string.order_no), bill.getBillNo()));
        typeGroup = (RadioGroup) findViewById(R.id.typeGroup);
        // The start button and the title's left button both route to click through this activity.
        findViewById(R.id.startBtn).setOnClickListener(this);
    }

    @Override
    protected void click(View v) {
        switch (v.getId()) {
            case R.id.startBtn:
                // checkAgain 1 re-counts by group, 2 by location, 3 by item number.
                int checkedId = typeGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.locationRb) {
                    bill.setCheckAgain(Constant.CHECK_AGAIN_LOCATION);
                } else if (checkedId == R.id.itemNoRb) {
                    bill.setCheckAgain(Constant.CHECK_AGAIN_ITEMNO);
                } else {
                    // Any other choice, including no selection at all (-1), falls back to counting
                    // by group.
                    bill.setCheckAgain(Constant.CHECK_AGAIN_GROUP);
                }
                try {
                    Dao<BillCheckstkDto, String> orderDao = DbManager.getInstance(this).getDao(BillCheckstkDto.class);
                    // create inserts a new row; a bill whose id already exists raises
                    // SQLException, and the catch below handles it.
                    orderDao.create(bill);
                    Intent intent = new Intent(this, InventoryRealityActivity.class);
                    intent.putExtra("data", bill);
                    startActivity(intent);
                    // Finishing here means that going back from the counting screen skips this
                    // chooser.
                    finish();
                } catch (SQLException e) {
                    // On a database error the screen stays open and the bill is not passed on, so
                    // start can be pressed again.
                    e.printStackTrace();
                }
                break;
            default:
                // Any other click, which here is the title's back button, closes the screen.
                finish();
                break;
        }
    }
}
