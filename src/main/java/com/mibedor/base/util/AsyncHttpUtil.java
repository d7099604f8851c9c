package com.mibedor.base.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One shared AsyncHttpClient; headers set here go with every later request.
 */
public class AsyncHttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient() {
		/**
		 * Each request keeps its connection in a context of its own (cookies and the rest still come
		 * from the shared one): HttpClient 4.5 reads the connection back from the context, so requests
		 * running at the same time must not share it.
		 */
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient http, HttpContext shared, HttpUriRequest request,
				String contentType, ResponseHandlerInterface handler, Context context) {
			return super.sendRequest(http, new BasicHttpContext(shared), request, contentType, handler, context);
		}
	};

	public static void setHeader(String name, String value) {
		client.addHeader(name, value);
	}

	public static void get(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.get(url, params, handler);
	}

	public static void post(String url, RequestParams params, ResponseHandlerInterface handler) {
		client.post(url, params, handler);
	}

	/**
	 * JSON reply handler: start and finish frame the request, success gets the object or array,
	 * fail gets the error of any failed or non-JSON reply.
	 */
	public abstract static class JsonHttpHandler extends JsonHttpResponseHandler {

		public abstract void start();

		public abstract void finish();

		public abstract void success(JSONObject response);

		public abstract void success(JSONArray response);

		public abstract void fail(Throwable error);

		@Override
		public void onStart() {
			start();
		}

		@Override
		public void onFinish() {
			finish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			success(response);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			success(response);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			fail(throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			fail(throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			fail(throwable);
		}
	}
}
