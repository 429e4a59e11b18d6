/*
 * Sends a request that adds a book, identified by its vbid, to the user's bookshelf.
 */
package cn.galvetor.mec.utils;

import android.app.Activity;

import cn.galvetor.mec.httputils.HttpCallBack;
import cn.galvetor.mec.httputils.HttpUtils;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class CommenHttpRequest {
    /**
     * 添加至书架
     * vbid
     */
    public static void add2BookShelf(Activity mContext, String mvbid) {
        // The only parameter is vbid, handed to HttpUtils.serverHttpCallBack with the bookcase
        // record path; the callback body is empty, so the status code and response are not read.
        RequestParams mRequestParams = new RequestParams();
        mRequestParams.put("vbid", mvbid);
        HttpUtils.getInstance().serverHttpCallBack(
                mContext,
                0,
                "/v2/vbook/bookcase/record",
                mRequestParams,
                new HttpCallBack() {

                    @Override
                    public void onHttpCallBack(int statusCode, JSONObject response) {

                    }

                });
    }

}
