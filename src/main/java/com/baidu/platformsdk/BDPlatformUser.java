/*
 * A plain data holder that other code fills through its setters and the game reads. Nothing in it
 * checks or links its fields, so setters have no side effects and any field may be left unset.
 */
package com.baidu.platformsdk;

/**
 * The logged-in user as the game sees it (BDGameSDK.getLoginUser).
 */
public class BDPlatformUser {

    /**
     * The kind of account the user logged in with.
     */
    public enum UserType {
        /**
         * _91 starts with an underscore because a Java identifier cannot begin with a digit.
         */
        Unknown, Baidu, Duoku, _91
    }

    private String uid;
    /**
     * Starts as Unknown, not null, so getUserType returns null only if a caller sets null.
     */
    private UserType userType = UserType.Unknown;
    private String displayName;
    /**
     * Booleans default to false, so a fresh user is neither a guest nor a third-party user until
     * set.
     */
    private boolean guest;
    private boolean thirdPartyUser;
    /**
     * These account strings stay null until set, so readers must allow for null.
     */
    private String baiduAccountName;
    private String baiduBDUSS;
    private String baiduOAuthAccessToken;
    private String baiduOAuthUid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public boolean isThirdPartyUser() {
        return thirdPartyUser;
    }

    public void setThirdPartyUser(boolean thirdPartyUser) {
        this.thirdPartyUser = thirdPartyUser;
    }

    public String getBaiduAccountName() {
        return baiduAccountName;
    }

    public void setBaiduAccountName(String baiduAccountName) {
        this.baiduAccountName = baiduAccountName;
    }

    public String getBaiduBDUSS() {
        return baiduBDUSS;
    }

    public void setBaiduBDUSS(String baiduBDUSS) {
        this.baiduBDUSS = baiduBDUSS;
    }

    public String getBaiduOAuthAccessToken() {
        return baiduOAuthAccessToken;
    }

    public void setBaiduOAuthAccessToken(String baiduOAuthAccessToken) {
        this.baiduOAuthAccessToken = baiduOAuthAccessToken;
    }

    public String getBaiduOAuthUid() {
        return baiduOAuthUid;
    }

    public void setBaiduOAuthUid(String baiduOAuthUid) {
        this.baiduOAuthUid = baiduOAuthUid;
    }
}
