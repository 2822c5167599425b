/*
 * Carries the settings of one ad slot as nullable wrapper fields with plain getters and setters,
 * plus a class-wide map of these entries keyed by Integer that init fills once and map reads.
 */
package com.cy.xiaoyouquan.model;

import java.util.Map;

public class AdInfoDto {

    private String adAppId;

    private Integer adBusinessType;

    private Long adSpaceId;

    private Integer adSpaceType;

    private String codeId;

    private Boolean isNew;

    private Integer time;

    /**
     * Static, so every caller shares one map; it stays null until init receives a non-null map.
     */
    private static Map<Integer, AdInfoDto> adInfoDtoMap;

    public static void init(Map<Integer, AdInfoDto> map) {
        // Only the first non-null map sticks: later calls are ignored, and a null argument leaves
        // the slot open for the next call.
        if (adInfoDtoMap == null)
            adInfoDtoMap = map;
    }

    public static Map<Integer, AdInfoDto> map() {
        return adInfoDtoMap;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public Integer getAdBusinessType() {
        return adBusinessType;
    }

    public Long getAdSpaceId() {
        return adSpaceId;
    }

    public Integer getAdSpaceType() {
        return adSpaceType;
    }

    public String getCodeId() {
        return codeId;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    public Integer getTime() {
        return time;
    }

    public void setAdAppId(String adAppId) {
        this.adAppId = adAppId;
    }

    public void setAdBusinessType(Integer adBusinessType) {
        this.adBusinessType = adBusinessType;
    }

    public void setAdSpaceId(Long adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public void setAdSpaceType(Integer adSpaceType) {
        this.adSpaceType = adSpaceType;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setIsNew(Boolean aNew) {
        isNew = aNew;
    }

    public void setTime(Integer time) {
        this.time = time;
    }
}
