/*
 * Device and app details that ApiManager.fillParams writes into BaseInfo.params; it sets every
 * field shown here.
 */
package com.dalnolin.jiuxue.model;

/**
 * 请求参数
 */
@SuppressWarnings("unused")
public class BaseParam {

    public String android_id;

    public long appver;


    public String brand;


    public String imei;

    public String model;

    public String serialNo;

    public int sysver;

    public String versionName;

    public String wifiType;


}
