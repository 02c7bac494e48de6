package com.evdanix.video.download.manager;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;

/** The running requests by key: a new one under a key unsubscribes the one before it. */
public class SubscriptionManager {
	private static SubscriptionManager instance;
	private final Map<String, Subscription> subscriptions = new HashMap<String, Subscription>();

	public static synchronized SubscriptionManager getInstance() {
		if (instance == null) {
			instance = new SubscriptionManager();
		}
		return instance;
	}

	public synchronized void addSubscription(String key, Subscription subscription) {
		Subscription old = subscriptions.put(key, subscription);
		if (old != null && old != subscription) {
			old.unsubscribe();
		}
	}
}
