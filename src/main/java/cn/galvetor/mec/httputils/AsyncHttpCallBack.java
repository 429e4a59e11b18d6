package cn.galvetor.mec.httputils;

import org.json.JSONObject;

/**	HTTP Concurrent call back 
 *	引入到活动里的per类，完成网络请求时异步回调网络消息，
 *	请求有成功也有失败，成功需要返回网络对象，失败只提示出错就可以了。
 */
public interface AsyncHttpCallBack {
	public void asyncHttpCallBack(boolean netError, boolean parametrError, boolean onFailureError, JSONObject result);
}
