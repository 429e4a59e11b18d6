package cn.galvetor.mec.httputils;

import org.json.JSONObject;

/**
 *           Server connected
 *           after get network message to
 *           determine key status code
 */
 public 	interface HttpCallBack {
	public void onHttpCallBack(int requestResult, JSONObject json);
}
