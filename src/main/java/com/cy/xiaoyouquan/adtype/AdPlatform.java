/*
 * Ad platform constants, each holding the numeric type id that ad configs are compared against.
 */
package com.cy.xiaoyouquan.adtype;

public enum AdPlatform {

    csj("穿山甲", 1),
    ylh("优量汇", 2),
    bd("百度", 3),
    ks("快手", 4),
    lk("链咖", 5),
    jz("精众", 6);

    private Integer typeId;

    AdPlatform(String name, Integer platformType) {
        this.typeId = platformType;
    }

    public Integer getTypeId() {
        return typeId;
    }
}
