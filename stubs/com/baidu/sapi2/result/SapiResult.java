package com.baidu.sapi2.result;

/** Stand-in for the passport SDK's result base (com.baidu.sapi2): a code and a message. */
public class SapiResult {
    private int resultCode;
    private String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + resultCode + ":" + resultMsg + "}";
    }
}
