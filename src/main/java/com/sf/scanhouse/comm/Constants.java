/*
 * Holds the shared preference file name, stored keys, chat row types and request codes as static
 * constants, so DataLoader and HttpUtil read and write the same entries, such as the online flag,
 * under the same names.
 */
package com.sf.scanhouse.comm;

public class Constants {
	public static final String USERID = "userId";
	public static final String ONLINE = "online";
	public static final String COMMON_ERROR_MSG = "对不起，网络发生异常，请稍候再试！";
	/**
	 * 服务器地址
	 */
	public static final String SERVER_URL = "http://erp.server.example:8001/rerp";
	/**
	 * 选择地理区域回调
	 */
	public static final int REQUEST_CODE_SELECT_AREA = 1003;
	/**
	 * 选择照片
	 */
	public static final int REQUEST_CODE_SELECT_PHOTO = 1002;

	/**
	 * 照相
	 */
	public static final int REQUEST_CODE_SELECT_CAMERA = 1004;
	/**
	 * SharedPreferences 名称
	 */
	public static final String SHARED_PREFERENCE_NAME = "ScanHouse";
	/**
	 * 我的聊天界面数据常量
	 */
	// 左边文字
	public static final int CHAT_LEFT_TEXT = 1;
	// 右边文字
	public static final int CHAT_RIGHT_TEXT = 2;
	// 左边图片
	public static final int CHAT_LEFT_IMAGE = 3;
	// 右边图片
	public static final int CHAT_RIGHT_IMAGE = 4;
	// 左边语音
	public static final int CHAT_LEFT_VOICE = 5;
	// 右边语音
	public static final int CHAT_RIGHT_VOICE = 6;
	/**
	 * 请求码
	 */
	public static final int REQUEST_CODE_SELECT_IMAGE = 1000;
	/**
	 * The request codes 1000 to 1004 are all distinct, so a caller can tell each kind of request
	 * apart by its code alone.
	 */
	public static final int REQUEST_CODE_ADVANCED_QUERY = 1001;

}
