/*
 * Version update request and reply: checkUpdate fills app_version and pkgName, and the reply
 * carries the version details, download_url and force as an int.
 */
package com.dalnolin.jiuxue.model;

/**
 * 版本升级
 */
@SuppressWarnings("unused")
public class UpdateInfo extends BaseInfo<UpdateInfo> {

    public String version_name;
    public String update_info;
    public String updated_at;
    public String apk_size;
    public String download_url;
    public String pkgName;

    public int force;
    public int app_version;

}
