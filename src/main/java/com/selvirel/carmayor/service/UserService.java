/*
 * Keeps one current User in memory and mirrors it into the private "user_info" SharedPreferences
 * file, so login state outlives the process. The constructor reads that file back through
 * loadUserFromPreferences, which funnels through the initUser overloads into the twelve-argument
 * version that builds the model and can register push settings. Server calls go through the
 * CarmayorSite singleton and send parameters as flat name/value string arrays. Most save and get
 * helpers read or write single keys in the same file without touching the in-memory user, so the
 * two can differ until the next load.
 */
package com.selvirel.carmayor.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.city.Location;
import com.selvirel.carmayor.controler.JPushControl;
import com.selvirel.carmayor.model.DistributorModel;
import com.selvirel.carmayor.model.MemberModel;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.util.AppUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

/**
 * 用户管理服务
 */
public class UserService extends BaseService {
	private App mApp;
	private User mUser;
	
	/**
	 * mApp must be set before loading, because loadUserFromPreferences gets its Context from it.
	 */
	public UserService() {
		mApp = App.getInstance();
		loadUserFromPreferences();
	}
	
	/**
	 * 判断是否已经登录: 如果存储的userId和tokenId(都不为空)，则判断已经登录
	 * @return TRUE: 登录; FALSE: 未登录
	 */
	public boolean isLogin() {
		// Login is judged from stored preferences rather than mUser, so it turns false once
		// clearUser removes "userid" and "tokenid". A missing key reads as "", which counts as
		// logged out.
		SharedPreferences preference = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String userId = preference.getString("userid", "");
		String tokenId = preference.getString("tokenid", "");
		if (!"".equals(userId) && !"".equals(tokenId)) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 判断用户是否绑定过手机
     */
	public boolean isbindwithphone() {
		SharedPreferences preference = mApp.getContext().getSharedPreferences
				("user_info", Context.MODE_PRIVATE);
		// Binding is inferred from a non-empty stored "username" key, not from the
		// "Isbindwithphone" key that initPhone and saveUserToPreferences also write.
		String isbindwithphone = preference.getString("username", "");
		if (!"".equalsIgnoreCase(isbindwithphone)) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 通过用户名和密码登录
	 * @param phone 手机号码
	 * @param passwd 密码
	 * @param deviceType 设备类型
	 * @return POST请求结果
	 */
	public String login(String phone, String passwd, String deviceType) throws ClientProtocolException, IOException {
		CarmayorSite api = CarmayorSite.getInstance();
		// Parameters alternate name then value, for example {"username", phone, "password",
		// passwd, ...}, and CarmayorSite pairs them up for the POST body.
		return api.httpPost("https://www.api.example/carmayor/user/login", 
				new String[]{"username", phone, "password", passwd, "type", deviceType});
	}

	/**
	 * 注销
	 * @return POST请求结果
	 */
	public String logout() throws ClientProtocolException, IOException {
		User user = getCurrentUser();
		CarmayorSite api = CarmayorSite.getInstance();
		// Reads the user id and token from the in-memory user, so it relies on a current user
		// having been initialised.
		return api.httpPost("https://www.api.example/carmayor/user/logout", 
				new String[]{"userid", user.mUserID, "tokenid", user.mTokenID});
	}

	/**
	 * 检查用户是否是会员
	 */
	public String ismember(String userid, String sessionid) throws ClientProtocolException, IOException {
		// Unlike the other calls, this builds a query-string URL and issues it through
		// httpRequest. The sessionid argument is sent under the name "tokenid".
		String url = CarmayorSite.generateRequestUrl("http://www.api.example:8080/carmayors/common/other/Other.hoyip?behavior=ismember", new String[]{"userid", userid, "tokenid", sessionid});
		return CarmayorSite.getInstance().httpRequest(url);
	}

	/**
	 * 修改昵称
     */
	public String ModifyNickname(String nickname) throws ClientProtocolException, IOException {
		User user = getCurrentUser();
		String[] paramnames={"nickname",nickname,"userid",user.mUserID,"tokenid",user.mTokenID};
		CarmayorSite api = CarmayorSite.getInstance();
		return api.httpPost("https://www.api.example/carmayor/user/modifyUser", paramnames);
	}

	/**
	 * 绑定手机号码并保存到偏好设置
	 * @return 当前无用户时返回false
     */
	public boolean initPhone(String phone, String password){
		// Updates the in-memory user and persists only "username" and "Isbindwithphone". Because
		// "username" becomes the phone number, isbindwithphone() then returns true for any
		// non-empty phone.
		if (mUser != null) {
			mUser.mUserName = phone;
			mUser.mPasswd = password;
			mUser.mPhone = phone;
			mUser.mIsbindwithphone = "1";

			SharedPreferences preference = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("username", mUser.mUserName);
			editor.putString("Isbindwithphone", mUser.mIsbindwithphone);
			editor.commit();
			return true;
		}
		return false;

	}
	/**
	 * 初始化用户
	 * @param userId 用户ID
	 * @param userName 用户名
	 * @param nickName 昵称
	 * @param tokenId 密钥
	 * @param avatar 头像
	 * @param role 角色
	 * @param savePreference 是否保存
	 * @return User
	 */
	public User initUser(String userId, String userName,
			String pwd,
			String nickName, 
			String tokenId,
			String avatar,
			String DeviceID,
			int role, 
			boolean savePreference,
			String isbindwithphone) {
		// Passes an empty usernameHX and a null location, and forwards the password through to the
		// twelve-argument version.
		return initUser(userId, userName, pwd, nickName, tokenId, avatar, "", DeviceID, role, null, savePreference,isbindwithphone);
	}

	/**
	 * 初始化用户
	 * @return User
     */
	public User initUser(String userId, String userName, String nickName,
			String tokenId, String avatar, String usernameHX, String DeviceID,
			int role, boolean savePreference) {
		// Always marks the user as bound with "1", passes no location, and via the next overload
		// sets an empty password.
		return initUser(userId, userName, nickName, tokenId, avatar, usernameHX, DeviceID, role, null, savePreference,"1");
	}

	/**
	 * 初始化用户
	 * @param userId 用户ID
	 * @param userName 用户名
	 * @param avatar 头像
	 * @param role 角色
	 * @param location 位置
	 * @param savePreference 是否保存
	 * @return User
	 */
	public User initUser(String userId, String userName, String nickName,
			String tokenId, String avatar, String usernameHX,
			String DeviceID, int role, Location location, boolean savePreference,
			String isbindwithphone) {
		// Inserts "" for the password and forwards everything else unchanged.
		return initUser(userId, userName, "", nickName, tokenId, avatar, usernameHX,DeviceID, role, location,savePreference,isbindwithphone);
	}
	
	/**
	 * 按角色创建新用户并初始化，角色未知时返回null
	 * @param userId 用户ID
	 * @param userName 用户名
	 * @param pwd 密码
	 * @param nickName 昵称
	 * @param tokenId 密钥
	 * @param avatar 头像
	 * @param role 角色
	 * @param location 位置
	 * @param savePreference 是否保存
	 * @return User
	 */
	public User initUser(String userId, String userName,
			String pwd,
			String nickName, 
			String tokenId, 
			String avatar,
			String usernameHX,
			String DeviceID,
			int role, 
			Location location,
			boolean savePreference,
			String isbindwithphone) {
		// The role picks the model class: 1 gives a MemberModel, and 2, 3 and 4 give a
		// DistributorModel. Any other role returns null and leaves the previous mUser in place.
		switch (role) {
		case 1:
			mUser = new MemberModel();
			break;
		case 2:
		case 3:
		case 4:
			mUser = new DistributorModel();
			break;
		default:
			return null;
		}
		
		if (mUser != null) {
			mUser.mUserID = userId;
			mUser.mUserName = userName;
			mUser.mPasswd = pwd;
			mUser.mNickName = nickName;
			mUser.mTokenID = tokenId;
			mUser.mAvatar = avatar;
			mUser.mRole = role;
			mUser.mUserNameHX = usernameHX;
			mUser.mDeviceID = DeviceID;
			mUser.mLocation = location;
			mUser.mIsbindwithphone = isbindwithphone;

			// Saving is optional so that loading from preferences does not write the same values
			// straight back.
			if (savePreference) {
				saveUserToPreferences();
			}
			// 极光推送
			if(!AppUtil.isEmpty(DeviceID)){
				// The push alias is the device id and the tag is the role as text, for example
				// role 3 gives tag "3". These are set only when AppUtil.isEmpty reports the device
				// id as non-empty.
				JPushControl.create().setAlias(DeviceID);
				JPushControl.create().setTag(""+role);
			}

		}
		return mUser;
	}

	/**
	 * 将用户信息存储到系统偏好设置
	 */
	public void saveUserToPreferences() {
		if (mUser != null) {
			SharedPreferences preference = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();

			editor.putString("userid", mUser.mUserID);
			editor.putString("username", mUser.mUserName);
			// The password key is removed instead of written, so a later load reads the password
			// as "".
			editor.remove("password");
			editor.putString("nickname", mUser.mNickName);
			editor.putString("tokenid", mUser.mTokenID);
			editor.putString("avatar", mUser.mAvatar);
			editor.putString("DeviceID", mUser.mDeviceID);
			editor.putInt("roleid", mUser.mRole);
			editor.putString("Isbindwithphone",mUser.mIsbindwithphone);
			// Location keys are written only when a location is set; otherwise previously stored
			// values stay. Coordinates are cast to float so they can be read back with getFloat.
			if (mUser.mLocation != null) {
				editor.putString("City", mUser.mLocation.mCity);
				editor.putString("CityPinyin", mUser.mLocation.mCitypiny);
				editor.putString("Address", mUser.mLocation.mAddress);
				editor.putFloat("Latitude", (float) mUser.mLocation.mLatitude);
				editor.putFloat("Longitude", (float) mUser.mLocation.mLongitude);
			}
			
			
			
			editor.commit();
		}
	}
	/**
	 * Removes the login keys, so isLogin becomes false. "username", location and guide keys are
	 * kept, and the in-memory mUser is left as is. It does nothing when no user was ever
	 * initialised.
	 */
	public void clearUser() {
		if (mUser != null) {
			SharedPreferences preference = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();

			editor.remove("userid");
			editor.remove("password");
			editor.remove("nickname");
			editor.remove("tokenid");
			editor.remove("avatar");
			editor.remove("roleid");
			editor.remove("DeviceID");
			editor.remove("RegisterCity");
			editor.remove("RegCity_ID");
			
			editor.commit();
		}
	}
	/**
	 * 从系统偏好设置中加载用户信息
	 */
	public void loadUserFromPreferences() {
		SharedPreferences pref = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		
		String userId = pref.getString("userid", "");
		String userName = pref.getString("username", "");
		String pwd = pref.getString("password", "");
		String nickName = pref.getString("nickname", "");
		String tokenId = pref.getString("tokenid", "");
		String avatar = pref.getString("avatar", "");
		String DeviceID = pref.getString("DeviceID", "");
		String usernameHX = pref.getString("usernameHX", "");
		// A missing role defaults to 1, so on a fresh install this builds an empty MemberModel.
		int role = pref.getInt("roleid", 1);
		
		String city = pref.getString("City", "");
		String cityPinyin = pref.getString("CityPinyin", "");
		String address = pref.getString("Address", "");
		float latitude = pref.getFloat("Latitude", 0);
		float longitude = pref.getFloat("Longitude", 0);
		
		Location location = new Location();
		location.mCity = city;
		location.mCitypiny = cityPinyin;
		location.mAddress = address;
		location.mLatitude = latitude;
		location.mLongitude = longitude; 
		
		// This overload takes no password argument, so the stored password is assigned to the
		// returned user afterwards.
		User user = initUser(userId, userName, nickName, tokenId, avatar, usernameHX, DeviceID, role, false);
		user.mPasswd = pwd;
	}
	
	/**
	 * 获得当前用户
	 * @return User
	 */
	public User getCurrentUser() {
		return mUser;
	}
	
	/**
	 * 设置当前用户
	 * @param user 用户
	 */
	public void setUser(User user) {
		mUser = user;
	}

	/**
	 * 注册用户
	 * @param userPhone 手机号码
	 * @param layerTeamPosition 昵称
	 * @param passwd 密码
	 * @param vCodeReq 验证码
	 * @param invitationCode  邀请码
	 * @return POST请求结果
	 */
	public String register(String userPhone, String layerTeamPosition, String passwd, String vCodeReq, String invitationCode) throws ClientProtocolException, IOException {
		CarmayorSite api = CarmayorSite.getInstance();
		// The invitation code is sent under the name "requirementtype", and layerTeamPosition is
		// sent as "nickname".
		return api.httpPost("https://www.api.example/carmayor/user/clientreg", 
				new String[]{"username", userPhone, "nickname", layerTeamPosition, "password", passwd, "verifycode", vCodeReq, "requirementtype", invitationCode});
	}


	public boolean saveNickName(String uName){
		SharedPreferences pref = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString("nickname", uName);
		// commit writes synchronously and returns whether the write succeeded; the same holds for
		// the other boolean save helpers.
		return e.commit();
	}

	public boolean saveUserName(String name){
		SharedPreferences pref = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString("username", name);
		return e.commit();
	}
	/**
	 * 存储用户注册城市
	 * 
	 * @return boolean
	 */
	public boolean saveRegCity(String RegCity){
		SharedPreferences pref = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString("RegisterCity", RegCity);
		return e.commit();
	}
	
	public boolean saveRegCityID(String RegCityID){
		SharedPreferences pref = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putString("RegCity_ID", RegCityID);
		// Writes the same key that clearUser removes on logout, and so does saveRegCity.
		return e.commit();
	}
	/**
	 * 存储城市的位置
	 * 
	 * @param longtitude 经度
	 * @param latitude 纬度
	 * @return boolean
	 */
	public boolean saveLocation(float longtitude, float latitude) {
		SharedPreferences pref = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		// The arguments come as (longitude, latitude), but getLocation returns them as (latitude,
		// longitude). For example, saveLocation(116.4f, 39.9f) later gives Pair(39.9, 116.4).
		e.putFloat("Latitude", latitude);
		e.putFloat("Longitude", longtitude);
		return e.commit();
	}
	/**
	 * 存储城市的位置
	 *
	 * @param longtitude 经度
	 * @param latitude 纬度
	 * @return boolean
	 */
	public boolean saveLocation(float longtitude, float latitude,String city,String city_id) {
		SharedPreferences pref = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putFloat("Latitude", latitude);
		e.putFloat("Longitude", longtitude);
		e.putString("City", city);
		// Stores the id under "City_ID", a different key from "cityid" used by saveCity and
		// "RegCity_ID" used by saveRegCityID.
		e.putString("City_ID", city_id);
		return e.commit();
	}

	/**
	 * 存储用户自身定位位置
	 * @param longtitude 经度
	 * @param latitude 纬度
	 * @param city 城市
	 * @return boolean
	 */
	public boolean saveMyLocation(float longtitude, float latitude,String city) {
		SharedPreferences pref = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		// Uses separate "My" keys so the device's own position does not overwrite the chosen
		// city's position.
		e.putFloat("MyLatitude", latitude);
		e.putFloat("MyLongitude", longtitude);
		e.putString("MyCity", city);
		return e.commit();
	}
	
	public Pair<Float, Float> getMyLocation() {
		SharedPreferences pref = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Both keys must exist. Otherwise it falls back to the city position, which may itself be
		// null.
		if (pref.contains("MyLatitude") && pref.contains("MyLongitude")) {
			float latitude = pref.getFloat("MyLatitude", 0);
			float longitude = pref.getFloat("MyLongitude", 0);
			return new Pair<Float, Float>(latitude, longitude);
		}else{
			return getLocation();
		}
	}
	
	/**
	 * 获取城市的位置，未存储时返回null
	 * 
	 * @return Pair<Float, Float>
	 */
	public Pair<Float, Float> getLocation() {
		SharedPreferences pref = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Uses contains instead of the 0 default, so a stored 0 coordinate is still told apart
		// from no value.
		if (pref.contains("Latitude") && pref.contains("Longitude")) {
			float latitude = pref.getFloat("Latitude", 0);
			float longitude = pref.getFloat("Longitude", 0);
			return new Pair<Float, Float>(latitude, longitude);
		}else {
			return null;
		}
	}

	/**
	 * 获取城市的名称
	 */
	public String getCity(){
		SharedPreferences pref = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String city = pref.getString("City", "");
		return city;
	}
	public void saveCity(String city) {
		SharedPreferences preference = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();

		// The argument is stored under "cityid", not under "City", which is what getCity reads.
		editor.putString("cityid", city);
		editor.commit();
	}

	/**
	 * 保存环信用户名称
	 */
	public void saveusernamehx(String usernamehx){
		SharedPreferences preference = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("usernameHX", usernamehx);
		editor.commit();
	}
	public void savegroupuser(String usernamehx,String povatar,String nikename){
		// The chat user name is used as the preferences file name, so each such user gets a
		// separate file holding their avatar and nickname.
		SharedPreferences preference = mApp.getContext().getSharedPreferences(usernamehx, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("groupavator", povatar);
		editor.putString("groupnikename", nikename);
		editor.commit();
	}

	public Map<String,String> getgroupuser(String usernamehx){
		// Always returns a two-entry map with keys "nikename" and "avator"; values are "" when
		// nothing was saved for that user.
		Map<String,String> map = new HashMap<String,String>();
		SharedPreferences preference = mApp.getContext().getSharedPreferences(usernamehx, Context.MODE_PRIVATE);
		String nikename = preference.getString("groupnikename", "");
		String povatar = preference.getString("groupavator", "");
		map.put("nikename",nikename);
		map.put("avator",povatar);
		return map;
	}

	public void setShowGuide(boolean val) {
		SharedPreferences preference = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();

		editor.putBoolean("ShowGuide", val);
		editor.commit();
	}

	public boolean isShowGuide() {
		SharedPreferences pref = mApp.getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Defaults to true, so the guide shows until setShowGuide(false) has been stored.
		boolean val = pref.getBoolean("ShowGuide", true);
		return val;
	}
}
