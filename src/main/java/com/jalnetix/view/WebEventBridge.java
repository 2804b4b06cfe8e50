/*
 * Maps web view MRAID events to the banner's listener, ignoring each when no listener is set.
 * onShow and onReady both report onAdReady, and onOpenExternal reports onAdClosed like onClose.
 * onError starts a new load with the error message as reload_parameter.
 */
package com.jalnetix.view;

class WebEventBridge implements MraidWebView.MraidListener {
	final BannerView owner;
	final String uid;

	WebEventBridge(BannerView owner, String uid) {
		this.owner = owner;
		this.uid = uid;
	}

	@Override
	public void onClose() {
		if (owner.listener != null)
			owner.listener.onAdClosed(owner);
	}

	@Override
	public void onError(String message) {
		owner.load(uid, message);
	}

	@Override
	public void onOpenExternal() {
		if (owner.listener != null)
			owner.listener.onAdClosed(owner);
	}

	@Override
	public void onShow() {
		if (owner.listener != null)
			owner.listener.onAdReady(owner);
	}

	@Override
	public void onReady() {
		if (owner.listener != null)
			owner.listener.onAdReady(owner);
	}
}
