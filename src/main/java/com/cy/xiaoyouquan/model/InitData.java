/*
 * Collects app and device details into one bean with getters and setters: package and version,
 * brand and model, screen size, OS version, device identifiers, channel and parent id. Every field
 * is a wrapper type, so anything not set reads null. Only isAppStore starts with a value, which is
 * taken from AppConfig.enabled when an instance is built.
 */
package com.cy.xiaoyouquan.model;

import com.cy.xiaoyouquan.config.AppConfig;

public class InitData {
    //是否应用商店
    private Boolean isAppStore = AppConfig.enabled;

    private String appName;

    private String packageName;

    private Integer appVersionCode;

    private String appVersionName;

    private String brand;

    private String channel;

    /**
     * Height and width are kept apart from resolution, and no setter derives one from the others,
     * so a caller that changes the size must also update resolution if they should agree.
     */
    private Integer deviceHeight;

    private Integer deviceWidth;

    private String imei2;

    private String model;

    private String oaid;

    private Integer osVerCode;

    private String osVerName;

    private String resolution;

    private Integer simOperator;

    /**
     * Long rather than long, so an unset value reads null rather than 0, which callers can tell
     * apart from a real 0.
     */
    private Long parentId;

    public String getAppName() {
        return appName;
    }

    /**
     * Unboxing any of these Integer getters into an int before the value is set throws a
     * NullPointerException.
     */
    public Integer getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getBrand() {
        return brand;
    }

    public String getChannel() {
        return channel;
    }

    public Integer getDeviceHeight() {
        return deviceHeight;
    }

    public Integer getDeviceWidth() {
        return deviceWidth;
    }

    public String getImei2() {
        return imei2;
    }

    /**
     * Returns the value taken from AppConfig.enabled unless setIsAppStore has replaced it on this
     * instance.
     */
    public Boolean getIsAppStore() {
        return isAppStore;
    }

    public String getModel() {
        return model;
    }

    public String getOaid() {
        return oaid;
    }

    public Integer getOsVerCode() {
        return osVerCode;
    }

    public String getOsVerName() {
        return osVerName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getResolution() {
        return resolution;
    }

    public Integer getSimOperator() {
        return simOperator;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersionCode(Integer appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDeviceHeight(Integer deviceHeight) {
        this.deviceHeight = deviceHeight;
    }

    public void setDeviceWidth(Integer deviceWidth) {
        this.deviceWidth = deviceWidth;
    }

    public void setImei2(String imei2) {
        this.imei2 = imei2;
    }

    /**
     * Passing null here clears the default taken from AppConfig.enabled, for this instance only.
     */
    public void setIsAppStore(Boolean isAppStore) {
        this.isAppStore = isAppStore;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void setOsVerCode(Integer osVerCode) {
        this.osVerCode = osVerCode;
    }

    public void setOsVerName(String osVerName) {
        this.osVerName = osVerName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSimOperator(Integer simOperator) {
        this.simOperator = simOperator;
    }
}
