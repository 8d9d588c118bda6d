/*
 * Posts status-bar notifications through one NotificationManager held by a process-wide singleton.
 * Public show methods pick an icon and an id, then delegate to one of two private builders, one
 * reading title and text from string resources and one taking strings. Each builder makes both a
 * legacy Notification and a NotificationCompat one, posting the legacy one on Jelly Bean or older
 * and the compat one above. Short notices auto-cancel on tap and get ids from a running counter,
 * while long-time ones are ongoing and keyed by the string hash of a caller object so the same
 * object can cancel them later.
 */
package net.ot24.et.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import net.ot24.et.R;
import net.ot24.et.ui.etinterface.EtNotification;

/**
 * 提供显示在状态栏的 提示
 * 
 */
public class NotificationUtil implements EtNotification {

	/**
	 * The context from the first getInstance call; later calls reuse it whatever context they
	 * pass.
	 */
	private Context mContext;
	private NotificationManager mNotificationManager;
	/**
	 * Overwritten by each show call, so it holds only the last legacy notification built.
	 */
	private Notification mNotification;
	private static NotificationUtil instance;
	/**
	 * Raised by each show method. It offsets the generated ids.
	 */
	int count;
	public boolean mIsSms;
	public long mThreadId;

	private NotificationUtil(Context context) {
		mContext = context;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		instance = this;
	}

