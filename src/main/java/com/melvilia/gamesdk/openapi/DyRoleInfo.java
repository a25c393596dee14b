/*
 * Mutable holder of the player's zone and role; OpenApiManager.uploadRoleInfo copies each field
 * into its request map.
 */
package com.melvilia.gamesdk.openapi;

/**
 * 游戏上传的角色信息
 */
public class DyRoleInfo {
    /**
     * String fields stay null until set and go into the upload map as null.
     */
    private String zoneId;
    private String zoneName;
    private String roleId;
    private String roleName;
    /**
     * 0 when never set; uploaded as its decimal string, e.g. 35 as "35".
     */
    private int roleLevel;

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }
}
