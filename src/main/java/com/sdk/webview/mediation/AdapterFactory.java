package com.sdk.webview.mediation;

import java.util.Map;

public class AdapterFactory {

	/**
	 * Instantiates the adapter class through its constructor taking the params.
	 * 
	 * @return the adapter, or null when the class is not present
	 */
	public static MediationAdapter create(String className, Map<String, String> params) {
		try {
			return (MediationAdapter) Class.forName(className).getConstructor(Map.class).newInstance(params);
		} catch (Exception e) {
			return null;
		}
	}
}
