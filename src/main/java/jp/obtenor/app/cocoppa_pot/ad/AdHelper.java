package jp.obtenor.app.cocoppa_pot.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jalnetix.view.BannerView;

/**
 * Builds the banner views of the two ad networks.
 */
public class AdHelper {

    /**
     * True shows the ad SDK's banner, false the AdMob banner.
     */
    public static boolean adstirEnabled = true;

    /**
     * Refresh interval of the ad SDK's banner, in seconds.
     */
    private static final long ADSTIR_REFRESH_INTERVAL = 60L;

    public enum AdstirAdSize {
        SIZE320x50(BannerView.AdSize.SIZE_BANNER),
        SIZE300x250(BannerView.AdSize.SIZE_RECTANGLE);

        private final BannerView.AdSize size;

        AdstirAdSize(BannerView.AdSize size) {
            this.size = size;
        }
    }

    public enum AdmobAdSize {
        BANNER(AdSize.BANNER),
        MEDIUM_RECTANGLE(AdSize.MEDIUM_RECTANGLE);

        private final AdSize size;

        AdmobAdSize(AdSize size) {
            this.size = size;
        }
    }

    public static boolean isAdstirEnabled() {
        return adstirEnabled;
    }

    /**
     * @param mediaId string resource of the media id
     * @param spotId integer resource of the spot number
     */
    public static BannerView createAdstirView(Activity activity, int mediaId, int spotId, AdstirAdSize size) {
        return new BannerView(activity, activity.getString(mediaId),
                activity.getResources().getInteger(spotId), size.size, ADSTIR_REFRESH_INTERVAL);
    }

    /**
     * @param adUnitId string resource of the ad unit id
     */
    public static AdView createAdmobView(Context context, int adUnitId, AdmobAdSize size) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(adUnitId));
        adView.setAdSize(size.size);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public static void addAdView(LinearLayout layout, View adView) {
        layout.addView(adView);
    }
}
