/*
 * Callback an adapter calls after a row's quantity has changed.
 */
package com.mibedor.bellepos.adapter.asnreceipt;

public interface OnAddSubItemClickLister {
    void onChange();
}
