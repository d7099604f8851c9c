package com.mibedor.bellepos.bean.takedelivery;

import com.mibedor.bellepos.bean.BaseBean;

/**
 * 混合验货处理单, passed to TakeDeliveryDisposeByMixActivty as the extra "takeDeliveryDisposeBean".
 */
public class TakeDeliveryDisposeBean extends BaseBean {
	private static final long serialVersionUID = 1L;
}
