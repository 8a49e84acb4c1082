package com.dalvivex.sdk.platform.module.other;

import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.entity.Account;
import com.landaRen.support.utils.ToastUtils;

/** The tip after a login: who is logged in. */
public class LoginSuccessTipsManager {
    private static final LoginSuccessTipsManager INSTANCE = new LoginSuccessTipsManager();

    public static LoginSuccessTipsManager getInstance() {
        return INSTANCE;
    }

    /** The older screens' tip: a toast that greets the current account by its login name. */
    public void showOld() {
        Account account = SdkConfig.getInstance().getCurrentAccount();
        if (account != null) {
            ToastUtils.show(String.format(OSTools.getString("login_success_tips"), account.getLoginAccount()));
        }
    }
}
