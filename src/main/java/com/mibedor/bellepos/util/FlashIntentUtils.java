/*
 * Process-wide singleton holding one object passed between screens; getExtra returns it and clears
 * the slot, so a second call returns null until putExtra stores something again.
 */
package com.mibedor.bellepos.util;

/**
 * 给Activity或跳转页面传递参数用,参数取出后即被清空,再次调用getExtra()方法获取Object 数据是null,希望获取提前将Object
 * 相应数据放到对象里
 */
public class FlashIntentUtils {

	// 使用volatile修饰,在多线程下每次读取的都是最新的数据，不是本地缓存里的数据
	private static volatile FlashIntentUtils instance = null;

	private Object object;

	private FlashIntentUtils() {

	}

	public static FlashIntentUtils getInstance() {
		if (instance == null) {
			synchronized (FlashIntentUtils.class) {
				if (instance == null) {
					instance = new FlashIntentUtils();
				}
			}
		}
		return instance;
	}

	/**
	 * 暂存要传递的数据
	 * @param object
	 */
	public void putExtra(Object object) {
		this.object = object;
	}

	/**
	 * 取出暂存的数据，取出后清空
	 */
	public Object getExtra() {
		Object object = this.object;
		this.object = null;
		return object;
	}

}
