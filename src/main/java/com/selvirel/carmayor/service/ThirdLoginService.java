/*
 * Wraps four third-party account requests: login by openid, registration, phone binding and
 * requesting a bind code. Each one is an AsyncTask that builds a GET URL with
 * CarmayorSite.generateRequestUrl, fetches it in doInBackground and switches on the JSON "status"
 * in onPostExecute. Results go out as named events through fire, with no listener argument.
 * Network errors are only logged and leave an empty result, which fails JSON parsing and ends in
 * "Pro_Error". A successful login sets up the user session and App.IsOpenLogin; a successful
 * binding stores the phone credentials. Binding and bind-code calls read the current user's id and
 * token.
 */
package com.selvirel.carmayor.service;

import android.os.AsyncTask;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.User;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ThirdLoginService extends BaseService {
	
	/**
	 * 异步第三方登录 
	 * @param openid
	 */
	public void asyncThirdLogin(final String openid) { 
		new AsyncTask<Void, Void, String>() {

			protected String doInBackground(Void... paramArrayOfVoid) {
				// The empty default means a failed request reaches onPostExecute as "", and new
				// JSONObject("") throws, so the caller gets "Pro_Error".
				String result = "";
				try {
					String uri = "http://www.service.example:8080/carmayors/common/unvalidate/UnvalidateService.hoyip?behavior=thirdLogin";
					// generateRequestUrl takes alternating name and value strings to append to the
					// base URL.
					uri = CarmayorSite.generateRequestUrl(uri, 
							new String[]{"openid",openid});
					result = CarmayorSite.getInstance().httpRequest(uri);	 
				} catch (Exception e) {
					Log.e("error", e);
				}
				return result;
			}
			 
			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// A reply without "status" falls through every branch, so no event fires at
					// all.
					if(json.has("status")){  
						int status = json.optInt("status");
						JSONObject data = json.optJSONObject("data");
						switch (status) {
						// These three codes share one failure event that carries the server's
						// "msg" text.
						case -1: 
						case -5:
						case -2:
							fire("ThirdLoginFailure", json.optString("msg"));
							break; 
						case 1:
							// If "data" is missing, data is null and this line throws. The outer
							// catch then fires "Pro_Error" and no session is created.
							String userid = data.optString("userid");
							String tokenid = data.optString("tokenid");
							String avatar = data.optString("avator");
							String nickname = data.optString("nickname");
							// optString returns "" for a missing "usertype", and
							// Integer.parseInt("") throws NumberFormatException. That also reaches
							// "Pro_Error" before initUser runs.
							int roleid = Integer.parseInt(data.optString("usertype"));
							String isbindwithphone = data.optString("isbindwithphone");
							String username = data.optString("username");
							String password = data.optString("password");
							// The session is initialized, and the open-login flag set, before the
							// success event fires, so handlers see the logged-in state.
							App.getInstance().getUserService().initUser(userid, username, password, nickname, tokenid, avatar, "", roleid, true, isbindwithphone);
							App.IsOpenLogin = true;
							fire("ThirdLoginSucess",json.optString("msg"));
							break;
						default:
							handleOtherStatus(status, json);
						}
					}  
				} catch (Exception e) {
					Log.e("", e);
					fire("Pro_Error", ""); 
				}
			}

		}.execute();
	} 
	
	/**
	 * 异步第三方注册
	 * @param openid
	 * @param nickname
	 * @param requirementtype
	 * @param reqbrandid
	 */
	public void asyncThirdReg(final String openid, final String nickname, final String requirementtype, final String reqbrandid) {  
		new AsyncTask<Void, Void, String>() {

			protected String doInBackground(Void... paramArrayOfVoid) {
				String result = "";
				try {
					String uri = "http://www.service.example:8080/carmayors/common/unvalidate/UnvalidateService.hoyip?behavior=thirdReg";
					uri = CarmayorSite.generateRequestUrl(uri, 
							new String[]{"openid",openid,"nickname",URLEncoder.encode(nickname,"utf-8"),
							"requirementtype",requirementtype,"reqbrandid",reqbrandid});
					result = CarmayorSite.getInstance().httpRequest(uri);
				} catch (Exception e) { 
					Log.e("error", e);
				}
				return result;
			}
			 
			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if(json.has("status")){  
						int status = json.optInt("status");
						switch (status) {
						// -1 and -4 both fire the registration failure event with the server
						// message.
						case -1: 
						case -4:
							fire("ThirdRegFailure", json.optString("msg"));
							break; 
						case 1:
							fire("ThirdRegSucess",json.optString("msg"));
							break; 
						default:
							handleOtherStatus(status, json); 
						} 
					}

				} catch (Exception e) {
					Log.e("", e);
					fire("Pro_Error", ""); 
				}
			} 

		}.execute();
	} 
	
	/**
	 * 异步绑定接口
	 * @param username
	 * @param password
	 * @param valicode
	 */
	public void asyncBindWithPhone(final String username, final String password, final String valicode) { 
		new AsyncTask<Void, Void, String>() {

			protected String doInBackground(Void... paramArrayOfVoid) {
				String result = "";
				try {
					// The current user supplies userid and tokenid. If there is none, the
					// exception is logged here and the empty result later yields "Pro_Error".
					User user = App.getInstance().getUserService().getCurrentUser();
					String url= "http://www.service.example:8080/carmayors/common/thirdlogin/Third.hoyip?behavior=bindWithPhone";;
					url = CarmayorSite.generateRequestUrl(
							url,
							new String[] { "userid",user.mUserID,"tokenid",user.mTokenID,
									"username", username, "password", password,"valicode",valicode});
					result = CarmayorSite.getInstance().httpRequest(url);
				} catch (Exception e) { 
					Log.e("error", e);
				}
				return result;
			}
			 
			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if(json.has("status")){  
						int status = json.optInt("status");
						JSONObject data = json.optJSONObject("data");
						switch (status) {
						case -1:
						case -2:
						case -3:
						case -9:
							// opt returns the raw "msg" value, or null when the key is absent, so
							// the payload may be null.
							fire("TindWithPhoneFailure", json.opt("msg"));
							break; 
						case 1:
							fire("TindWithPhoneSucess",json.opt("msg"));
							// The phone credentials are saved only on status 1. Failure codes
							// leave the stored user as it was.
							App.getInstance().getUserService().initPhone(username, password);
							break; 
						default:
							handleOtherStatus(status, json); 
						} 
					}

				} catch (Exception e) {
					Log.e("", e);
					fire("Pro_Error", ""); 
				}
			} 

		}.execute();
	} 
	
	
	/**
	 * 异步获取绑定验证码
	 * @param username
	 */
	public void asyncGetBindCode(final String username) { 
		new AsyncTask<Void, Void, String>() {

			protected String doInBackground(Void... paramArrayOfVoid) {
				String result = "";
				try {
					// Like binding, this needs a logged-in user because userid and tokenid go into
					// the URL.
					User user = App.getInstance().getUserService().getCurrentUser();
					String url= "http://www.service.example:8080/carmayors/common/thirdlogin/Third.hoyip?behavior=getBindCode";
					url = CarmayorSite.generateRequestUrl(
							url,
							new String[] { "userid",user.mUserID,"tokenid",user.mTokenID,
									"username", username });
					result = CarmayorSite.getInstance().httpRequest(url);
				} catch (Exception e) { 
					Log.e("error", e);
				}
				return result;
			}
			 
			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if(json.has("status")){  
						int status = json.optInt("status");
						JSONObject data = json.optJSONObject("data");
						switch (status) {
						// -1 and -4 fire the bind-code failure event. Other non-success codes go
						// to handleOtherStatus.
						case -1:
						case -4:
							fire("GetBindCodeFailure", json.opt("msg"));
							break; 
						case 1:
							fire("GetBindCodeSucess",json.opt("msg"));
							break; 
						default:
							handleOtherStatus(status, json); 
						}
					}

				} catch (Exception e) {
					Log.e("", e);
					fire("Pro_Error", ""); 
				}
			}
		}.execute();
	}  
	
}
