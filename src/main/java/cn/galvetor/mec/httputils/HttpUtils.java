/*
 * Builds on AsyncHttpUtils and turns its flag-based result into a single integer result for
 * HttpCallBack. serverHttpCallBack picks GET or POST, both with absolute-URL resolution, then
 * reads the JSON status field. Status 2001 and 2002 are passed on with the body, while 2003 also
 * starts LoginActivity and calls AppManager's AppExit. Transport or parameter errors become 1000
 * for no network or -1 otherwise, each with a toast. A separate static get sends a request to an
 * already complete URL through its own client.
 */
package cn.galvetor.mec.httputils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.activity.LoginActivity;
import cn.galvetor.mec.utils.AppManager;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *	serverHttpCallBack connected server, and jumps to the specified callback
 * 
 * 
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * The single instance is created eagerly and holds no per-instance state, so all callers share
	 * it together with the static client.
	 */
	private static HttpUtils mHttpUtils = new HttpUtils();

	public static HttpUtils getInstance() {
		return mHttpUtils;
	}

	// requestType: 1 = get, 0 = post
	public void serverHttpCallBack(Activity context, int requestType, String url, RequestParams params,
			HttpCallBack callBack) {
		// Any requestType other than 1 or 0 is only logged, and the callback is never called.
		if (requestType == 1) {
			serverGetCallback(context, url, params, callBack);
		} else if (requestType == 0) {
			serverCallback(context, url, params, callBack);
		} else {
			Log.i(TAG, "Wrong-requestType:" + requestType);
		}
	}

	// get

	private void serverGetCallback(Activity context, final String url, RequestParams params, final HttpCallBack callBack) {
		// isNeedAbsoluteUrl is passed as true, so url is expected to be a server path that gets
		// the base host prefixed.
		AsyncHttpUtils.getByEntity(true, url, params, new AsyncHttpCallBack() {
			@Override
			public void asyncHttpCallBack(boolean netError, boolean parametrError, boolean onFailureError, JSONObject result) {
				// Success needs all three flags false and a non-null body; anything else goes to
				// the error branch below.
				if (!netError && !onFailureError && !parametrError && result != null ) {
					int status = 0;
					String message = null;
					try {
						// If status is missing or not an int, the exception is only printed and
						// status stays 0. That matches no case, so the callback is not called, and
						// the same holds for any status other than 2001 to 2003.
						status = result.getInt("status");
						if (!result.isNull("message")) {
							 message = result.getString("message");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					switch (status) {
					case 2001:
						callBack.onHttpCallBack(status, result);
						break;
					case 2002:
                        Log.i(TAG, "EXCEPTION message:" + message);
						callBack.onHttpCallBack(status, result);
						break;
					case 2003:
						// otherLogin runs before the callback, so the login screen has already
						// been started when the caller sees 2003.
						otherLogin(status, message);
						Log.i(TAG, "AUTHENTICATION_FAIL");
						callBack.onHttpCallBack(status, result);
						break;
					}
				} else {
					ULog.e(TAG, "serverCallback url:" + url, "  网络或者参数错误吧");
					// netError maps to 1000, while parametrError, onFailureError or a null body
					// all map to -1; both cases show the same toast.
					if(netError) {
						callBack.onHttpCallBack(1000, null);
						ToastUtils.showToast(R.string.network_is_error);
					} else {
						callBack.onHttpCallBack(-1, null);
						ToastUtils.showToast(R.string.network_is_error);
					}

				}
			}
		});
	}

	// post
	private void serverCallback(Activity context, final String url, RequestParams params, final HttpCallBack callBack) {
		// Uses the same status mapping as the GET path, except that on error the toast is shown
		// before the callback.
		AsyncHttpUtils.postByEntity(true,url, params, new AsyncHttpCallBack() {
			@Override
			public void asyncHttpCallBack(boolean netError, boolean parametrError, boolean onFailureError, JSONObject result) {
				if (!netError && !onFailureError && !parametrError && result != null ) {
					int status = 0;
					String message = null;
					try {
						status = result.getInt("status");
						if (!result.isNull("message")) {
							message = result.getString("message");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					switch (status) {
					case 2001:
						callBack.onHttpCallBack(status, result);
						break;
					case 2002:
                        Log.i(TAG, "EXCEPTION message:" + message);
						callBack.onHttpCallBack(status, result);
						break;
					case 2003:
						otherLogin(status, message);
						callBack.onHttpCallBack(status, result);
						Log.i(TAG, "AUTHENTICATION_FAIL");
						break;
					}
				} else {
					ToastUtils.showToast(R.string.network_is_error);
					ULog.e(TAG, "serverCallback url:" + url, "  网络或者参数错误吧");
					if(netError) {
						callBack.onHttpCallBack(1000, null);
					} else {
						callBack.onHttpCallBack(-1, null);
					}

				}
			}
		});
	}

	//已在其他地方登录
	private void otherLogin(int status, String message) {
		// FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
		// context rather than from an Activity. status and message go to LoginActivity as extras,
		// and AppExit is called right after the start.
		Intent intent = new Intent(MyApplication.getContext(), LoginActivity.class);
		intent.putExtra("status", status);
		intent.putExtra("message", message);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.getContext().startActivity(intent);
		AppManager.getAppManager().AppExit(MyApplication.getContext());
	}

    /**
     * Uses the second client, on which this class sets no token header, and skips getAbsoluteUrl.
     * urlString must therefore already be a full URL, and only the mec.backend host override is
     * applied.
     */
    public static void get(String urlString, RequestParams params, JsonHttpResponseHandler res) { // 用一个完整url发起get请求
        client.get(AsyncHttpUtils.backend(urlString), params, res);
    }
}
