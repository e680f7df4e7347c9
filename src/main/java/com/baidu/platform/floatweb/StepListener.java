/*
 * Single-method callback fired when a shake detector has counted enough strong movements.
 */
package com.baidu.platform.floatweb;

public interface StepListener {
	void onStep();
}
