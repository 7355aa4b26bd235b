/*
 * Declares the parser contract that turns a notification body, read with a shared XML pull parser,
 * into a Notification.
 */
package com.sybenex.android.mop.cligate.provider;

import com.sybenex.android.mop.cligate.packet.Notification;

import org.xmlpull.v1.XmlPullParser;

public interface NotificationProvider {

	/**
	 * Parse a string producing a Notification instance, or fail
	 */
	public Notification parseNotification(XmlPullParser parser, String text);

}
