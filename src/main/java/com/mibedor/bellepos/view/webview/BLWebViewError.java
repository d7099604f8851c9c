/*
 * Unchecked Error subclass for web view failures; each constructor passes its message and cause
 * straight to Error.
 */
package com.mibedor.bellepos.view.webview;

/**
 * 自定义异常类
 * 
 */
public class BLWebViewError extends Error {
	private static final long serialVersionUID = 8736004749630607428L;

	public BLWebViewError() {
		super();
	}

	public BLWebViewError(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public BLWebViewError(String detailMessage) {
		super(detailMessage);
	}

	public BLWebViewError(Throwable throwable) {
		super(throwable);
	}

}
