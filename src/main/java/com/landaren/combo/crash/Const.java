/*
 * Command names that CrashReportModule.invoke switches on, each the "crash_" prefix plus a
 * function name, so SET_USER_ID is "crash_set_user_id".
 */
package com.landaren.combo.crash;

public interface Const {

    String MODULE_NAME = "crash_";

    interface FuncName {
        String SET_CUSTOM_KEY = MODULE_NAME + "set_custom_key";
        String SET_USER_ID = MODULE_NAME + "set_user_id";
        String APPEND_LOG = MODULE_NAME + "append_log";
        String ENABLE_REPORT = MODULE_NAME + "set_enable";
        String DELETE_UNSENT_EVENT = MODULE_NAME + "delete_unsent_event";
        String CRASH_IN_JAVA = MODULE_NAME + "crash_in_java";
    }

}
