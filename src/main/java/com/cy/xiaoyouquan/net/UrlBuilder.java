package com.cy.xiaoyouquan.net;

/**
 * Builds the backend URLs from the base URL that the splash screen fetched.
 */
public class UrlBuilder {
    private static String baseUrl = "";

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * The base URL followed by path, e.g. "/cyad/api/gamePage".
     */
    public static String fullUrl(String path) {
        return baseUrl + path;
    }

    public static String gameListPageUrl(String typeId, int pageNo) {
        return fullUrl("/cyad/api/gamePage?gameTypeId=" + typeId + "&pageNo=" + pageNo);
    }

    public static String buildGroupsUrl(String gameId) {
        return fullUrl("/cyad/api/gameGroups?gameId=" + gameId);
    }

    public static String buildStatusUrl(String gameId, boolean isClick) {
        return fullUrl("/cyad/api/gameStatus?gameId=" + gameId + "&isClick=" + isClick);
    }

    /**
     * One page of the member's bills.
     */
    public static String getListUrl(int pageNo) {
        return fullUrl("/cyad/api/billPage?pageNo=" + pageNo);
    }

    /**
     * One page of the members invited; a null memberId means the logged-in member.
     */
    public static String getMemberPageUrl(Long memberId, int pageNo) {
        return fullUrl("/cyad/api/memberPage?memberId=" + (memberId == null ? "" : memberId) + "&pageNo=" + pageNo);
    }

    public static String getConfigUrl(String configId) {
        return fullUrl("/cyad/api/cashOutCheck?configId=" + configId);
    }

    public static String getSignedConfigUrl(String configId, String key) {
        return fullUrl("/cyad/api/cashOut?configId=" + configId + "&key=" + key);
    }

    public static String buildInviteLink(Long memberId, String code) {
        return fullUrl("/invite?memberId=" + memberId + "&code=" + code);
    }
}
