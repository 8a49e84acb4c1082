/*
 * Command names that AdvertiseModule.invoke switches on, each formed as the "ad_" prefix plus a
 * function name, so LOG_EVENT is "ad_track_event".
 */
package com.landaren.combo.ad;

public interface Const {

    String MODULE_NAME = "ad_";

    interface FuncName {
        String LOG_EVENT = MODULE_NAME + "track_event";
        String SET_COLLECTION_ENABLE = MODULE_NAME + "set_analytics_collection_enabled";
        String SET_DEFAULT_PARAMETERS = MODULE_NAME + "set_default_event_parameters";
        String SET_USER_ID = MODULE_NAME + "set_user_id";
        String SET_USER_PROPERTY = MODULE_NAME + "set_user_property";
    }

}
