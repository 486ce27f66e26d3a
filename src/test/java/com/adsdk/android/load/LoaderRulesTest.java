package com.adsdk.android.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

public class LoaderRulesTest {

	@Test
	public void readerKeepsApiLinesAndReadsPastTheOthers() {
		MJConfiguration config = MJReader.read(new ByteArrayInputStream((
				"listenerAPIs_mj.onClickAd=onClickAd\n"
				+ "APIConfigs_mj.view=java.lang.StringBuilder||java.lang.String&7\n"
				+ "no separator here\n"
				+ "APIConfigs_mj.view=java.lang.StringBuilder|append|java.lang.CharSequence&8\r\n").getBytes()));
		assertEquals(1, config.getAPIConfigs().size());
		List<API> apis = config.getAPIConfigs().get("mj.view").getAPIs();
		assertEquals(2, apis.size());
		assertEquals("java.lang.StringBuilder", apis.get(0).getClassname());
		assertEquals("", apis.get(0).getMethod());
		assertEquals("java.lang.String", apis.get(0).getParamTypes().get(0));
		assertEquals(Integer.valueOf(7), apis.get(0).getParamKeys().get(0));
		assertEquals("append", apis.get(1).getMethod());
		assertEquals(Integer.valueOf(8), apis.get(1).getParamKeys().get(0));
	}

	@Test
	public void invokeControllerBuildsCallsAndProxiesByTheApi() throws Exception {
		ClassLoader loader = getClass().getClassLoader();
		InvokeController controller = new InvokeController();
		Map<Integer, Object> params = new HashMap<Integer, Object>();
		params.put(7, "ab");
		params.put(8, "unused");
		StringBuilder built = (StringBuilder) controller.invokeNewInstance(loader, new API("java.lang.StringBuilder||java.lang.String&7"), params, null);
		assertEquals("ab", built.toString());
		controller.invokeListener(loader, new API("java.lang.StringBuilder|append"), built, "c", "java.lang.CharSequence");
		assertEquals("abc", built.toString());
		final Object answer = new Object();
		params.put(10, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return answer;
			}
		});
		Callable<?> proxy = (Callable<?>) controller.invokeNewInstance(loader,
				new API("java.util.concurrent.Callable||java.lang.reflect.InvocationHandler&10"), params, "proxy");
		assertSame(answer, proxy.call());
	}

	@Test
	public void apiPropertiesShipBesideTheSdkFile() {
		assertEquals("/data/share/1.properties", new SdkInfo(1, 2, "/data/share/1.jar").getConfigFilePath());
		assertEquals("/data/v1.2/core.properties", new SdkInfo(1, 2, "/data/v1.2/core").getConfigFilePath());
	}
}
