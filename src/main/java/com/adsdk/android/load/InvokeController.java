/*
 * Turns an API entry into a live object through the given class loader. Each parameter type name
 * is loaded through that loader, and each argument is looked up in initParams by the entry's key.
 * The result is either a constructor call or, when kind is "proxy", a dynamic proxy for the named
 * type. invokeListener then calls the entry's one-argument method on such an instance, passing the
 * listener.
 */
package com.adsdk.android.load;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Builds and calls the classes the API config names, through the given class loader.
 */
public class InvokeController {

	public static final String PROXY = "proxy";

	public Object invokeNewInstance(ClassLoader loader, API api, Map<Integer, Object> initParams, String kind) throws Exception {
		Class<?> clazz = loader.loadClass(api.getClassname());
		Class<?>[] types = new Class<?>[api.getParamTypes().size()];
		Object[] values = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			types[i] = loader.loadClass(api.getParamTypes().get(i));
			values[i] = initParams.get(api.getParamKeys().get(i));
		}
		if (PROXY.equals(kind)) {
			// Only values[0] is used here, and it must be an InvocationHandler. Proxy also
			// requires the loaded class to be an interface.
			return Proxy.newProxyInstance(loader, new Class<?>[] { clazz }, (InvocationHandler) values[0]);
		}
		return clazz.getConstructor(types).newInstance(values);
	}

	public Object invokeListener(ClassLoader loader, API api, Object instance, Object listener, String listenerClass) throws Exception {
		Class<?> type = loader.loadClass(listenerClass);
		// getMethod matches public methods only, and the parameter type must be exactly the
		// listener class as loaded through this loader.
		return instance.getClass().getMethod(api.getMethod(), type).invoke(instance, listener);
	}
}
