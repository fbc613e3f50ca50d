/*
 * Stand-in for the JPush notification style (see JPushInterface): it only holds the settings.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

	public int statusBarDrawable;
	public String developerArg0;

	public BasicPushNotificationBuilder(Context context) {
	}
}
