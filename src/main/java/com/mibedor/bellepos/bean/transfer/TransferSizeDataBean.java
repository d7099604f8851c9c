/*
 * Pairs a size kind with a sizeNoAll string as a small value object. equals and hashCode both use
 * exactly these two fields with null-safe checks, so equal pairs collapse to one entry in
 * hash-based collections.
 */
package com.mibedor.bellepos.bean.transfer;

import com.mibedor.bellepos.bean.BaseBean;

public class TransferSizeDataBean extends BaseBean {

    private String sizeKind;//码类
    private String sizeNoAll;

    @Override
    public String toString() {
        return "TransferSizeDataBean [sizeKind=" + sizeKind + ", sizeNoAll=" + sizeNoAll + "]";
    }

    @Override
    public int hashCode() {
        // With both fields null, the result starts at 1, becomes 31*1+0 = 31, then 31*31+0 = 961.
        int PRIME = 31;
        int result = 1;
        result = PRIME * result + (this.sizeKind == null ? 0 : this.sizeKind.hashCode());
        result = PRIME * result + (this.sizeNoAll == null ? 0 : this.sizeNoAll.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Rejects subclass instances even when their two fields match.
        if (getClass() != obj.getClass())
            return false;
        TransferSizeDataBean other = (TransferSizeDataBean) obj;
        if (this.sizeKind == null) {
            if (other.sizeKind != null)
                return false;
        } else if (!this.sizeKind.equals(other.sizeKind))
            return false;
        if (this.sizeNoAll == null) {
            if (other.sizeNoAll != null)
                return false;
        } else if (!this.sizeNoAll.equals(other.sizeNoAll))
            return false;
        return true;
    }

    public String getSizeKind() {
        return this.sizeKind;
    }

    public void setSizeKind(String sizeKind) {
        this.sizeKind = sizeKind;
    }

    public String getSizeNoAll() {
        return this.sizeNoAll;
    }

    public void setSizeNoAll(String sizeNoAll) {
        this.sizeNoAll = sizeNoAll;
    }
}
