/*
 * Process-wide singleton list of ConnectionListener objects, created lazily with double-checked
 * locking. Null listeners are ignored on add and remove, and duplicates are kept.
 */
package com.netty.client.connector;

import com.netty.client.listener.ConnectionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听者注册
 */
public class ListenerRegistry {
	private volatile static ListenerRegistry instance;

	private ListenerRegistry() {
	}

	/**
	 * Being copy-on-write, iteration over getListeners works on a snapshot and never fails when
	 * listeners are added or removed at the same time.
	 */
	private CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();

	public List<ConnectionListener> getListeners() {
		return listeners;
	}

	public static ListenerRegistry getInstance() {
		if (instance == null) {
			synchronized (ListenerRegistry.class) {
				if (instance == null) {
					instance = new ListenerRegistry();
				}
			}
		}
		return instance;
	}

	public void addListener(ConnectionListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeListener(ConnectionListener listener) {
		if (listener != null) {
			listeners.remove(listener);
		}
	}
}
