// Stand-in for the Facebook ads SDK's NativeAd, an ad service not served here: no ad is served, every load reports
// a failure to the listener, so the caller runs its own fallback.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

	public enum MediaCacheFlag {
		ALL
	}

	public static class Image {
	}

	private AdListener adListener;

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(MediaCacheFlag flag) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null)
					adListener.onError(NativeAd.this, AdError.NO_FILL);
			}
		});
	}

	public void unregisterView() {
	}

	public void registerViewForInteraction(View view) {
	}

	public String getAdCallToAction() {
		return null;
	}

	public String getAdTitle() {
		return null;
	}

	public String getAdBody() {
		return null;
	}

	public Image getAdIcon() {
		return null;
	}

	public static void downloadAndDisplayImage(Image image, ImageView imageView) {
	}
}
