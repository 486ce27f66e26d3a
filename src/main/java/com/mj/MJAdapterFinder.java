/*
 * Chooses and builds the ad adapter for one Ration. find takes the class loader of this class,
 * then getClassFromJar switches on ration.type. For each known type it first loads a view class
 * from that network's SDK as a presence check, then builds the named adapter by reflection through
 * its (MjLayout, Ration) constructor. Types outside the switch get a customized adapter looked up
 * in ZhuamobLayout.customizedAdaptersMapping. A ClassNotFoundException from the SDK check or from
 * an adapter load is caught, logged and flagged on GlobalSignal, and find then returns null.
 */
package com.mj;

import android.util.Log;

import com.adsdk.android.ZhuamobLayout;
import com.mj.basic.GlobalSignal;
import com.mj.common.Constant;
import com.adsdk.android.load.MJConfiguration;
import com.mj.obj.Ration;

import java.lang.reflect.Constructor;

public class MJAdapterFinder {
	
	/**
	 * Holds the adapter most recently returned by find, including null when a needed class was
	 * missing.
	 */
	MjAdapter mjAdapter = null;
	
	private ClassLoader dexClassLoader;
	/**
	 * Only stored and handed back through the accessors; nothing in this class reads it.
	 */
	private MJConfiguration configRepository;
	
	public MjAdapter find(MjLayout mjLayout, Ration ration) throws Exception {
		// Reset on every call, so a loader given through setDexClassLoader is replaced before use;
		// every later loadClass in this class goes through this loader.
		dexClassLoader = this.getClass().getClassLoader();
		
		mjAdapter = getClassFromJar(mjLayout, ration);
		return mjAdapter;
	}
	
	public MJConfiguration getConfigRepository() {
		return configRepository;
	}

	public void setConfigRepository(MJConfiguration configRepository) {
		this.configRepository = configRepository;
	}

	public ClassLoader getDexClassLoader() {
		return dexClassLoader;
	}

	/**
	 * find overwrites this value, so it only lasts until the next find call.
	 */
	public void setDexClassLoader(ClassLoader dexClassLoader) {
		this.dexClassLoader = dexClassLoader;
	}
	
