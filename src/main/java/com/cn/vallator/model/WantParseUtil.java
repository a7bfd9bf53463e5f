/*
 * Turns JSON text from the server into app entities. It uses Gson for generic single objects,
 * fastjson for arrays and tags, and each entity's own parse(JSONObject) for releases and discover
 * items. The methods are independent static helpers that share no state. They differ on failure:
 * most return null when parsing throws, the discover parser returns whatever items it built before
 * the error, and the remind parser lets exceptions reach the caller.
 */
package com.cn.vallator.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cn.vallator.entity.Tag;
import com.cn.vallator.entity.WantDiscover;
import com.cn.vallator.entity.WantReleaseLocal;
import com.cn.vallator.entity.remind.CommentviewId;
import com.cn.vallator.entity.remind.PraiseviewId;
import com.cn.vallator.entity.remind.RemindreleaseId;
import com.cn.vallator.entity.remind.WantRemind;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class WantParseUtil {

	/**
	 * Returns null instead of throwing when Gson cannot map the text to cls, so callers must
	 * null-check the result.
	 */
	public static <T> T getEntityFromString(String jsonString, Class<T> cls) {
		T t = null;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(jsonString, cls);
		} catch (Exception e) {
		}
		return t;
	}

	/**
	 * Builds each WantReleaseLocal through its own parse method. Any failure discards the whole
	 * list and returns null, never a partial list.
	 */
	public static List<WantReleaseLocal> getListEntityFromString(
			String requestString) {
		List<WantReleaseLocal> releases = new ArrayList<WantReleaseLocal>();
		try {
			JSONArray array = JSONArray.parseArray(requestString);
			for (int i = 0; i < array.size(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				WantReleaseLocal release = new WantReleaseLocal();
				release.parse(jsonObject);
				releases.add(release);
			}
		} catch (Exception e) {
			e.printStackTrace();
			releases = null;
		}
		return releases;
	}

	public static WantReleaseLocal getReleaseEntity(String requestString) {
		WantReleaseLocal wantRelease = null;
		try {
			JSONObject jsonObject = JSON.parseObject(requestString);
			wantRelease = new WantReleaseLocal();
			wantRelease.parse(jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
			wantRelease = null;
		}
		return wantRelease;
	}

	public static List<Tag> getListTagsFromString(String response) {
		List<Tag> tags = new ArrayList<Tag>();
		try {
			tags = JSONArray.parseArray(response, Tag.class);
		} catch (Exception e) {
			e.printStackTrace();
			tags = null;
		}
		return tags;
	}

	/**
	 * Unlike the release list, the catch here returns the list as built so far. A bad element at
	 * index 3 therefore yields the three earlier items rather than null.
	 */
	public static List<WantDiscover> getListDiscoversFromString(String response) {
		List<WantDiscover> wantDiscovers = new ArrayList<WantDiscover>();
		try {
			JSONArray jsonArray = JSONArray.parseArray(response);
			for (int i = 0; i < jsonArray.size(); i++) {
				WantDiscover wantDiscover = new WantDiscover();
				wantDiscover.parse(jsonArray.getJSONObject(i));
				wantDiscovers.add(wantDiscover);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wantDiscovers;
	}

	/**
	 * There is no try/catch, so a malformed element throws to the caller. For each element, the
	 * release, praise and comment fields are read back as JSON text with getString and parsed
	 * again into the release object and the two lists.
	 */
	public static List<WantRemind> parseWantRemind(JSONArray arr) {
		List<WantRemind> reminds = new ArrayList<WantRemind>();
		for (int i = 0; i < arr.size(); i++) {
			WantRemind remind = new WantRemind();
			JSONObject json = arr.getJSONObject(i);
			remind.setRelease(JSONObject.parseObject(
					json.getString("release"),
					RemindreleaseId.class));
			remind.setPraises(JSONObject.parseArray(
					json.getString("praise"),
					PraiseviewId.class));
			remind.setComments(JSONObject.parseArray(
					json.getString("comment"),
					CommentviewId.class));
			reminds.add(remind);
		}
		return reminds;
	}
}
