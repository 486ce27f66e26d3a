/*
 * Parses a server reply into an MjAd with display info, click entries and callback URL lists. Only
 * a top-level status of "200" yields an object. Any missing required key or wrong type throws
 * JSONException, which is caught so that the method returns null rather than a partly filled ad.
 */
package com.mj.util;

import com.mj.obj.MjAd;
import com.mj.obj.MjAdCallback;
import com.mj.obj.MjAdClicksinfo;
import com.mj.obj.MjAdDisplayInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	private static final String TAG = "PersonServiceTest";

	public static MjAd convert2MjAd(String jsonString) {

		MjAd result = null;

		try {
			JSONObject response = new JSONObject(jsonString);
			// getString coerces values, so a numeric 200 also matches; any other status returns
			// null without an exception.
			if (response.getString("status").equals("200")) {
				result = new MjAd();
				JSONObject json = response.getJSONObject("mjad");
				result.setAdSource(json.getInt("adSource"));
				result.setAdId(json.getInt("consumeAppid"));
				result.setConsumeUserid(json.getInt("consumeUserid"));
				// 设置返回的display对象
				JSONObject mjAdDisplayInfoJson = json.getJSONObject("displayinfo");

				if (mjAdDisplayInfoJson != null) {
					MjAdDisplayInfo mjAdDisplayInfo = new MjAdDisplayInfo();
					mjAdDisplayInfo.setImg(mjAdDisplayInfoJson.getString("img"));
					mjAdDisplayInfo.setTitle(mjAdDisplayInfoJson.getString("title"));
					mjAdDisplayInfo.setSubTitle(mjAdDisplayInfoJson.getString("subTitle"));
					mjAdDisplayInfo.setUrl(mjAdDisplayInfoJson.getString("url"));
					// The key is read as "correletionid", exactly as spelled here.
					mjAdDisplayInfo.setCorrelationid(mjAdDisplayInfoJson.getString("correletionid"));
					mjAdDisplayInfo.setType(mjAdDisplayInfoJson.getInt("type"));
					result.setDisplayinfo(mjAdDisplayInfo);
				}

				// 设置返回的ClicksInfo对象
				JSONArray mjAdClicksinfoList = json.optJSONArray("clicksinfos");
				if (mjAdClicksinfoList != null && mjAdClicksinfoList.length() > 0) {
					List<MjAdClicksinfo> mjAdList = new ArrayList<MjAdClicksinfo>();
					for (int i = 0; i < mjAdClicksinfoList.length(); i++) {
						JSONObject jsonmjAdC = mjAdClicksinfoList.getJSONObject(i);
						MjAdClicksinfo mjAdClicksinfo = new MjAdClicksinfo();
						mjAdClicksinfo.setCorrelationid(jsonmjAdC.getString("correletionid"));
						mjAdClicksinfo.setType(jsonmjAdC.getInt("type"));
						mjAdClicksinfo.setUrl(jsonmjAdC.getString("url"));
						mjAdClicksinfo.setAppname(jsonmjAdC.getString("appname"));
						mjAdClicksinfo.setIcon(jsonmjAdC.getString("icon"));
						mjAdClicksinfo.setDescription(jsonmjAdC.getString("description"));
						mjAdClicksinfo.setPhoneNumber(jsonmjAdC.getString("phoneNumber"));

						List<String> imgs = new ArrayList<String>();
						// Images are set only when the "imgs" key exists; each element is stored
						// as its string form.
						JSONArray imgList = jsonmjAdC.optJSONArray("imgs");
						if (imgList != null) {
							for (int j = 0; j < imgList.length(); j++) {
								String img = imgList.get(j).toString();
								imgs.add(img);
							}
							mjAdClicksinfo.setImgs(imgs);
						}

						mjAdList.add(mjAdClicksinfo);
					}
					result.setClicksinfos(mjAdList);
				}
				// 设置返回的mjAdCallback对象
				MjAdCallback mjAdCallback = new MjAdCallback();
				List<String> displayCallbackURLs = new ArrayList<String>();
				Map<String, List<String>> clicksCallbackURLs = new HashMap<String, List<String>>();

				// "calback" must be present; a JSON null reads as the text "null" and skips every
				// callback.
				if (!json.getString("calback").equals("null")) {
					JSONObject mjAdCallbackJson = json.getJSONObject("calback");
					// 设置返回的displayCallbackURLs对象
					JSONArray jsonCallbackList = mjAdCallbackJson.optJSONArray("displayCallbackURLs");
					// Display URLs are attached only when the array is non-empty.
					if (jsonCallbackList != null && jsonCallbackList.length() > 0) {
						for (int j = 0; j < jsonCallbackList.length(); j++) {
							displayCallbackURLs.add(jsonCallbackList.get(j).toString());
						}
						mjAdCallback.setDisplayCallbackURLs(displayCallbackURLs);
						result.setCallback(mjAdCallback);
					}

					// 设置返回的clicksCallbackURLs对象
					JSONObject clicksCallbackURLsList = mjAdCallbackJson.optJSONObject("clicksCallbackURLs");
					if (clicksCallbackURLsList != null && clicksCallbackURLsList.length() > 0) {
						
						// Each key maps to an array of URLs, e.g. {"a":["u1","u2"]} becomes a →
						// [u1, u2].
						JSONArray list = clicksCallbackURLsList.names();

						for (int i = 0; i < list.length(); i++) {

							JSONArray list2 = clicksCallbackURLsList.getJSONArray(list.getString(i));

							List<String> callbackURLs = new ArrayList<String>();
							for (int j = 0; j < list2.length(); j++) {
								callbackURLs.add(list2.get(j).toString());
								clicksCallbackURLs.put(list.getString(i), callbackURLs);
							}
						}
						mjAdCallback.setClicksCallbackURLs(clicksCallbackURLs);
					}
					// The callback is attached whenever "calback" is an object, even if both lists
					// are empty.
					result.setCallback(mjAdCallback);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A parse error discards whatever was filled in before it.
			result = null;
		}
		return result;
	}
}
