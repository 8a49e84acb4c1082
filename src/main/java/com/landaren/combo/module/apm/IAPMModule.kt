/*
 * Holds the string names the APM module works with: one set names the operations that can be
 * invoked, the other names the keys of configuration parameters. Both are compile-time constants
 * nested in an interface that adds no members of its own to IComboExternInterface.
 */
package com.landaren.combo.module.apm

import com.landaren.combo.extern.api.IComboExternInterface

internal interface IAPMModule : IComboExternInterface {

    /**
     * Operation names as plain strings. Changing a value changes the name that callers pass, while
     * renaming the constant does not.
     */
    object APMInvokeName {
        //初始化的方法
        const val START = "start"

        //设置回调
        const val CALLBACK = "callback"

        //配置参数
        const val CONFIG = "config"

        //Java堆栈捕获
        const val CRASH_IN_JAVA = "crash_in_java"

        // 删除未发送的堆栈
        const val DELETE_UNSENT_DUMP = "crash_delete_unsent_dump"

        //添加自定义key、value
        const val SET_CUSTOM_KEY_VALUE = "crash_add_custom_key_value"

        //卡顿日志处理
        const val BLOCK_REPORT = "block_report"

        //设置用户 id
        const val SET_UID = "set_uid"


        //设置 userDeviceId
        const val SET_USER_DEVICE_ID = "set_user_device_id"

        //是否上次启动已经捕获到崩溃上报了
        const val IS_LAST_LAUNCH_CRASHED = "is_last_launch_crashed"

        //游戏日志上报
        const val GAMELOG_REPORT = "gamelog_report"

        //ANR
        const val MAKE_ANR = "make_anr"

        //设置 aid
        const val SET_AID = "set_aid"

        //设置serverId
        const val SET_SERVER_ID = "set_server_id"

        //设置自定义的公共数据
        const val SET_CUSTOM_DATA = "set_custom_data"
        /**
         * LRSAG API
         */
        const val SET_LRSAG = "set_lrsag"
        const val SET_FTC_SWITCH = "set_ftc_switch"
    }

    /**
     * Keys for configuration parameters, kept apart from the operation names above. SYMBOL_ID,
     * USE_DEVICE_NAME and GAME_VERSION have no matching operation among them.
     */
    object APMConfigParamsName {
        const val UID: String = "user_id"                   //设置用户 id
        const val AID: String = "a_id"                      //设置 aid
        const val SYMBOL_ID: String = "symbol_id"           //设置 symbol id
        const val USE_DEVICE_NAME: String = "use_device_name"   //是否使用DeviceName
        const val USER_DEVICE_ID: String = "user_device_id" //设置 userDeviceId
        const val GAME_VERSION: String = "game_version"     //传递游戏version
    }
}
