/*
 * Typed getters and setters over one private SharedPreferences file named "want", each delegating
 * to WantSharePreferenceUtils with a fixed key from WantSharePreferenceKey and a default for unset
 * values. A single lazily created instance holds the preferences and one shared Editor, and the
 * utility commits each write per call. The defaults matter: init-data, request-time, show-update,
 * discover-slider and first-login read as true until set. The register and tag flags read false,
 * the numbers read 0 and the strings read empty.
 */
package com.cn.vallator.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.cn.vallator.utils.WantUtils;

public class WantSharePreference {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static WantSharePreference wantPreference;
	private final SharedPreferences mSharePreference;
	/**
	 * Obtained once in the constructor and shared by every setter, rather than calling edit() for
	 * each write.
	 */
	private final SharedPreferences.Editor mEditor;
	/**
	 * Kept only so the show-update key can be suffixed with the installed version code.
	 */
	private final Context mContext;

	private WantSharePreference(Context context) {
		mContext = context;
		mSharePreference = context.getSharedPreferences("want", Context.MODE_PRIVATE);
		mEditor = mSharePreference.edit();
	}

	/**
	 * The context from the first call is the one stored. A different context passed later has no
	 * effect because the existing instance is returned.
	 */
	public static WantSharePreference getInstance(Context context){
		if(wantPreference == null){
			wantPreference = new WantSharePreference(context);
		}
		return wantPreference;
	}

	public boolean isInitData(){
		return WantSharePreferenceUtils.getBoolean(mSharePreference,WantSharePreferenceKey.IS_INITDATA,true);
	}
	public void setInitData(boolean isInitData){
		WantSharePreferenceUtils.putBoolean(mEditor,WantSharePreferenceKey.IS_INITDATA,isInitData);
	}
	public void setIsCompleteRegister(boolean isComplete) {
		WantSharePreferenceUtils.putBoolean(mEditor,
				WantSharePreferenceKey.IS_COMPLETE_REGIST, isComplete);
	}

	public boolean isCompleteRegister() {
		return WantSharePreferenceUtils.getBoolean(mSharePreference,
				WantSharePreferenceKey.IS_COMPLETE_REGIST, false);
	}

	public void setWantCache(int max) {
		WantSharePreferenceUtils.putInteger(mEditor,
				WantSharePreferenceKey.WANT_CACHE, max);
	}

	public int getWantCache() {
		return WantSharePreferenceUtils.getInteger(mSharePreference,
				WantSharePreferenceKey.WANT_CACHE, 0);
	}

	public void setVersionCode(int code) {
		WantSharePreferenceUtils.putInteger(mEditor,
				WantSharePreferenceKey.WANT_VERSION, code);
	}

	public int getVersionCode() {
		return WantSharePreferenceUtils.getInteger(mSharePreference,
				WantSharePreferenceKey.WANT_VERSION, 0);
	}

	public void setVersionUrl(String url) {
		WantSharePreferenceUtils.putString(mEditor, WantSharePreferenceKey.VERSION_URL, url);
	}

	public String getVersionUrl() {
		return WantSharePreferenceUtils.getString(mSharePreference,
				WantSharePreferenceKey.VERSION_URL, "");
	}

	public void setUpdateContent(String content) {
		WantSharePreferenceUtils.putString(mEditor, WantSharePreferenceKey.UPDATE_CONTENT, content);
	}

	public String getUpdateContent() {
		return WantSharePreferenceUtils.getString(mSharePreference,
				WantSharePreferenceKey.UPDATE_CONTENT, "");
	}

	public void setSaveUserData(String userData) {
		WantSharePreferenceUtils.putString(mEditor, WantSharePreferenceKey.USER_DATA, userData);

	}

	public String getSaveUserData() {
		return WantSharePreferenceUtils.getString(mSharePreference,
				WantSharePreferenceKey.USER_DATA, "");
	}

	public void setReleaseRequestIsTime(boolean isTime) {
		WantSharePreferenceUtils.putBoolean(mEditor,
				WantSharePreferenceKey.IS_REQUEST_TIME, isTime);
	}

	public boolean getReleaseRequestIsTime() {
		return WantSharePreferenceUtils.getBoolean(mSharePreference,
				WantSharePreferenceKey.IS_REQUEST_TIME, true);
	}

	/**
	 * The key is IS_SHOW_UPDATE plus the value from WantUtils.getVersionCode. If that value is 12,
	 * for example, the key is "is_show_update12". When the version value changes, the new key is
	 * unset, so this reads true again.
	 */
	public boolean isShowUpdateContent() {
		return WantSharePreferenceUtils.getBoolean(mSharePreference,
				WantSharePreferenceKey.IS_SHOW_UPDATE + WantUtils.getVersionCode(mContext),
				true);
	}

	/**
	 * Writes under the same version-suffixed key, so it changes only the flag for the current
	 * version value.
	 */
	public void setIsShowUpdateContent(boolean isShow) {
		WantSharePreferenceUtils.putBoolean(mEditor, WantSharePreferenceKey.IS_SHOW_UPDATE
				+ WantUtils.getVersionCode(mContext), isShow);
	}

	public String getUserId() {
		return WantSharePreferenceUtils.getString(mSharePreference,
				WantSharePreferenceKey.USER_ID, "");
	}

	public void setUserId(String userId) {
		WantSharePreferenceUtils.putString(mEditor, WantSharePreferenceKey.USER_ID, userId);
	}

	public boolean isOpenDiscoverSlider() {
		return WantSharePreferenceUtils.getBoolean(mSharePreference,
				WantSharePreferenceKey.IS_OPEN_DISCOVER, true);
	}

	public void setIsOpenDiscoverSlider(boolean isOpen) {
		WantSharePreferenceUtils.putBoolean(mEditor,
				WantSharePreferenceKey.IS_OPEN_DISCOVER, isOpen);
	}

	public void setIsAlreadySetTag(boolean isAlready) {
		WantSharePreferenceUtils
				.putBoolean(mEditor, WantSharePreferenceKey.IS_ALREADY_TAG, isAlready);
	}

	public boolean isAlreadySetTag() {
		return WantSharePreferenceUtils.getBoolean(mSharePreference,
				WantSharePreferenceKey.IS_ALREADY_TAG, false);
	}

	public void setIsFirstLogin(boolean isFirstLogin) {
		WantSharePreferenceUtils.putBoolean(mEditor,
				WantSharePreferenceKey.IS_FIRST_LOGIN, isFirstLogin);
	}

	public boolean isFirstLogin() {
		return WantSharePreferenceUtils.getBoolean(mSharePreference,
				WantSharePreferenceKey.IS_FIRST_LOGIN, true);
	}
}
