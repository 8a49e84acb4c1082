package com.dalvivex.sdk.platform.config;

import android.app.Activity;

import com.dalvivex.sdk.platform.entity.Account;
import com.dalvivex.sdk.platform.entity.AccountEntity;
import com.landaren.combo.config.ConfigCenter;
import com.landaren.combo.info.SDKInfo;
import com.torvinor.framework.base.SDKConfig;
import com.torvinor.module.platform.data.SDKData;
import com.torvinor.openapi.ComboApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The overseas SDK's state: who is logged in (the current account, and the one parked while the
 * age gate runs), the game's settings and the login choices the product offers.
 */
public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    private String accountId;
    private String accountType;
    private AccountEntity currentAccountEntity;
    private AccountEntity tempAccountEntity;
    private final GameConfig gameConfig = new GameConfig();
    private final InitConfig initConfig = new InitConfig();

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    /** The game's activity, or the activity in front before the game's is there. */
    public Activity getActivity() {
        SDKConfig framework = SDKConfig.Companion.getInstance();
        return framework.hasActivity() ? framework.activity : ComboApplication.getCurrentActivity();
    }

    public AccountEntity getCurrentAccountEntity() {
        return currentAccountEntity;
    }

    public void setCurrentAccountEntity(AccountEntity account) {
        currentAccountEntity = account;
    }

    /** The current account where the older login screens made it (an Account), else null. */
    public Account getCurrentAccount() {
        return currentAccountEntity instanceof Account ? (Account) currentAccountEntity : null;
    }

    public void setCurrentAccount(Account account) {
        currentAccountEntity = account;
    }

    public void clearCurrentAccountEntity() {
        currentAccountEntity = null;
    }

    public AccountEntity getTempAccountEntity() {
        return tempAccountEntity;
    }

    public void setTempAccountEntity(AccountEntity account) {
        tempAccountEntity = account;
    }

    public String getLang() {
        return SDKInfo.callerInfo.language;
    }

    public GameConfig getGameConfig() {
        return gameConfig;
    }

    public InitConfig getInitConfig() {
        return initConfig;
    }

    /** The game as the SDK knows it: its key, this device, and the role and region entered with. */
    public static class GameConfig {
        public String getGameKey() {
            return SDKInfo.game();
        }

        public String getDeviceId() {
            return SDKInfo.deviceId();
        }

        public String getRoleId() {
            return SDKData.getInstance().getGameData().getRoleId();
        }

        public String getRegion() {
            return SDKData.getInstance().getGameData().getServerId();
        }

        public String getLang() {
            return SDKInfo.callerInfo.language;
        }
    }

    /**
     * The login choices the product offers, from its switches: "support_guest_login" and
     * "support_other_login" (platform codes such as "gl", "dc").
     */
    public static class InitConfig {
        public Boolean supportGuestLogin() {
            return Boolean.TRUE.equals(prod().get("support_guest_login"));
        }

        public List<String> supportOtherLogin() {
            List<String> codes = new ArrayList<>();
            Object value = prod().get("support_other_login");
            if (value instanceof List) {
                for (Object code : (List<?>) value) {
                    codes.add(String.valueOf(code));
                }
            }
            return codes;
        }

        private static Map<String, Object> prod() {
            return ConfigCenter.INSTANCE.prodConfig().getConfig();
        }
    }
}
