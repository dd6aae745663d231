/*
 * Holds the integer codes for handler messages and the string keys for fields in JSON data, all as
 * public static final constants, so callers compare against names instead of literals. The message
 * codes are all distinct but not contiguous. The keys are exact, case-sensitive field names, and
 * TAG_CALLBACK and TAG_CALL_BACK hold the same string, so either one reads the same field. Being
 * compile-time constants, these values are copied into the classes that use them, so changing one
 * means recompiling every caller.
 */
package cn.jj.base;

/**
 * 程序中定义一些常量
 */
public class JJDefine {

	// handler 消息
	// 保持屏幕常亮
	public static final int MSG_REQUEST_KEEPSCEENON = 1;
	// 屏幕横屏
	public static final int MSG_REQUEST_SENSOR_LANDSCAPE = 2;
	// 强制屏幕横屏
	public static final int MSG_REQUEST_LANDSCAPE = 3;
	// 强制屏幕竖屏
	public static final int MSG_REQUEST_PORTRAIT = 4;
	// 由底层控制定时刷新界面
	public static final int MSG_REFRESH_BY_GL = 5;
	// 注册广播
	public static final int MSG_REGISTER_RECEIVER = 6;
	// 释放lua function
	public static final int MSG_RELEASE_LUA_FUNCTION = 7;

	/**
	 * Codes 8 to 10 and 13 are not assigned here. A new message needs a value that no other name
	 * here uses, because a switch on the code could not tell two names with one value apart.
	 */
	public static final int MSG_START_ROAR_ACTIVITY = 11;
	public static final int MSG_DESTROY_ROAR_ACTIVITY = 12;
	// 下载支付宝客户端
	public static final int MSG_DOWNLOAD_ALIPAY = 14;
	// 支付宝购买
	public static final int MSG_PAY_ALIPAY = 15;
	// 网银购买
	public static final int MSG_PAY_UMPAY_EBANK = 16;
	public static final int MSG_PAY_UMPAY_SMS = 17;
	// 电信短信
	public static final int MSG_PAY_TELECOM_SMS = 18;
	// VAC短信
	public static final int MSG_PAY_WOVAC_SMS = 19;

	/**
	 * The gap before 44 leaves 23 to 30 and 43 unassigned, so the codes can't be treated as a
	 * dense range or used as array indexes.
	 */
	public static final int MSG_PAY_EGAME = 20;
	// 中国移动G10086 SMS
	public static final int MSG_PAY_G10086_SMS = 21;
	// 中国移动G10086 SDK初始化
	public static final int MSG_PAY_G10086_SDK_INIT = 22;
	public static final int MSG_CALL = 31;
	public static final int MSG_HW_LOGIN = 32;
	public static final int MSG_HW_LOGOUT = 33;
	public static final int MSG_HW_PAY = 34;
	// 微信支付
	public static final int MSG_WEIXIN_PAY = 35;
	// 微信授权
	public static final int MSG_WX_SEND_AUTH = 36;
	// QQ授权
	public static final int MSG_QQ_SEND_AUTH = 37;
	// 小米登录
	public static final int MSG_XIAOMI_LOGIN = 38;
	// 小米登出
	public static final int MSG_XIAOMI_LOGOUT = 39;
	// 小米支付
	public static final int MSG_XIAOMI_PAY = 40;
	/**
	 * 41 sits between the plugin and sensor codes only by number; the value, not its position in
	 * the file, is what a receiver matches on.
	 */
	public static final int MSG_DUOKU_LOGOUT = 41;
	// 启动插件界面
	public static final int MSG_START_PLUGIN_ACTIVITY = 42;
	// 注册传感器
	public static final int MSG_REGISTER_SENSOR = 44;
	// 注册GPS信息
	public static final int MSG_REGISTER_GPS_LISTENER = 45;
	public static final int MSG_GET_BAIDU_LOCATION_INFO = 46;
	public static final int MSG_GET_SMS_IDENTIFY_INFO = 47;
	public static final int MSG_DESTORY_SHARE = 48;
	// 翼联支付
	public static final int MSG_YILIAN_PAY = 49;
	public static final int MSG_YILIAN_LOGOUT = 50;
	public static final int MSG_PAY_EGAME_INIT = 51;
	public static final int MSG_SET_RESULT = 52;
	public static final int MSG_EXIT_APP = 53;
	//调用插件功能（统一接口）
	public static final int MSG_START_JJPLUGIN = 54;
	public static final int MSG_FINISH_MAIN_ACTIVITY = 55;
	public static final int MSG_OPEN_QRCODE = 56;
	public static final int MSG_CLOSE_QRCODE = 57;
	public static final int MSG_COPY_TO_CB = 58;
	public static final int MSG_GET_FROM_CB = 59;
	public static final int MSG_START_APP_BY_DEEPLINK = 60;
	public static final int MSG_PLAY_VIDEO = 61;
	public static final int MSG_START_HTTP_REQUEST = 62;


