/*
 * Holds member ids, a token, QQ details, several Boolean flags and a map of AdInfoDto entries
 * keyed by Integer. It is a bean whose getters return fields as stored, except getAdInfo.
 */
package com.cy.xiaoyouquan.model;

import java.util.HashMap;
import java.util.Map;

public class LoginMember {
    private Map<Integer, AdInfoDto> adInfo;

    private String bugLy;

    private Boolean isDeleteFate;
    /**
     * Public, unlike the other fields, so code can read or write it directly without the
     * accessors.
     */
    public Boolean isDeleteGift;

    private Boolean isQq;

    private String marking;

    private Long memberId;

    private Long parentId;

    private String qq;

    private String qqGroup;

    private String token;

    public Map<Integer, AdInfoDto> getAdInfo() {
        // Creates and keeps an empty HashMap on first use, so this getter never returns null, even
        // right after setAdInfo(null); entries put into the returned map stay on this object.
        if (adInfo == null) {
            adInfo = new HashMap<>();
        }
        return adInfo;
    }

    public String getBugLy() {
        return bugLy;
    }

    public Boolean getIsDeleteFate() {
        return isDeleteFate;
    }

    public Boolean getIsDeleteGift() {
        return isDeleteGift;
    }

    public Boolean getIsQq() {
        return isQq;
    }

    public String getMarking() {
        return marking;
    }

    public Long getMemberId() {
        return memberId;
    }

    public Long getParentId() {
        return parentId;
    }

    public String getQq() {
        return qq;
    }

    public String getQqGroup() {
        return qqGroup;
    }

    public String getToken() {
        return token;
    }

    public void setAdInfo(Map<Integer, AdInfoDto> adInfo) {
        this.adInfo = adInfo;
    }

    public void setBugLy(String bugLy) {
        this.bugLy = bugLy;
    }

    public void setIsDeleteFate(Boolean deleteFate) {
        isDeleteFate = deleteFate;
    }

    public void setIsDeleteGift(Boolean deleteGift) {
        isDeleteGift = deleteGift;
    }

    /**
     * The parameter is named qq but sets the isQq flag; the qq String field is set only by setQq.
     */
    public void setIsQq(Boolean qq) {
        isQq = qq;
    }

    public void setMarking(String marking) {
        this.marking = marking;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setQqGroup(String qqGroup) {
        this.qqGroup = qqGroup;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
