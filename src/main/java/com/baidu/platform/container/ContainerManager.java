/*
 * Coordinates the container activity that hosts SDK views with an OverlayController. open stores
 * the intent, context and listener and passes overlay function codes to the controller. showView
 * then either launches the container activity with the view code or, once the activity has
 * registered itself through setContainer, asks it to show the view directly. dispatch forwards
 * view events to the same controller.
 */
package com.baidu.platform.container;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.platform.ActionDispatcher;
import com.baidu.platform.ActionListener;
import com.baidu.platform.CallbackRegistry;
import com.baidu.platform.callback.ResultListener;
import com.baidu.platform.overlay.OverlayController;
import com.baidu.platform.ui.BDContainerActivity;

import java.io.Serializable;

/**
 * 容器页面控制类
 *
 *
 */
public final class ContainerManager{
	private Context context;
	private Intent containerIntent;
	private BDContainerActivity container;
	
	private OverlayController viewManager;
	
	public ContainerManager() {
		super();
		this.viewManager = new OverlayController();
	}
	
	public BDContainerActivity getContainer() {
		return container;
	}
	
	/**
	 * 打开容器
	 * @param ctx  上下文
	 * @param i    意图
	 */
	public void open(Context ctx,  Intent i, ActionListener listener){
		// The listener is registered and its id travels in the intent, so the launched container
		// can look it up. The stored intent and context are what showView later uses, so open must
		// run before showView while no container is attached.
		i.putExtra("sdk_callback_id", CallbackRegistry.register(listener));
		this.containerIntent = i;
		this.context = ctx;
		ActionDispatcher.setActionListener(listener);
		int code = i.getIntExtra("function_code", 0);
		// Only codes 10001 through 10099 reach the overlay controller. A missing extra defaults to
		// 0, and 0 or 10100 do nothing more here.
		if (10000 < code && code < 10100) {
			viewManager.handleViewCode(code, listener);
		}
	}
	
	/**
	 * 事件分发回调
	 *
	 * @param type  视图类型
	 * @param event 事件
	 * @param data  数据
	 */
	public void dispatch(ViewType type, EventType event, Object data, int requestCode){

		// Codes 101–199 (login and account views such as 101 or 120) and 301–399 (float and
		// announce views, 308 and 309) are forwarded the same way with the request code. Codes
		// outside both ranges are ignored.
		if (type.getCode() > 100 && type.getCode() < 200) {
			viewManager.handleEvent(type, event, data, requestCode);
		}

		if (type.getCode() > 300 && type.getCode() < 400) {
			viewManager.handleEvent(type, event, data, requestCode);
		}
	}
	
	//展示视图
	public void showView(ViewType r, Object data) {
		// With no activity attached, the view code and the data are put on the stored intent and
		// the activity is started. The data is wrapped in a Bundle under the same key, and a
		// non-Serializable value throws ClassCastException.
		if (null == container){
			containerIntent.putExtra("sdk_view_id", r.getCode());
			Bundle b = new Bundle();
			b.putSerializable("bdp_autologin_info", (Serializable)data);
			containerIntent.putExtra("bdp_autologin_info", b);
			context.startActivity(containerIntent);
		} else {
			// An already attached container switches views in place instead of starting another
			// activity.
			container.initView(r, data);
		}

		
	}
	
	/**
	 * Until an activity calls this, every showView call starts a new activity.
	 */
	public void setContainer(BDContainerActivity context) {
		this.container = context;
	}
	
	public ResultListener getViewManager() {
		return viewManager;
	}
	
}
