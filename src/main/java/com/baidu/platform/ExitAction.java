/*
 * No arguments and no return value; the dialog passes nothing back.
 */
package com.baidu.platform;

/**
 * Run when the player confirms the exit dialog.
 */
public interface ExitAction {

    void onExit();
}
