/*
 * Defines the string keys and integer versions shared by the account screens. These cover values
 * handed between screens, the account database name and its numbered schema steps, account fields,
 * age-gate data and the GEETEST_ fields. Only constants are declared. Other code compares these
 * values, not the field names, so changing a value must be matched everywhere it is written and
 * read.
 */
package com.dalvivex.sdk.platform.constants;

/**
 * All members are static, so the class is used only as a namespace.
 */
public class Keys {

    // intent params
    public static final String ACTIVITY_BUNDLE = "activity_bundle";
    public static final String FROM_MODEL = "from_model";
    public static final String CALLBACK_INDEX = "callback_index";

    // bundle params
    public static final String UID = "uid";
    public static final String ORIENTATION = "orientation";
    public static final String TOKEN = "token";
    public static final String WEB_URL = "web_url";
    public static final String PAY = "pay";
    public static final String TITLE = "title";
    public static final String IS_SHOW_BIND = "is_show_bind";
    public static final String DEVICE_REMIND_DATA = "device_remind_data";
    public static final String TYPE = "type";
    public static final String VN_REAL_NAME_REQUIRED = "vn_real_name_required";
    public static final String DEVICE_GRANT_WAY = "device_grant_way";
    /**
     * Unlike the snake_case keys around them, these two use mixed case ("Way_BindMobile",
     * "Way_Email"). Any string comparison against them depends on that exact case.
     */
    public static final String DEVICE_GRANT_WAY_BIND_MOBILE = "Way_BindMobile";
    public static final String DEVICE_GRANT_WAY_EMAIL = "Way_Email";
    public static final String DEVICE_GRANT_SWITCHABLE = "device_grant_switchable";

    public static final String BIND_EMAIL_SOURCE = "bind_email_source";
    public static final String LOGOUT_STATUS = "login_status_os";

    // account database
    public static final String DB_NAME = "mihoyo_account_os";
    /**
     * The current schema version, equal to the highest step below,
     * DB_VERSION_ACCOUNT_SUPPORT_THIRDPARTY_LOGIN_TIME.
     */
    public static final int DB_VERSION = 10;
    /**
     * The steps are declared out of order, and each value from 1 to 10 is used once. By value they
     * run: BD_VERSION_ACCOUNT 1, ADD_FB 2, ADD_GL_TW 3, ENCRYPT 4, ADD_COUNTRY 5,
     * ADD_REACTIVATE_TICKET 6, ADD_COUNTRY_NEW_VERSION 7, ADD_REACTIVATE_TICKET_NEW_VERSION 8,
     * ADD_DEVICE_GRANT_TICKET 9, SUPPORT_THIRDPARTY_LOGIN_TIME 10.
     */
    public static final int DB_VERSION_ACCOUNT_ADD_COUNTRY = 5;
    public static final int DB_VERSION_ACCOUNT_ADD_COUNTRY_NEW_VERSION = 7;
    public static final int DB_VERSION_ACCOUNT_ADD_DEVICE_GRANT_TICKET = 9;
    public static final int DB_VERSION_ACCOUNT_ADD_FB = 2;
    public static final int DB_VERSION_ACCOUNT_ADD_GL_TW = 3;
    public static final int DB_VERSION_ENCRYPT = 4;
    public static final int DB_VERSION_ACCOUNT_ADD_REACTIVATE_TICKET = 6;
    public static final int DB_VERSION_ACCOUNT_ADD_REACTIVATE_TICKET_NEW_VERSION = 8;
    public static final int BD_VERSION_ACCOUNT = 1;

    public static final int DB_VERSION_ACCOUNT_SUPPORT_THIRDPARTY_LOGIN_TIME = 10;

    // account
    /**
     * 用户名
     */
    public static final String USERNAME = "username";
    public static final String PHONE = "phone";
    public static final String AID = "aid";
    public static final String PASSWORD = "password";
    public static final String DISCORD_TOKEN = "discord_token";
    public static final String TWITTER_TOKEN = "twitter_token";

    public static final String TICKET = "ticket";

    public static final String CODE = "code";

    public static final String PREVIOUS_LOGIN_TYPE = "previous_login_type";

    public static final String SPECIFIC_MODE = "specific_mode";

    public static final String OVERSEA_BIND_EMAIL_DIALOG_TIME = "oversea_bind_email_dialog_time";

    public static final String REAL_NAME = "real_name";

    public static final String DIALOG_STYLE = "dialog_style";

    // account
    public static final String GUEST_ID = "guest_id";
    public static final String GUEST_NOTICE = "guest_notice";

    // age gate
    public static final String AGE_THIRD_PARTY_REG = "age_gate_third_party_reg";
    /**
     * Every age-gate value shares the age_gate_ prefix, which keeps these keys apart from the
     * plainer account keys above.
     */
    public static final String AGE_PAYLOAD = "age_gate_payload";
    public static final String AGE_TIME = "age_gate_time";
    public static final String AGE_COOL_DOWN = "age_gate_cool_down";
    public static final String AGE_TICKET = "age_gate_ticket";
    public static final String AGE_FROM_VIEW_DETAIL = "age_gate_from_view_detail";
    public static final String AGE_PARENT_EMAIL = "age_gate_parent_email";
    public static final String AGE_INPUT_DATA = "age_gate_input_data";

    // geetest
    public static final String GEETEST_CHALLENGE = "geetest_challenge";
    public static final String GEETEST_VALIDATE = "geetest_validate";
    public static final String GEETEST_SECCODE = "geetest_seccode";
    /**
     * Unlike its three neighbours, this value has no prefix, so it is the plain string
     * "request_id".
     */
    public static final String GEETEST_REQUEST_ID = "request_id";

    // back press
    public static final String BACK_MODEL = "back_model";

}
