/*
 * Defines the server endpoint URLs as constants, each formed by appending a path to HOST. Network
 * code such as LocationService.reportXY passes these strings straight to its HTTP requests.
 */
package com.pelvolix.ksbsender.utils;

/**
 * Every value is an absolute http URL; the version download constant ends in "?v=", so a version
 * value has to follow it to make a complete query.
 */
public class URLutils {

    /**
     * Each endpoint is a compile-time constant built from HOST, so the joined strings are inlined
     * into the classes that use them; after changing HOST those classes must be recompiled as
     * well.
     */
    public static final String HOST = "http://api.courier.example";

    //版本检测
    public static final String sender_check_version =  HOST + "/mobile/version/courier" ;

	//下载新版本
	public static final String sender_upload_new_version = HOST + "/mobile/version/download/courier?v=";

	//忘记密码
	public static final String sender_find_pass = HOST + "/mobile/courier/retrieve_passwd";

	//上传经纬度
	public static final String sender_report_xy = HOST + "/mobile/courier/report_gps";

	//队员排行榜
	public static final String sender_ranking_list = HOST + "/mobile/courier/ranking";

	//上传上下班状态
	public static final String sender_report_work_status = HOST + "/mobile/courier/work_status";

	//测试邀请码
	public static final String sender_test_code  = HOST + "/mobile/code/captcha";

    //登录
    public static final String sender_login = HOST + "/mobile/courier/login";

    //订单列表
    public static final String sender_order_list = HOST + "/mobile/order/courier/query";

    //历史订单信息
    public static final String sender_history_statistics_data = HOST + "/mobile/order/courier/stat";

    //解决订单
    public static final String sender_order_jiedan = HOST + "/mobile/order/courier/confirm";

    //订单完成
    public static final String sender_order_complete = HOST + "/mobile/order/courier/complete";

    //激活
    public static final String sender_activate = HOST + "/mobile/courier/set_passwd";

    //审核状态
    public static final String sender_exam_success = HOST + "/mobile/courier/status";

    //配送员首页
    public static final String sender_statistics_data = HOST + "/mobile/order/courier/today_stat";

    //提现
    public static final String sender_apply_for_money = HOST + "/mobile/courier/withdrawals";

    //账户信息
    public static final String sender_money_balance = HOST + "/mobile/courier/account";

    //提现明细记录
    public static final String sender_take_money_detail = HOST + "/mobile/courier/query/withdrawals";

    //修改密码
    public static final String sender_edit_pass = HOST + "/mobile/courier/md_passwd" ;

    //订单修改未已经接单
    public static final String sender_order_status_change = HOST + "/mobile/order/courier/status";

    //去取消
    public static final String sender_order_quxiao = HOST + "/mobile/order/courier/cancel";

    //审核确认信息
    public static final String sender_obtain_confirm_info =  HOST + "/mobile/courier/courier_cert";

}
