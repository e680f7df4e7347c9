/*
 * Plain bean filled by a channel after its login and read by
 * UserInterface.sendThirdLoginInfoResult; every field is text and stays null until set.
 */
package com.calnelor.platform.common;

/** What the channel's login gave: its user id, session (access token) and real-name state. */
public class ThirdLoginMessage {
    /**
     * UserInterface forgets a login by swapping in a new instance rather than clearing these
     * fields.
     */
    private String uid;
    private String sessionid;
    private String thirdRealNameStatus;
    /**
     * Age and the adult flag are kept as the channel's text, not parsed.
     */
    private String thirdAge;
    private String thirdAdult;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public String getThirdRealNameStatus() {
        return thirdRealNameStatus;
    }

    public void setThirdRealNameStatus(String thirdRealNameStatus) {
        this.thirdRealNameStatus = thirdRealNameStatus;
    }

    public String getThirdAge() {
        return thirdAge;
    }

    public void setThirdAge(String thirdAge) {
        this.thirdAge = thirdAge;
    }

    public String getThirdAdult() {
        return thirdAdult;
    }

    public void setThirdAdult(String thirdAdult) {
        this.thirdAdult = thirdAdult;
    }
}
