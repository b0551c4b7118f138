/*
 * Each backend operation is wrapped as a static call that packs its arguments into an org.json
 * object, turns that object into a string and posts it to one endpoint through HttpRequest. The
 * server's reply string is returned untouched for the caller to parse. The nested ServerURL class
 * holds the endpoint addresses, all built from one base address read from a system property. Every
 * request method takes the same steps: build the object, print any JSONException, serialize, then
 * post. The methods share no mutable state, so they can be called in any order.
 */
package com.velmelio.dfss.http;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口调用
 *
 */
public class ServerConnection {

	public ServerConnection(ResponseHandler handler) {
	}

	/**
	 * Endpoint addresses. Each constant is concatenated from mServerAddress when this class is
	 * first initialized, so changing the system property afterwards does not move any of them.
	 */
	public class ServerURL {
		/**
		 * The base comes from the dfss.server.url system property and falls back to the default
		 * shown. Endpoint names are appended directly, so a replacement base must end with a
		 * slash; a base ending in AppServer without it would produce AppServerlogin.html.
		 */
		public static final String mServerAddress = System.getProperty("dfss.server.url", "http://203.0.113.10:8080/AppServer/");
		public static final String GET_CODE = mServerAddress + "getCode.html";
		public static final String REGISTER = mServerAddress + "register.html";
		public static final String LOGIN = mServerAddress + "login.html";
		public static final String RETRIEVE_PASSWORD = mServerAddress
				+ "retrievepassword.html";
		public static final String UPDATE_PASSWORD = mServerAddress
				+ "updatepassword.html";
		public static final String UPDATE_NICK = mServerAddress
				+ "updatenick.html";
		public static final String UPDATE_HEAD = mServerAddress
				+ "updatehead.html";
		public static final String SET_PATTERN = mServerAddress
				+ "setpattern.html";
		public static final String GET_PATTERN = mServerAddress
				+ "getpattern.html";
		public static final String GET_FAQ = mServerAddress + "getfaq.html";
		public static final String FEEDBACK = mServerAddress + "feedback.html";
		public static final String SUBMIT_TRAVEL = mServerAddress
				+ "submittravel.html";
		public static final String GET_FEEDBACK_BY_DATE = mServerAddress
				+ "getfeedbackbydate.html";
		public static final String GET_FEEDBACK_ALL = mServerAddress
				+ "getfeedbackall.html";
		public static final String GET_APP = mServerAddress + "getapp.html";
		public static final String GET_ROM = mServerAddress + "getrom.html";
		public static final String GET_BRALD = mServerAddress
				+ "getbraId.html";
		public static final String GET_HOT_BRALD = mServerAddress
				+ "gethotbrald.html";
		public static final String GET_SERIES = mServerAddress
				+ "getseries.html";
		public static final String GET_MODEL = mServerAddress
				+ "getmodel.html";
		public static final String SUBMIT_MODEL = mServerAddress
				+ "submitmodel.html";
		public static final String GET_USER_BY_DEVICE = mServerAddress
				+ "getuserbydevice.html";
		public static final String GET_DEVICE_BY_USER = mServerAddress
				+ "getdevicebyuser.html";
		public static final String SUBMIT_DEVICE = mServerAddress
				+ "submitdevice.html";
		public static final String UPDATE_CENTRALAXIS = mServerAddress
				+ "updatecentralaxis.html";
		public static final String RQAMBIENT = mServerAddress
				+ "reqambient.html";
		public static final String UPDATE_DEVICE_TYPE = mServerAddress
				+ "updatevehicletype.html";
		public static final String UPDATE_DEVICE_NAME = mServerAddress
				+ "updatedevicename.html";
		public static final String GET_WITHS_BY_USERDEVICE = mServerAddress
				+ "getwithsbyuserdevice.html";
	}

	public interface ResponseHandler {
		public void handleResponse(int responseId, String message);
	}

