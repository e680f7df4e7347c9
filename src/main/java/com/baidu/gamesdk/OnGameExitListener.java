/*
 * One no-argument callback that carries no result code or data.
 */
package com.baidu.gamesdk;

/**
 * Told when the player confirms leaving the game (BDGameSDK.gameExit).
 */
public interface OnGameExitListener {

    void onGameExit();
}
