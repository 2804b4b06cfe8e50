/*
 * Copies an MraidWebView's functionNames into a JSON array, whose text becomes supportFunctions in
 * the ready script.
 */
package com.jalnetix.view;

import org.json.JSONArray;

class SupportedFunctionsArray extends JSONArray {
	
	final MraidWebView owner;

	SupportedFunctionsArray(MraidWebView webView) {
		super();
		this.owner = webView;

		for (String name : webView.functionNames) {
			this.put(name);
		}
	}
}
