package com.mibedor.bellepos.bean;


/**
 * Reply envelope of the server: {errorCode, errorMessage, data}. errorCode 0 means success.
 */
public class ResultVo<T> {

	private int errorCode;
	private String errorMessage;
	private T data;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public T getData() {
		return data;
	}
}
