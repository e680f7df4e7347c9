/*
 * Events that a container view reports back, such as going back or a load failure.
 */
package com.baidu.platform.container;

/**
 * 事件
 *
 *
 */
public enum EventType {

	ET_BackToLastView,     //返回上一级界面
	ET_LoadFailedByNetwork,    //网络不可用
	ET_LoadFailedByNeedLogin,  //需要重新登录
	ET_LoadFailedByTimeOut,    //网络超时
	ET_LoadFailedByOther;      //别的错误
}
