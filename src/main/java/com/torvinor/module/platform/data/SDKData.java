/*
 * Holds one process-wide GameData, reached through getInstance, whose server id, role id and role
 * level start as empty strings and change only through its setters; PushImpl reads the role id
 * from it.
 */
package com.torvinor.module.platform.data;

/** The game's state as the SDK knows it: the role and server the player entered with. */
public class SDKData {
    private static final SDKData INSTANCE = new SDKData();

    private final GameData gameData = new GameData();

    public static SDKData getInstance() {
        return INSTANCE;
    }

    public GameData getGameData() {
        return gameData;
    }

    public static class GameData {
        /**
         * Empty rather than null until set, so readers can test for emptiness, though a setter may
         * still store null.
         */
        private String serverId = "";
        private String roleId = "";
        private String roleLevel = "";

        public String getServerId() {
            return serverId;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public String getRoleId() {
            return roleId;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public String getRoleLevel() {
            return roleLevel;
        }

        public void setRoleLevel(String roleLevel) {
            this.roleLevel = roleLevel;
        }
    }
}
