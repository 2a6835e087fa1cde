/*
 * Holds server endpoint URLs, each built once at class initialization by appending a path to one
 * base address with String.format. The groups cover user info, chat, feedback, VIP codes and
 * payment; App uses newInfoUrl for its background user refresh.
 */
package com.example.raccoon.dialogwidget.constants;

public class ApiUrls {
    /**
     * Every constant below is derived from this prefix, so changing it moves every endpoint
     * together.
     */
    private static final String BASE_URL = "http://www.dialog-server.example/dialogwidget";
    /**
     * BASE_URL is a compile-time constant, so it is already set when these static format calls run
     * regardless of field order.
     */
    public static final String crashAddUrl = String.format("%s/crash/add", BASE_URL);

    public static final String verifyInfoUrl = String.format("%s/user_info/verify_info", BASE_URL);
    public static final String verifyResetPswUrl = String.format("%s/user_info/verify_reset_psw", BASE_URL);
    public static final String resetPswUrl = String.format("%s/user_info/reset_psw", BASE_URL);
    public static final String notificationUrl = String.format("%s/user_info/get_notification", BASE_URL);
    public static final String editNickUrl = String.format("%s/user_info/edit_nick", BASE_URL);
    public static final String registerUrl = String.format("%s/user_info/register", BASE_URL);
    public static final String loginUrl = String.format("%s/user_info/login", BASE_URL);
    public static final String loginByPhoneUrl = String.format("%s/user_info/login_by_phone", BASE_URL);
    public static final String newInfoUrl = String.format("%s/user_info/get_new_info", BASE_URL);
    public static final String userByNickUrl = String.format("%s/user_info/get_user_by_nick", BASE_URL);

    public static final String setOtherIdUrl = String.format("%s/chat/set_other_id", BASE_URL);
    public static final String otherNickUrl = String.format("%s/chat/get_other_nick", BASE_URL);
    public static final String sendChatUrl = String.format("%s/chat/send_chat", BASE_URL);
    public static final String sendIdeaUrl = String.format("%s/user_idea/send_idea", BASE_URL);
    public static final String otherChatUrl = String.format("%s/chat/get_other_chat", BASE_URL);

    public static final String useVipCodeUrl = String.format("%s/vip_code/use", BASE_URL);

    public static final String alipayPayUrl = String.format("%s/alipay/pay", BASE_URL);
    public static final String weiPayUrl = String.format("%s/wei/pay", BASE_URL);


}
