/*
 * Keeps one implementation per service type in a shared map. MainActivity registers them in
 * onCreate, and other code injects them after that.
 */
package com.zalnovio.app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the implementation registered for each app service.
 */
public class Injector {

	private static final Injector sInstance = new Injector();

	private final Map<Class<?>, Object> mImplementations = new HashMap<Class<?>, Object>();

	public static Injector getInstance() {
		return sInstance;
	}

	public <T> void register(Class<T> type, T implementation) {
		// Registering a type again replaces its implementation.
		mImplementations.put(type, implementation);
	}

	public <T> T inject(Class<T> type) {
		// Gives null for a type that was never registered.
		return type.cast(mImplementations.get(type));
	}
}
