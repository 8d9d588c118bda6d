package net.ot24.et.ui.etinterface;

import android.content.Intent;

/**
 * Long-time notifications are keyed by the passed object. Cancel with the object used to show.
 */
public interface EtNotification {

	/**
	 * 弹出一次不会自动消失的消息提示
	 * @param titleId
	 * @param msgId
	 * @param showAnimate
	 */
	public void showNotification(int titleId,int msgId,boolean showAnimate,Intent intent);
	
	/**
	 * 显示长时间的消息提示
	 * @param object
	 * @param titleId
	 * @param msgId
	 * @param showAnimate
	 */
	public void showLongTimeNotification(Object object,int titleId,int msgId,boolean showAnimate,Intent intent);

	
	/**
	 * 取消显示长时间的消息提示
	 * @param object
	 */
	public void cancleLongTimeNotification(Object object);
}
