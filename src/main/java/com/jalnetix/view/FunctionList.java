/*
 * Builds a JSON array of the owner web view's function names once; the webView must already be
 * non-null.
 */
package com.jalnetix.view;

import org.json.JSONArray;

class FunctionList extends JSONArray {
	final BannerView owner;

	FunctionList(BannerView owner) {
		super();
		this.owner = owner;

		for (String functionName : this.owner.webView.functionNames) {
			put(functionName);
		}
	}

}