	/**
	 * loadClass either returns a Class or throws, so each if decides only through the exception.
	 * When the SDK class is present, the case returns its adapter. When it is absent, control
	 * jumps straight to the catch. For example, type 7 with its SDK on the classpath yields a new
	 * adapter instance, and without the SDK it yields null.
	 */
	private MjAdapter getClassFromJar(MjLayout mjLayout, Ration ration) throws Exception {
		try {
			switch (ration.type) {

			case 1:
				if(dexClassLoader.loadClass("com.mj.newad.MjAdView") != null)
					return getNetworkAdapter("com.mj.adapters.MjExchangeAdapter", mjLayout, ration);

			case 2:
				if(dexClassLoader.loadClass("cn.smartmad.ads.android.SMAdBannerView") != null)
					return getNetworkAdapter("com.mj.adapters.SmartAdAdapter", mjLayout, ration);
				
			case 6:
				if(dexClassLoader.loadClass("com.wooboo.adlib_android.WoobooAdView") != null)
					return getNetworkAdapter("com.mj.adapters.WoobooAdapter", mjLayout, ration);

			case 7:
				if (dexClassLoader.loadClass("cn.domob.android.ads.DomobAdView") != null)
					return getNetworkAdapter("com.mj.adapters.DomobAdapter", mjLayout, ration);
				
			case 8:
				if(dexClassLoader.loadClass("com.adchina.android.ads.views.AdView") != null)
					return getNetworkAdapter("com.mj.adapters.AdChinaAdapter", mjLayout, ration);
				
			case 10:
				if(dexClassLoader.loadClass("com.energysource.adtouch.ad.AdHelper") != null)
					return getNetworkAdapter("com.mj.adapters.AdTouchAdapter", mjLayout, ration);
				
			case 11:
				if(dexClassLoader.loadClass("com.adwo.adsdk.AdwoAdView") != null)
					return getNetworkAdapter("com.mj.adapters.AdwoAdapter", mjLayout, ration);
				
			case 12:
				if(dexClassLoader.loadClass("com.baidu.mobads.AdView") != null)
					return getNetworkAdapter("com.mj.adapters.AdBaiduAdapter", mjLayout, ration);

			case 13:
				if (dexClassLoader.loadClass("cn.immob.sdk.ImmobView") != null) 
					return getNetworkAdapter( "com.mj.adapters.LmMobAdapter", mjLayout, ration);
				
			case 14:
				if(dexClassLoader.loadClass("com.google.ads.AdView") != null)
					return getNetworkAdapter("com.mj.adapters.AdMobAdapter", mjLayout, ration);
				
			case 15:
				if(dexClassLoader.loadClass("com.millennialmedia.android.MMAdView") != null)
					return getNetworkAdapter("com.mj.adapters.MillennialAdapter", mjLayout, ration);

			case 16:
				if (dexClassLoader.loadClass("com.mt.airad.AirAD") != null) 
					return getNetworkAdapter( "com.mj.adapters.AirAdAdapter", mjLayout, ration);

			case 17:
				if (dexClassLoader.loadClass("com.l.adlib_android.AdView") != null) 
					return getNetworkAdapter( "com.mj.adapters.LsenseAdapter", mjLayout, ration);
				
			case 18:
				if(dexClassLoader.loadClass("cn.appmedia.ad.BannerAdView") != null)
					return getNetworkAdapter("com.mj.adapters.AppMediaAdapter", mjLayout, ration);
				
			case 21:
				if(dexClassLoader.loadClass("com.inmobi.androidsdk.IMAdView") != null)
					return getNetworkAdapter("com.mj.adapters.InmobiAdapter", mjLayout, ration);
				
			case 22:
				if(dexClassLoader.loadClass("com.greystripe.android.sdk.BannerView") != null)
					return getNetworkAdapter("com.mj.adapters.GreystripeAdapter", mjLayout, ration);

			case 23:
				if (dexClassLoader.loadClass("com.mdotm.android.ads.MdotMView") != null) 
					return getNetworkAdapter("com.mj.adapters.MdotMAdapter", mjLayout, ration);

			case 24:
				if (dexClassLoader.loadClass("com.zestadz.android.ZestADZAdView") != null) 
					return getNetworkAdapter("com.mj.adapters.ZestADZAdapter", mjLayout, ration);
				
			case 25:
				if (dexClassLoader.loadClass("com.smaato.SOMA.SOMABanner") != null) 
					return getNetworkAdapter("com.mj.adapters.SmaatoAdapter", mjLayout, ration);
				
			case 26:
				if (dexClassLoader.loadClass("com.wqmobile.sdk.WQAdView") != null) 
					return getNetworkAdapter("com.mj.adapters.WqAdapter", mjLayout, ration);

			case 27:
				if (dexClassLoader.loadClass("com.ignitevision.android.ads.AdView") != null) 
					return getNetworkAdapter("com.mj.adapters.TinmooAdapter", mjLayout, ration);
				
			case 28:
				if (dexClassLoader.loadClass("com.mobisage.android.MobiSageAdBanner") != null) 
					return getNetworkAdapter("com.mj.adapters.MobiSageAdapter", mjLayout, ration);
				
			case 33:
				if (dexClassLoader.loadClass("com.tencent.exmobwin.banner.TAdView") != null) 
					return getNetworkAdapter("com.mj.adapters.MobwinAdapter", mjLayout, ration);
				
			case 36:
				if (dexClassLoader.loadClass("com.youyuad.android.YYAdView") != null) 
					return getNetworkAdapter("com.mj.adapters.YouyuAdAdapter", mjLayout, ration);

			case 37:
				if (dexClassLoader.loadClass("com.nd.diandong.AdView") != null) 
					return getNetworkAdapter("com.mj.adapters.DiandongAdapter", mjLayout, ration);

			case 38:
				if (dexClassLoader.loadClass("com.suizong.mobplate.ads.AdView") != null) 
					return getNetworkAdapter("com.mj.adapters.SuizongAdapter", mjLayout, ration);

			case 39:
				if (dexClassLoader.loadClass("cn.aduu.android.AdView") != null) 
					return getNetworkAdapter("com.mj.adapters.AduuAdapter", mjLayout, ration);
				
			}
			// Reached for any type without a case above, for example 3, which must then be served
			// by a customized adapter.
			return getCustomizedAdapter(mjLayout, ration);
			
		} catch (ClassNotFoundException e) {
			// Also catches a ClassNotFoundException for the adapter class itself or a customized
			// class, since those loads run inside this try; other reflection failures propagate to
			// the caller. The warning names the network from GlobalSignal.networkMapping, or uses
			// a generic word when the type has no entry.
			Log.w(Constant.TAG, 
					String.format(
							"没有找到%s的SDK，如果您在后台设置了SDK在线更新，下次启动app后zhuamob将自动为您找到该SDK", 
							(GlobalSignal.networkMapping.get(ration.type) == null ? "相应" : GlobalSignal.networkMapping.get(ration.type))));
			// Marks the shared error state before returning null, so callers of find must handle a
			// null adapter.
			GlobalSignal.getInstance().setHandleWithError(true);
			return unknownAdNetwork(mjLayout, ration);
		}
	}
	
	/**
	 * Customized adapters are looked up by ration.type and must expose a public constructor taking
	 * (Object, Object). They receive the same layout and ration as network adapters.
	 */
	private MjAdapter getCustomizedAdapter(MjLayout mjLayout, Ration ration) throws Exception {
		Class<?> clazz = dexClassLoader.loadClass(
				ZhuamobLayout.customizedAdaptersMapping.get(ration.type).getName());
		Class<?>[] parameterTypes = {Object.class, Object.class};
		Constructor<?> constructor = clazz.getConstructor(parameterTypes);
		Object[] parameters = {mjLayout, ration};
		return (MjAdapter) constructor.newInstance(parameters);
	}
	
	private MjAdapter getNetworkAdapter(String networkAdapter, 
			MjLayout mjLayout, Ration ration) throws Exception {
		// Loaded through the same loader as the SDK check, so the adapter class must be reachable
		// from it. A public (MjLayout, Ration) constructor is required; otherwise getConstructor
		// throws NoSuchMethodException, which getClassFromJar does not catch.
		Class<?> clazz = dexClassLoader.loadClass(networkAdapter);
		Class<?>[] parameterTypes = {MjLayout.class, Ration.class};
		Constructor<?> constructor = clazz.getConstructor(parameterTypes);
		Object[] parameters = {mjLayout, ration};
		return (MjAdapter) constructor.newInstance(parameters);
	}
	
	/**
	 * Yields null whatever the arguments; this is the value find returns when a needed class is
	 * missing.
	 */
	private static MjAdapter unknownAdNetwork(MjLayout mjLayout, Ration ration) {
		return null;
	}
}
