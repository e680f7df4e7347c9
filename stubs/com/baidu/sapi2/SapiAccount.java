package com.baidu.sapi2;

/**
 * Stand-in for the passport SDK's signed-in account (com.baidu.sapi2): the fields the game reads.
 */
public class SapiAccount {
    public String uid;
    public String username;
    public String bduss;
}
