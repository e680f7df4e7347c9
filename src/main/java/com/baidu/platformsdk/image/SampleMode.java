package com.baidu.platformsdk.image;

/**
 * Only the two power-of-2 modes halve. The rest use integer ratios.
 */
public enum  SampleMode {
	@Deprecated
    POWER_OF_2, //原图的宽高都按照2次方进行压缩
    IN_SAMPLE_POWER_OF_2,
	@Deprecated
    EXACT,
    IN_SAMPLE_INT, //降低时只进行整型比例的降低
    EXACTLY, // 缩放到指定尺寸
    EXACTLY_STRETCHED // 缩放到指定尺寸, 并拉伸
}