    //
    // 以下定义传递json数据时，字段名
    public static final String TAG_TAG = "tag";
    /**
     * Each key is matched letter for letter against the JSON field name, so a change in case or
     * spelling stops the field from being found.
     */
    public static final String TAG_PAYTYPE = "payType";
    public static final String TAG_AMOUNT = "amount";
    public static final String TAG_MONEY = "money";
    public static final String TAG_PRMCODE = "prmCode";
    public static final String TAG_KEEPSCEENON_FLAG = "keepSceenOn";
    // 后台支付 appId
    public static final String TAG_APPID = "appId";
    /**
     * The key read is the string "cppId". Renaming the constant leaves the key as it is, while
     * editing the string changes which field is read.
     */
    public static final String TAG_CPID = "cppId";
    // 支付成功的回调函数
    public static final String TAG_CALLBACK = "callback";
    // 支付成功的回调函数
    public static final String TAG_CALL_BACK = "callback";
    // 支付 游戏名称
    public static final String TAG_GAMENAME = "gamename";
    public static final String TAG_ORDERID = "orderid";
    public static final String TAG_USERID = "userid";
    public static final String TAG_JSONDATA = "jsondata";
    public static final String TAG_TODO = "todo";

    public static final String TAG_TOKEN = "token";
    public static final String TAG_SCAN_TIP = "tip";

    public static final String TAG_RESOULT_CODE = "resultCode";

    public static final String TAG_DEVICE_INFO = "deviceinfo";
    public static final String TAG_PLUGIN_DATA = "plugindata";

    public static final String TAG_PLUGIN_NAME = "pluginname";
    public static final String TAG_CUSTOMVIEW_URL = "coustomViewURL";
    public static final String TAG_SSOURL = "ssoURL";
    public static final String TAG_IS_REGISTER = "isRegister";
	public static final String TAG_PARAM = "param";
	public static final String TAG_STATE = "state";
	public static final String TAG_PACKAGE_NAME = "packagename";
    public static final String TAG_SMS_IDENTIFY = "smsIdentity";

    /**
     * These four keys are plain field names; any units or defaults for them are decided by the
     * code that reads them.
     */
    public static final String TAG_WIDTH = "width";
    public static final String TAG_HEIGHT = "height";
    public static final String TAG_MARGIN_TOP = "marginTop";
    public static final String TAG_MARGIN_LEFT = "marginLeft";

    public static final String TAG_URL = "url";
    public static final String TAG_RES_DIR = "resDir";
    public static final String TAG_TITLE = "title";
	public static final String TAG_DEEPLINK_URL = "deeplink";
    public static final String TAG_IS_SHOW_TEXT = "isShowText";

	public static final String TAG_HTTP_REQUEST = "httpRequest";

	public static final String TAG_SHOW_TOAST = "showToast";

    public static final String TAG_COPY_TEXT = "copyText";

	public static final String TAG_SENSOR_TYPE = "sensorType";
	public static final String TAG_SENSOR_DELAY = "sensorDelay";

	public static final String TAG_ISACTIVITY = "isactivity";

}
