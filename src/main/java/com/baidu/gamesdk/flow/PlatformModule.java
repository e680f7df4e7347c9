/*
 * Contract for a session-watched module: close it, toggle listening, give its name.
 */
package com.baidu.gamesdk.flow;

public abstract interface PlatformModule {
    public abstract void close();

    public abstract void setEnabled(boolean paramBoolean);

    public abstract String getName();
}
