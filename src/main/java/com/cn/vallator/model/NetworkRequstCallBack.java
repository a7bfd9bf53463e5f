/*
 * Callback for network requests: success receives a code string, the parsed JSON and the raw text,
 * while fail receives the OkHttp request.
 */
package com.cn.vallator.model;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;

public interface NetworkRequstCallBack {
	public  void success(String bizCode,JSONObject result,String data);
	public  void fail(Request request);
}
