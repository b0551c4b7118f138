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

	public class ServerURL {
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

	public static String GetCode(String phone, String area) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phone);
			jsonObject.put("area", area);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithJSON(ServerURL.GET_CODE, json);
		return response;
	}

	public static String Register(String phonenumber, String password,
			String area, String code, String nick) {
		String response = null;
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
		response = HttpRequest.doPostWithJSON(ServerURL.REGISTER, json);
		return response;
	}

	public static String Login(String phone, String password) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("phone", phone);
			jsonObject.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithJSON(ServerURL.LOGIN, json);
		return response;
	}

	public static String RetrievePassword(String newpassword, String phone,
			String code, String area) {
		String response = null;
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
		response = HttpRequest.doPostWithJSON(ServerURL.RETRIEVE_PASSWORD,
				json);
		return response;
	}

	public static String UpdatePassword(String ciphertext, String newpassword,
			String password, String phone, String userid, String code,
			String area) {
		String response = null;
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
		response = HttpRequest.doPostWithJSON(ServerURL.UPDATE_PASSWORD, json);
		return response;
	}

	public static String UpdateNick(String nick, String userid) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("nick", nick);
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithJSON(ServerURL.UPDATE_NICK, json);
		return response;
	}

	public static String UpdateHead(String userid, File file) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithMultiData(ServerURL.UPDATE_HEAD,
				json, file);
		return response;
	}

	public static String SetPattern(String userid, String userpattern) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userpattern", userpattern);
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithJSON(ServerURL.SET_PATTERN, json);
		return response;
	}

	public static String GetPattern(String userid) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithJSON(ServerURL.GET_PATTERN, json);
		return response;
	}

	public static String GetFaq(String userid) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithJSON(ServerURL.GET_FAQ, json);
		return response;
	}

	public static String FeedBack(String appversion, String message,
			String userid) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("appversion", appversion);
			jsonObject.put("message", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithJSON(ServerURL.FEEDBACK, json);
		return response;
	}

	public static String SubmitTravel(String travelid, String starttime,
			String createtime, String mileage, String userid, String velocity,
			int eventstate) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("travelId", travelid);
			jsonObject.put("startingtime", starttime);
			jsonObject.put("createtime", createtime);
			jsonObject.put("mileage", mileage);
			jsonObject.put("velocity", velocity);
			jsonObject.put("eventstate", eventstate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithJSON(ServerURL.SUBMIT_TRAVEL, json);
		return response;
	}

	public static String GetFeedBackByDate(String createtime, String userid) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("createtime", createtime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithJSON(ServerURL.GET_FEEDBACK_BY_DATE,
				json);
		return response;
	}

	public static String GetFeedbackAll(String userid) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithJSON(ServerURL.GET_FEEDBACK_ALL, json);
		return response;
	}

	public static String GetApp(String userid) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("type", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithJSON(ServerURL.GET_APP, json);
		return response;
	}

	public static String GetRom(String deviceid, String userid) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("deviceid", deviceid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithJSON(ServerURL.GET_ROM, json);
		return response;
	}

	public static String GetBrald(String userid) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithJSON(ServerURL.GET_BRALD, json);
		return response;
	}

	public static String GetHotBrald(String userid) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithJSON(ServerURL.GET_HOT_BRALD, json);
		return response;
	}

	public static String GetSeries(String userid, String braid) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("braid", braid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithJSON(ServerURL.GET_SERIES, json);
		return response;
	}

	public static String GetModel(String serid, String userid) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
			jsonObject.put("serid", serid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest.doPostWithJSON(ServerURL.GET_MODEL, json);
		return response;
	}

	public static String SubmitModel(String braid, String serid, String modid,
			String userid) {
		String response = null;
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
		response = HttpRequest.doPostWithJSON(ServerURL.SUBMIT_MODEL, json);
		return response;
	}

	public static String GetDeviceByUser(String userid) {
		String response = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userid", userid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = jsonObject.toString();
		response = HttpRequest
				.doPostWithJSON(ServerURL.GET_DEVICE_BY_USER, json);
		return response;
	}

}
