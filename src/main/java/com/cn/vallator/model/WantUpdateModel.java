/*
 * Fetches the server's version number as text from a fixed URL and parses it to an int, giving 0
 * when the response is empty.
 */
package com.cn.vallator.model;

import android.content.Context;

import org.apache.http.util.TextUtils;

public class WantUpdateModel {

	public static int getServerCode(Context context) throws Exception {
		String urlVersion = "http://203.0.113.10/Want/bewant/getversion";
		String result = WantHttpBase.getStringFromServer(urlVersion);
		int serverCode = 0;
		if (!TextUtils.isEmpty(result)) {
			serverCode = Integer.parseInt(result);
		}
		return serverCode;
	}
}
