package com.calnelor.platform.common;

/** A channel's special-screen (cut-out) facts; PlatformSdk.getScreenInfo gives null where there are none. */
public class SpecialScreen {
}
