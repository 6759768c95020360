/*
 * Wraps AsyncHttpClient so that each request's outcome reaches the caller's Handler as a Message
 * instead of a callback. Each instance is bound to the Handler and the integer tag given at
 * construction, and every message it sends carries that tag. Replies come in two shapes:
 * asyncHander puts a success flag and the tag in the Bundle, while asyncHander1 and the no-network
 * path put the tag in what and 1 or 0 in arg1. Every request method first calls
 * isNetWorkAvailable, and when the device is offline the handler gets a failure message holding
 * "networkfail" and no request is sent.
 */
package com.callatec.arrow.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import java.util.Map;
import java.util.UUID;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class NetFunction {
	private Handler handler;
	/**
	 * Static, so all instances share these flags; each isNetWorkAvailable call overwrites them
	 * with the result of its own check.
	 */
	public static boolean wifiConnected = false;
	public static boolean mobileConnected = false;
	private Context mContext;
	private int mWho = 0;
	/**
	 * One client per instance; sendHttpsRequest installs its SSL factory on this client, and that
	 * factory stays in place for later requests made through this instance.
	 */
	public AsyncHttpClient client = new AsyncHttpClient();

	public NetFunction(Context context, Handler h, int who) {
		this.handler = h;
		mContext = context;
		mWho = who;
	}

	/**
	 * Bundle-shaped reply used by sendStringRequest and sendStringRequest2: keys isSuccess, Who
	 * and string, with the tag also boxed into obj; what stays 0.
	 */
	private AsyncHttpResponseHandler asyncHander = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String response) {

			Message msg = new Message();

			Bundle bundle = new Bundle();
			bundle.putBoolean("isSuccess", true);
			bundle.putInt("Who", mWho);
			bundle.putString("string", response);
			msg.obj = mWho;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		@Override
		public void onFailure(Throwable e, String response) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putInt("Who", mWho);
			bundle.putBoolean("isSuccess", false);
			bundle.putString("string", response);
			msg.obj = mWho;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	};

	/**
	 * what/arg1-shaped reply: what is the tag and arg1 is 1 on success or 0 on failure. It has the
	 * same shape as sendFailMessageToHandler, so only the string value "networkfail" tells a
	 * no-network failure apart from an HTTP failure.
	 */
	private AsyncHttpResponseHandler asyncHander1 = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String response) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("string", response);
			msg.setData(bundle);
			msg.what = mWho;
			msg.arg1 = 1;
			handler.sendMessage(msg);
		}

		@Override
		public void onFailure(Throwable e, String response) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			msg.what = mWho;
			msg.arg1 = 0;
			bundle.putString("string", response);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	};

	/**
	 * post方式 发送请求并将结果返回给handler 请求的json数据为url-params
	 */
	public void sendStringRequest(String url, RequestParams params) {

		boolean isConnected = isNetWorkAvailable();
		if (isConnected) {
			// Posts params form-encoded; the reply arrives in the Bundle shape.
			client.post(url, params, asyncHander);
		} else {
			sendFailMessageToHandler();
		}
	}

	/**
	 * post方式 发送请求并将结果返回给handler 请求的json数据为url-params
	 */
	public void sendStringRequest2(String url, RequestParams params) {

		boolean isConnected = isNetWorkAvailable();
		// Behaves the same as sendStringRequest.
		if (isConnected) {
			client.post(url, params, asyncHander);
		} else {
			sendFailMessageToHandler();
		}
	}

	/*** 发送post请求，结果通过what/arg1返回给handler */
	public void postStringRequest(String url, RequestParams params) {
		boolean isConnected = isNetWorkAvailable();
		if (isConnected) {
			// Same form post as sendStringRequest, but the reply arrives in the what/arg1 shape.
			client.post(url, params, asyncHander1);
		} else {
			sendFailMessageToHandler();
		}

	}

	/**** 发送XML请求 */
	public void postXmlRequest(String url, String xml) {

		boolean isConnected = isNetWorkAvailable();
		if (isConnected) {
			StringEntity entity = null;
			try {
				// UTF-8 is a charset every Java platform must support, so this exception is not
				// expected here.
				entity = new StringEntity(xml, HTTP.UTF_8);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/xml"));
			entity.setContentEncoding(new BasicHeader(HTTP.CONTENT_ENCODING,
					HTTP.UTF_8));
			// This call replaces the Content-Encoding header set just above with one holding the
			// same value.
			entity.setContentEncoding(HTTP.UTF_8);
			client.post(mContext, url, entity, "application/xml", asyncHander1);

		} else {
			sendFailMessageToHandler();
		}

	}
	
	/****
	 * 唯一标识
	 * */
	public String getIdentity() {
		// Creates a random UUID on the first call and stores it in the default SharedPreferences
		// under "identity". Later calls return the stored value, so it stays the same until the
		// app's data is cleared.
		SharedPreferences prference = PreferenceManager.getDefaultSharedPreferences(mContext);
		String identity = prference.getString("identity", null);
		if (identity == null) {
			UUID uuid = UUID.randomUUID();
			identity = uuid.toString();
			prference.edit().putString("identity", identity).commit();
		}
		return identity;
	}

	// 注册
	public void RegisterRequest(String url, String logName, String passWord) {
		// Sends a JSON object with keys LoginId and LoginPwd as an application/json POST. For
		// example, "a" and "b" give {"LoginId":"a","LoginPwd":"b"}, and the reply arrives in the
		// what/arg1 shape.
		boolean isConnected = isNetWorkAvailable();
		if (isConnected) {
			StringEntity entity = null;
			try {
				JSONObject obj = new JSONObject();
				obj.put("LoginId", logName);
				obj.put("LoginPwd", passWord);
				String json = obj.toString();
				entity = new StringEntity(json, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			entity.setContentEncoding(new BasicHeader(
					HTTP.CONTENT_ENCODING, "utf-8"));
			client.post(mContext, url, entity, "application/json",
					asyncHander1);
		} else {
			sendFailMessageToHandler();
		}
	}

	/**** 封装JSON请求 */
	public void sendJsonRequest(String url, RequestParams params) {

		boolean isConnected = isNetWorkAvailable();
		if (isConnected) {
			client.post(url, params, asyncHander1);
		} else {
			sendFailMessageToHandler();
		}
	}

	/**** 封装HTTPS请求 */
	public void sendHttpsRequest(String url, RequestParams params) {

		boolean isConnected = isNetWorkAvailable();
		if (isConnected) {
			try {
				// Uses the default factory with the browser-compatible hostname verifier. If setup
				// or the post throws, the exception is dropped and no message reaches the handler.
				SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
				// 校验证书中的主机名
				sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				client.setSSLSocketFactory(sf);
				client.post(url, params, asyncHander1);
			} catch (Exception e) {
			}
		} else {
			sendFailMessageToHandler();
		}
	}

	/**** 封装GET请求 */
	public void getJsonRequest(String url, RequestParams params) {

		boolean isConnected = isNetWorkAvailable();
		if (isConnected) {
			// Sends params as the GET query string; the reply arrives in the what/arg1 shape.
			client.get(url, params, asyncHander1);
		} else {
			sendFailMessageToHandler();
		}
	}

	/***
	 * 把map转成JSON对象字符串
	 */
	public String getRegReqJsonStr(Map map) {
		// Each map entry becomes a JSON member, so a map holding a→1 gives {"a":1}.
		return new JSONObject(map).toString();
	}

	// 无可用网络时通知handler请求失败
	private void sendFailMessageToHandler() {
		// Uses the same shape as asyncHander1's failure reply. sendMessage only queues it, so it
		// is handled later on the handler's thread, not inside the request call.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		msg.what = mWho;
		msg.arg1 = 0;
		bundle.putString("string", "networkfail");
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * 网络连接是否可用，且在无线网络Wifi或者是手机网络下
	 * 
	 * @return 有网络返回true，否则返回false
	 */
	public boolean isNetWorkAvailable() {
		boolean isConnected = false;
		// Counts only an active, connected network of type WIFI or MOBILE; any other type, or
		// none, counts as offline and shows the toast. The toast needs a thread with a Looper, so
		// this is meant to be called from the main thread.
		ConnectivityManager connMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected()) {
			wifiConnected = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
			mobileConnected = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
		} else {
			wifiConnected = false;
			mobileConnected = false;
		}

		if (wifiConnected || mobileConnected) {
			isConnected = true;
		} else {
			Toast toast = Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
		return isConnected;
	}

}
