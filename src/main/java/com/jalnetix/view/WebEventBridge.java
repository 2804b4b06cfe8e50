package com.jalnetix.view;

class WebEventBridge implements MraidWebView.MraidListener {
	final BannerView owner;
	final String extraData;

	WebEventBridge(BannerView owner, String extraData) {
		this.owner = owner;
		this.extraData = extraData;
	}

	@Override
	public void onClose() {
		if (owner.listener != null)
			owner.listener.onAdClosed(owner);
	}

	@Override
	public void onError(String message) {
		owner.load(extraData, message);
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
