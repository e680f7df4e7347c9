/*
 * Identifies each container view by an integer code. ContainerManager.dispatch routes events by
 * these codes, using the 101–199 and 301–399 ranges.
 */
package com.baidu.platform.container;

/**
 * 视图
 *
 *
 */
public enum ViewType {
	VT_FloatView(308),
	VT_AnnounceView(309),
	VT_BDUserLoginView(101),
	VT_BDUserRegisterView(111),
	VT_BDForgetPswView(112),
	VT_BDFixPswView(113),
	VT_BDBindPhoneView(114),
	VT_BDUpgradeView(118),
	VT_BDBindLoginView(119),
	VT_BD91ForgetPsw(115),
	VT_BDTYEPLAYERVIEW(116),
	VT_BD91FIXPSW(117),
	VT_BDExtendView(120);

	/**
	 * Codes are unique per constant and are sent as the intent extra that selects the view.
	 */
	private final int code;

	ViewType(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
}
