package com.mj;

import android.util.Log;

import com.adsdk.android.ZhuamobLayout;
import com.mj.basic.GlobalSignal;
import com.mj.common.Constant;
import com.adsdk.android.load.MJConfiguration;
import com.mj.obj.Ration;

import java.lang.reflect.Constructor;

/**
 * Picks and builds the adapter for a ration by its type through reflection, so a network's SDK
 * only has to be present at run time, not at compile time.
 */
public class MJAdapterFinder {
	
	MjAdapter mjAdapter = null;
	
	private ClassLoader dexClassLoader;
	private MJConfiguration configRepository;
	
	public MjAdapter find(MjLayout zhuamobLayout, Ration ration) throws Exception {
		// Replaces any loader given through setDexClassLoader, so every lookup uses the loader
		// that loaded this class.
		dexClassLoader = this.getClass().getClassLoader();
		
		mjAdapter = getClassFromJar(zhuamobLayout, ration);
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

	public void setDexClassLoader(ClassLoader dexClassLoader) {
		this.dexClassLoader = dexClassLoader;
	}
	
	private MjAdapter getClassFromJar(MjLayout zhuamobLayout, Ration ration) throws Exception {
		try {
			// Each case first loads a class from the network's SDK. When that SDK is absent,
			// loadClass throws ClassNotFoundException instead of returning null, so a case never
			// falls through to the next one.
			switch (ration.type) {

			case 1:
				if(dexClassLoader.loadClass("com.mj.newad.MjAdView") != null)
					return getNetworkAdapter("com.mj.adapters.MjExchangeAdapter", zhuamobLayout, ration);

			case 2:
				if(dexClassLoader.loadClass("cn.smartmad.ads.android.SMAdBannerView") != null)
					return getNetworkAdapter("com.mj.adapters.SmartAdAdapter", zhuamobLayout, ration);
				
			case 6:
				if(dexClassLoader.loadClass("com.wooboo.adlib_android.WoobooAdView") != null)
					return getNetworkAdapter("com.mj.adapters.WoobooAdapter", zhuamobLayout, ration);

			case 7:
				if (dexClassLoader.loadClass("cn.domob.android.ads.DomobAdView") != null)
					return getNetworkAdapter("com.mj.adapters.DomobAdapter", zhuamobLayout, ration);
				
			case 8:
				if(dexClassLoader.loadClass("com.adchina.android.ads.views.AdView") != null)
					return getNetworkAdapter("com.mj.adapters.AdChinaAdapter", zhuamobLayout, ration);
				
			case 10:
				if(dexClassLoader.loadClass("com.energysource.adtouch.ad.AdHelper") != null)
					return getNetworkAdapter("com.mj.adapters.AdTouchAdapter", zhuamobLayout, ration);
				
			case 11:
				if(dexClassLoader.loadClass("com.adwo.adsdk.AdwoAdView") != null)
					return getNetworkAdapter("com.mj.adapters.AdwoAdapter", zhuamobLayout, ration);
				
			case 12:
				if(dexClassLoader.loadClass("com.baidu.mobads.AdView") != null)
					return getNetworkAdapter("com.mj.adapters.AdBaiduAdapter", zhuamobLayout, ration);

			case 13:
				if (dexClassLoader.loadClass("cn.immob.sdk.ImmobView") != null) 
					return getNetworkAdapter( "com.mj.adapters.LmMobAdapter", zhuamobLayout, ration);
				
			case 14:
				if(dexClassLoader.loadClass("com.google.ads.AdView") != null)
					return getNetworkAdapter("com.mj.adapters.AdMobAdapter", zhuamobLayout, ration);
				
			case 15:
				if(dexClassLoader.loadClass("com.millennialmedia.android.MMAdView") != null)
					return getNetworkAdapter("com.mj.adapters.MillennialAdapter", zhuamobLayout, ration);

			case 16:
				if (dexClassLoader.loadClass("com.mt.airad.AirAD") != null) 
					return getNetworkAdapter( "com.mj.adapters.AirAdAdapter", zhuamobLayout, ration);

			case 17:
				if (dexClassLoader.loadClass("com.l.adlib_android.AdView") != null) 
					return getNetworkAdapter( "com.mj.adapters.LsenseAdapter", zhuamobLayout, ration);
				
			case 18:
				if(dexClassLoader.loadClass("cn.appmedia.ad.BannerAdView") != null)
					return getNetworkAdapter("com.mj.adapters.AppMediaAdapter", zhuamobLayout, ration);
				
			case 21:
				if(dexClassLoader.loadClass("com.inmobi.androidsdk.IMAdView") != null)
					return getNetworkAdapter("com.mj.adapters.InmobiAdapter", zhuamobLayout, ration);
				
			case 22:
				if(dexClassLoader.loadClass("com.greystripe.android.sdk.BannerView") != null)
					return getNetworkAdapter("com.mj.adapters.GreystripeAdapter", zhuamobLayout, ration);

			case 23:
				if (dexClassLoader.loadClass("com.mdotm.android.ads.MdotMView") != null) 
					return getNetworkAdapter("com.mj.adapters.MdotMAdapter", zhuamobLayout, ration);

			case 24:
				if (dexClassLoader.loadClass("com.zestadz.android.ZestADZAdView") != null) 
					return getNetworkAdapter("com.mj.adapters.ZestADZAdapter", zhuamobLayout, ration);
				
			case 25:
				if (dexClassLoader.loadClass("com.smaato.SOMA.SOMABanner") != null) 
					return getNetworkAdapter("com.mj.adapters.SmaatoAdapter", zhuamobLayout, ration);
				
			case 26:
				if (dexClassLoader.loadClass("com.wqmobile.sdk.WQAdView") != null) 
					return getNetworkAdapter("com.mj.adapters.WqAdapter", zhuamobLayout, ration);

			case 27:
				if (dexClassLoader.loadClass("com.ignitevision.android.ads.AdView") != null) 
					return getNetworkAdapter("com.mj.adapters.TinmooAdapter", zhuamobLayout, ration);
				
			case 28:
				if (dexClassLoader.loadClass("com.mobisage.android.MobiSageAdBanner") != null) 
					return getNetworkAdapter("com.mj.adapters.MobiSageAdapter", zhuamobLayout, ration);
				
			case 33:
				if (dexClassLoader.loadClass("com.tencent.exmobwin.banner.TAdView") != null) 
					return getNetworkAdapter("com.mj.adapters.MobwinAdapter", zhuamobLayout, ration);
				
			case 36:
				if (dexClassLoader.loadClass("com.youyuad.android.YYAdView") != null) 
					return getNetworkAdapter("com.mj.adapters.YouyuAdAdapter", zhuamobLayout, ration);

			case 37:
				if (dexClassLoader.loadClass("com.nd.diandong.AdView") != null) 
					return getNetworkAdapter("com.mj.adapters.DiandongAdapter", zhuamobLayout, ration);

			case 38:
				if (dexClassLoader.loadClass("com.suizong.mobplate.ads.AdView") != null) 
					return getNetworkAdapter("com.mj.adapters.SuizongAdapter", zhuamobLayout, ration);

			case 39:
				if (dexClassLoader.loadClass("cn.aduu.android.AdView") != null) 
					return getNetworkAdapter("com.mj.adapters.AduuAdapter", zhuamobLayout, ration);
				
			}
			// Reached only for ration types that no case above matches.
			return getCustomizedAdapter(zhuamobLayout, ration);
			
		} catch (ClassNotFoundException e) {
			// Catches a missing SDK class and a missing adapter class alike. The warning names the
			// network from GlobalSignal.networkMapping, or uses a generic word when the type has
			// no entry there. Other reflection failures, such as a missing constructor, leave find
			// as exceptions.
			Log.w(Constant.TAG, 
					String.format(
							"没有找到%s的SDK，如果您在后台设置了SDK在线更新，下次启动app后zhuamob将自动为您找到该SDK", 
							(GlobalSignal.networkMapping.get(ration.type) == null ? "相应" : GlobalSignal.networkMapping.get(ration.type))));
			// The error is flagged globally before null is returned, so callers of find must
			// accept a null adapter.
			GlobalSignal.getInstance().setHandleWithError(true);
			return unknownAdNetwork(zhuamobLayout, ration);
		}
	}
	
	/**
	 * Customized adapters need a public constructor taking (Object, Object), while
	 * getNetworkAdapter needs one taking (MjLayout, Ration). getConstructor sees public
	 * constructors only.
	 */
	private MjAdapter getCustomizedAdapter(MjLayout zhuamobLayout, Ration ration) throws Exception {
		Class<?> clazz = dexClassLoader.loadClass(
				ZhuamobLayout.customizedAdaptersMapping.get(ration.type).getName());
		Class<?>[] parameterTypes = {Object.class, Object.class};
		Constructor<?> constructor = clazz.getConstructor(parameterTypes);
		Object[] parameters = {zhuamobLayout, ration};
		return (MjAdapter) constructor.newInstance(parameters);
	}
	
	private MjAdapter getNetworkAdapter(String networkAdapter, 
			MjLayout zhuamobLayout, Ration ration) throws Exception {
		Class<?> clazz = dexClassLoader.loadClass(networkAdapter);
		Class<?>[] parameterTypes = {MjLayout.class, Ration.class};
		Constructor<?> constructor = clazz.getConstructor(parameterTypes);
		Object[] parameters = {zhuamobLayout, ration};
		return (MjAdapter) constructor.newInstance(parameters);
	}
	
	/**
	 * Always returns null, whatever the arguments.
	 */
	private static MjAdapter unknownAdNetwork(MjLayout zhuamobLayout, Ration ration) {
		return null;
	}
}
