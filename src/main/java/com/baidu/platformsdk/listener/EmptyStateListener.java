/*
 * One callback with a flag: true when the list became empty, false when it has items again.
 */
package com.baidu.platformsdk.listener;

/**
 * Told whether a list has become empty (to show its empty view) or has items again.
 */
public interface EmptyStateListener {

    void onEmptyStateChanged(boolean isEmpty);
}
