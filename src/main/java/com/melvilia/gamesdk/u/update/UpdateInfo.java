/*
 * Holds update information in four fields, each with a plain getter and setter; the accessors keep
 * the underscored field spelling, such as getUpdate_status.
 */
package com.melvilia.gamesdk.u.update;

/**
 * 更新信息，update_status：0 无更新，1 可选更新，2 强制更新
 */
public class UpdateInfo {
    private String version_name;
    private String update_content;
    /**
     * An int, so an instance whose setter was never called holds 0.
     */
    private int update_status;
    private String file_url;

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getUpdate_content() {
        return update_content;
    }

    public void setUpdate_content(String update_content) {
        this.update_content = update_content;
    }

    public int getUpdate_status() {
        return update_status;
    }

    public void setUpdate_status(int update_status) {
        this.update_status = update_status;
    }

    public String getFile_url() {
        return file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }
}