	/**
	 * Requests a code for the given phone and area. As with every method here, org.json removes a
	 * key whose value is null, so a null argument leaves the field out of the body rather than
	 * sending it as null.
	 */
	public static String GetCode(String phone, String area) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phone);
			jsonObject.put("area", area);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put failed, the exception is only printed, and the fields added before it are still
		// sent. org.json does not keep insertion order, so the order of the put calls does not fix
		// the key order in this string.
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.GET_CODE, json);
	}

	/**
	 * All five parameters are Strings, so swapping two arguments still compiles. The phone number
	 * goes out under the key phone, not phonenumber.
	 */
	public static String Register(String phonenumber, String password,
			String area, String code, String nick) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("password", password);
			jsonObject.put("phone", phonenumber);
			jsonObject.put("area", area);
			jsonObject.put("code", code);
			jsonObject.put("nick", nick);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.REGISTER, json);
	}

	/**
	 * Returns the raw login reply; deciding whether it means success or failure is left to the
	 * caller.
	 */
	public static String Login(String phone, String password) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phone);
			jsonObject.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.LOGIN, json);
	}

	/**
	 * Sends the new password together with the verification code for the phone and area.
	 * newpassword is the first parameter, so keep that order at call sites.
	 */
	public static String RetrievePassword(String newpassword, String phone,
			String code, String area) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("newpassword", newpassword);
			jsonObject.put("phone", phone);
			jsonObject.put("code", code);
			jsonObject.put("area", area);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.RETRIEVE_PASSWORD,
				json);
	}

	/**
	 * Takes seven String parameters in a fixed order, ciphertext first and area last. Each is sent
	 * under a key equal to its parameter name, so a swapped argument reaches the server under the
	 * wrong key.
	 */
	public static String UpdatePassword(String ciphertext, String newpassword,
			String password, String phone, String userid, String code,
			String area) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phone);
			jsonObject.put("password", password);
			jsonObject.put("ciphertext", ciphertext);
			jsonObject.put("newpassword", newpassword);
			jsonObject.put("userid", userid);
			jsonObject.put("code", code);
			jsonObject.put("area", area);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.UPDATE_PASSWORD, json);
	}

	/**
	 * The nick is sent with the userid it belongs to; nick comes first in the parameter list.
	 */
	public static String UpdateNick(String nick, String userid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("nick", nick);
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.UPDATE_NICK, json);
	}

	/**
	 * Unlike every other call here, this one passes the userid JSON and the file together to
	 * doPostWithMultiData rather than doPostWithJSON.
	 */
	public static String UpdateHead(String userid, File file) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithMultiData(ServerURL.UPDATE_HEAD,
				json, file);
	}

	/**
	 * userid is the first parameter, but both values are matched on the server by key, not
	 * position, so only the call-site argument order matters.
	 */
	public static String SetPattern(String userid, String userpattern) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userpattern", userpattern);
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.SET_PATTERN, json);
	}

	/**
	 * GetPattern, GetFaq, GetFeedbackAll, GetBrald, GetHotBrald and GetDeviceByUser all send a
	 * body holding only userid. They differ only in the endpoint they post to.
	 */
	public static String GetPattern(String userid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.GET_PATTERN, json);
	}

	/**
	 * Same one-field userid body as GetPattern, posted to the FAQ endpoint.
	 */
	public static String GetFaq(String userid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.GET_FAQ, json);
	}

	/**
	 * appversion and message come first and userid last. All three are Strings, so their order
	 * must be kept at call sites.
	 */
	public static String FeedBack(String appversion, String message,
			String userid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("appversion", appversion);
			jsonObject.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.FEEDBACK, json);
	}

	/**
	 * starttime is sent under the key startingtime and travelid under travelId, the only
	 * camel-case key in this class, so the wire names do not match the parameter names.
	 */
	public static String SubmitTravel(String travelid, String starttime,
			String createtime, String mileage, String userid, String velocity,
			int eventstate) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("travelId", travelid);
			jsonObject.put("startingtime", starttime);
			jsonObject.put("createtime", createtime);
			jsonObject.put("mileage", mileage);
			jsonObject.put("velocity", velocity);
			// eventstate is an int and goes out as a JSON number, while mileage and velocity are
			// strings and go out quoted. For example, eventstate 2 with mileage "12.5" becomes
			// "eventstate":2 and "mileage":"12.5".
			jsonObject.put("eventstate", eventstate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.SUBMIT_TRAVEL, json);
	}

	/**
	 * createtime is passed through exactly as the caller formats it; it is not parsed or checked
	 * here.
	 */
	public static String GetFeedBackByDate(String createtime, String userid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("createtime", createtime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.GET_FEEDBACK_BY_DATE,
				json);
	}

	/**
	 * Same userid-only body, posted to the endpoint for all feedback.
	 */
	public static String GetFeedbackAll(String userid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.GET_FEEDBACK_ALL, json);
	}

	/**
	 * Only userid comes from the caller; the second field is fixed.
	 */
	public static String GetApp(String userid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			// Every call sends type android; there is no parameter for asking with another type.
			jsonObject.put("type", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.GET_APP, json);
	}

	/**
	 * deviceid is the first parameter and userid the second, the reverse of the order in which
	 * they are put.
	 */
	public static String GetRom(String deviceid, String userid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("deviceid", deviceid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.GET_ROM, json);
	}

	/**
	 * Sends a userid-only body to the GET_BRALD endpoint.
	 */
	public static String GetBrald(String userid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.GET_BRALD, json);
	}

	/**
	 * Sends the same userid-only body to the GET_HOT_BRALD endpoint.
	 */
	public static String GetHotBrald(String userid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.GET_HOT_BRALD, json);
	}

	/**
	 * Adds braid to the userid body. For example, userid "7" and braid "3" give a body holding
	 * both keys, each with a string value.
	 */
	public static String GetSeries(String userid, String braid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("braid", braid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.GET_SERIES, json);
	}

	/**
	 * serid comes before userid here, whereas GetSeries puts userid first, so check argument order
	 * when calling.
	 */
	public static String GetModel(String serid, String userid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("serid", serid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.GET_MODEL, json);
	}

	/**
	 * Sends braid, serid and modid along with userid, using the same key names braid and serid as
	 * GetSeries and GetModel.
	 */
	public static String SubmitModel(String braid, String serid, String modid,
			String userid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("braid", braid);
			jsonObject.put("serid", serid);
			jsonObject.put("modid", modid);
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest.doPostWithJSON(ServerURL.SUBMIT_MODEL, json);
	}

	/**
	 * The last of the userid-only requests; it returns the GET_DEVICE_BY_USER reply unparsed.
	 */
	public static String GetDeviceByUser(String userid) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		return HttpRequest
				.doPostWithJSON(ServerURL.GET_DEVICE_BY_USER, json);
	}

}
