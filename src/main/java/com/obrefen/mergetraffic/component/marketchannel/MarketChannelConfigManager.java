/*
 * Decrypts a bundled properties resource with the caller's identity string, loads its entries into
 * a static string map, and exposes that map to Java callers and, via a registered native sync
 * listener, as JSON. Call init before the getters or listener; until then the map is empty.
 */
package com.obrefen.mergetraffic.component.marketchannel;

import com.obrefen.mergetraffic.component.jni.NativeInvoker;
import com.obrefen.mergetraffic.component.jni.NativeSyncListener;
import com.starelement.component.utils.AESUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketChannelConfigManager {
	private static final String LOG_TAG = "market channel mgr";
	public final static String MKCHNL_NAME = "market.channel.name";
	private static Map<String, String> CONFIG = new HashMap<String, String>();
	private static boolean isInited = false;

	public static void init(String identity) {
		// Once set, later calls do nothing, and the flag is set even when decryption or parsing
		// fails, so a failed load is not retried.
		if (isInited) {
			return;
		}
		InputStream is = null;
		try {
			is = MarketChannelConfigManager.class.getResourceAsStream("/assets/marketchannel.d");
			byte[] originBuf = AESUtil.inputStreamToByte(is);
			// the identity serves as both AES key and IV
			byte[] decodeBuf = AESUtil.decryptBase64EncodeData(originBuf, identity.getBytes(), identity.getBytes(), "AES/CBC/PKCS5Padding");
			Properties prop = new Properties();
			prop.load(new StringReader(new String(decodeBuf)));
			Set<Object> keyList = prop.keySet();
			for (Object key : keyList) {
				// Each property key and value is stored as a string.
				CONFIG.put(key.toString(), prop.get(key).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		isInited = true;
	}
	
	public static void initLisrener() {
		NativeInvoker.getInstance().addSyncListener("MarketChannelConfig", new NativeSyncListener() {
			@Override
			public String onInvoke(JSONObject obj) {
				// The incoming JSON is ignored; each call copies the current map into a flat JSON
				// object.
				JSONObject retJson = new JSONObject();
				try {
					for (Entry<String, String> conf : CONFIG.entrySet()) {
						retJson.put(conf.getKey(), conf.getValue());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return retJson.toString();
			}

		});
	}

	public static Map<String, String> getConfig() {
		// Returns the shared map itself, so callers' changes are seen by the listener and
		// getMarketChannelName.
		return CONFIG;
	}

	public static String getMarketChannelName() {
		String value = CONFIG.get(MKCHNL_NAME);
		// A missing or empty entry gives "default".
		if (value == null || value.equals("")) {
			return "default";
		} else {
			return value;
		}
	}
	
	public static boolean isInited() {
		return isInited;
	}
}