	/**
	 * Synchronized so two threads cannot both see null and create two instances.
	 */
	synchronized public static NotificationUtil getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationUtil(context);
		}
		return instance;
	}

	@Override
	public void showNotification(int titleId, int msgId, boolean showAnimate,
			Intent intent) {
		// count rises before hashing, so successive notices get different ids and do not replace
		// each other; with a hash of 1000 and count moving from 2 to 3, the id is 1003.
		count++;
		int id = Math.abs(toString().hashCode()
				+count);
		int iconId=R.drawable.ic_launcher;
		showNotification(iconId, titleId, msgId, intent, false, id);
	}
	
	
	/**
	 * 
	 * @param title 标题String
	 * @param msg 消息String
	 * @param showAnimate 
	 * @param intent
	 */
	public void showNotification(String title, String msg, boolean showAnimate, Intent intent){
		count++;
		int id = Math.abs(toString().hashCode() + count);
		int iconId = R.drawable.ic_launcher;
		showNotification(iconId, title, msg, intent, false, id);
	}
	
	public void showNotification(String title, String msg){
		count++;
		int id = Math.abs(toString().hashCode() + count);
		int iconId = R.drawable.ic_launcher;
		// An empty Intent is used when the caller gives none.
		showNotification(iconId, title, msg, new Intent(), false, id);
	}
	/**
	 * 由调用方自己指定id
	 * @param titleId
	 * @param msgId
	 * @param showAnimate
	 * @param intent
	 * @param id 
	 */
	public void showNotification(int titleId, int msgId, boolean showAnimate,
			Intent intent,int id) {
		// count still rises though the caller's id is used, which shifts later generated ids.
		count++;
		int iconId=R.drawable.ic_launcher;
		showNotification(iconId, titleId, msgId, intent, false, id);
	}
	
	public void showNotificationMissCall(String title, String msg,
			boolean showAnimate,
			Intent intent,int id) {
		count++;
		// Uses the platform's missed-call icon in place of the launcher icon.
		int iconId=android.R.drawable.sym_call_missed;
		showNotification(iconId, title, msg, intent, false, id);
	}

	public void cancleAllOnceNotification(){
		// cancelAll also removes long-time notifications, since all of them go through this
		// manager.
		mNotificationManager.cancelAll();
	}
	
	@Override
	public void showLongTimeNotification(Object obj, int titleId, int msgId,
			boolean showAnimate, Intent intent) {
		// The id depends only on obj.toString(), so two objects with the same string share one
		// notification and cancelling either removes it.
		int id = Math.abs(obj.toString().hashCode());
		int iconId=R.drawable.ic_launcher;
		showNotification(iconId, titleId, msgId, intent, true, id);
	}

	@Override
	public void cancleLongTimeNotification(Object obj) {
		// Works only with an object whose toString matches the one given to
		// showLongTimeNotification.
		mNotificationManager.cancel(Math.abs(obj.toString().hashCode()));
	}

	private void showNotification(int iconId, int titleId, int msgId,
			Intent intent, boolean showLongTime, int id) {
		int currentApiVersion = android.os.Build.VERSION.SDK_INT;

		mNotification = new Notification(iconId, mContext.getString(titleId), 
				System.currentTimeMillis());

		// Ongoing keeps the notice until cancelled in code; auto-cancel removes it when tapped.
		if (showLongTime) {
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;// 长时间
		} else {
			mNotification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动取消
		}

		// NEW_TASK is needed because the activity is started from a PendingIntent, outside any
		// activity task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The id is the request code, so intents that match by filterEquals still keep one
		// PendingIntent, with its own extras, per notification.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.setLatestEventInfo(mContext, mContext.getString(titleId),
				mContext.getString(msgId), contentIntent);

		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(mContext)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle(mContext.getString(titleId))
		        .setContentText(mContext.getString(msgId))
		        .setContentIntent(contentIntent);

		//设置是否长时间出现
		if(showLongTime){
			mBuilder.setOngoing(true);
		}else{
			mBuilder.setAutoCancel(true);
		}
		
		NotificationCompat.BigTextStyle bigTextStyle=new NotificationCompat.BigTextStyle();
		bigTextStyle.setBigContentTitle(mContext.getString(titleId));
		bigTextStyle.bigText(mContext.getString(msgId));
		mBuilder.setStyle(bigTextStyle);

		// Up to Jelly Bean the legacy object is posted; later versions get the compat build with
		// its big-text style.
		if (currentApiVersion <= Build.VERSION_CODES.JELLY_BEAN) {
			mNotificationManager.notify(id, mNotification);
		} else {
			mNotificationManager.notify(id, mBuilder.build());
		}
	}
	/**
	 * 此方法是以字符串显示整个notification，而不是之前的以资源string显示
	 */
	private void showNotification(int iconId, String title, String msg,
			Intent intent, boolean showLongTime, int id) {
		int currentApiVersion = android.os.Build.VERSION.SDK_INT;

		mNotification = new Notification(iconId, title, 
				System.currentTimeMillis());

		if (showLongTime) {
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;// 长时间
		} else {
			mNotification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动取消
		}

		if(intent!=null)
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Html.fromHtml turns the message markup into plain text, used for both the collapsed and
		// the expanded text.
		String s = Html.fromHtml(msg).toString();
		mNotification.setLatestEventInfo(mContext, title, s, contentIntent);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( mContext )
				   .setSmallIcon( iconId )
				   .setContentTitle( title )
				   .setContentText( s )
				   .setContentIntent( contentIntent );
		 
				    //设置是否长时间出现
				    if(showLongTime){
				    	mBuilder.setOngoing(true);
				    }else{
				    	mBuilder.setAutoCancel(true);
				    }
				    
				    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				    bigTextStyle.setBigContentTitle(title);
				    bigTextStyle.bigText(s);
				    mBuilder.setStyle(bigTextStyle);
		 
				    if(currentApiVersion <= Build.VERSION_CODES.JELLY_BEAN) {
				    	mNotificationManager.notify(id, mNotification);
				    } else {
				    	mNotificationManager.notify(id, mBuilder.build());
				    }
	}
	
	public void showNotification(byte[] img, String title,String msg,String secondMsg,Intent intent) {
		// Nothing is posted when img is null; otherwise the bytes are decoded into the bitmap
		// shown in the custom layout.
		if (img != null) {
			count++;
			int id = Math.abs(toString().hashCode()
					+count);
			Bitmap icon = 
					BitmapFactory.decodeByteArray(img, 0, img.length);
			int iconId=R.drawable.ic_launcher;
			long when = System.currentTimeMillis();
			mNotification = new Notification();
			mNotification.icon = iconId;
			// Always ongoing, with no auto-cancel on tap.
			mNotification.flags = Notification.FLAG_ONGOING_EVENT;

			// The custom layout fills its name, message and time views from title, msg and
			// secondMsg.
			RemoteViews contentView = new RemoteViews(
					mContext.getPackageName(), R.layout.et_notification);
			contentView.setTextViewText(R.id.notify_name, title);
			contentView.setTextViewText(R.id.notify_msg, msg);
			contentView.setTextViewText(R.id.notify_time, secondMsg);

			
			contentView.setImageViewBitmap(R.id.notify_imageLog, icon);
			mNotification.contentView = contentView;
			
			// Posted directly, with no API-level choice between legacy and compat builds.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			mNotification.contentIntent = contentIntent;
			mNotificationManager.notify(id, mNotification);
			
		} 
	}
}
