package com.baidu.b.a.a.b;

/**
 * Stand-in for the SSO service's reply callback (an AIDL callback stub of the sign-in service
 * app) that SsoLogin implements: receives the reply text.
 */
public abstract class a {
    public abstract void a(String reply);
}
