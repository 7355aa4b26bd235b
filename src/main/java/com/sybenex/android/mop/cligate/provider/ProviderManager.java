/*
 * Keeps one process-wide registry that maps request URIs to the parsers for IQ replies and for
 * notifications. Entries are added and removed at run time. PacketParserUtils looks them up by a
 * pending IQ's name or by a notification header's URI, and casts the result to IQProvider or
 * NotificationProvider. Both maps are concurrent, so registration and lookup can run on different
 * threads.
 */
package com.sybenex.android.mop.cligate.provider;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.packet.Notification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProviderManager {

	/**
	 * Created lazily by getInstance, which checks it twice around a class lock so that concurrent
	 * first calls build only one instance.
	 */
	private static ProviderManager mInstance;

	private Map<String, Object> mIqProviders;

	private Map<String, Object> mNotificationProviders;

	public static ProviderManager getInstance() {
		if (mInstance == null) {
			synchronized (ProviderManager.class) {
				if (mInstance == null) {
					mInstance = new ProviderManager();
				}
			}
		}

		return mInstance;
	}

	private ProviderManager() {
		mIqProviders = new ConcurrentHashMap<String, Object>();
		mNotificationProviders = new ConcurrentHashMap<String, Object>();

		initialize();
	}

	private void initialize() {
	}

	/**
	 * Adds a new IQProvider. Note that any instances of IQProvider or Class are
	 * accepted.
	 */
	public void addIQProvider(String requestUri, Object provider) {
		// Accepts either a provider object or a Class that extends IQ; anything else, including
		// null, is rejected before the map is touched. A later call with the same URI replaces the
		// earlier entry, and a null URI makes ConcurrentHashMap throw NullPointerException.
		if (!(provider instanceof IQProvider)
				&& !(provider instanceof Class && IQ.class
						.isAssignableFrom((Class<?>) provider))) {
			throw new IllegalArgumentException(
					"Provider must be an IQProvider or a Class instance.");
		}

		mIqProviders.put(requestUri, provider);
	}

	/**
	 * Adds a new NotificationProvider. Note that any instances of
	 * NotificationProvider or Class are accepted.
	 */
	public void addNotificationProvider(String requestUri, Object provider) {
		if (!(provider instanceof NotificationProvider)
				&& !(provider instanceof Class && Notification.class
						.isAssignableFrom((Class<?>) provider))) {
			throw new IllegalArgumentException(
					"Provider must be an NotificationProvider or a Class instance.");
		}

		mNotificationProviders.put(requestUri, provider);
	}

	/**
	 * Returns the IQProvider registered to the specified request URI.
	 * 
	 * @return the IQ provider.
	 */
	public Object getIQProvider(String requestUri) {

		// Returns null when nothing is registered for the URI; the value may be a Class rather
		// than an IQProvider, depending on how it was added.
		return mIqProviders.get(requestUri);
	}

	/**
	 * Returns the NotificationProvider registered to the specified request URI.
	 * 
	 * @return the Notification provider.
	 */
	public Object getNotificationProvider(String requestUri) {
		if (mNotificationProviders == null) {
			return null;
		}
		return mNotificationProviders.get(requestUri);
	}

	/**
	 * Removes the IQProvider registered to the specified request URI.
	 */
	public void removeIQProvider(String requestUri) {
		mIqProviders.remove(requestUri);
	}

}
