/*
 * Fills a caller's layout with one ad, trying a Facebook native ad first and falling back to a
 * Google smart banner. loadAds installs a timeout listener, starts the Facebook load, then posts a
 * runnable 12000 ms later; a Facebook error or the timeout, whichever comes first, swaps in the
 * banner. The flags isAdLoaded and isTimeouted are shared by every callback. Either ad loading
 * sets isAdLoaded, which disarms the timeout. isTimeouted stops a later Facebook error from adding
 * a second banner.
 */
package com.ellelia.vaultypro.util;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ellelia.vaultypro.R;

public class AdsUtils {
	
	Activity mActivity;
	private boolean isAdLoaded = false;
	private boolean isTimeouted = false;
	public static final int TIME_OUT_Seconds = 12;
	private 	OnAdsLoadTimeoutListener mTimeoutListener;
	
	/**
	 * Created without a looper argument, so the runnable runs on the thread that constructed this
	 * object, which must have a looper.
	 */
	Handler mTimeOutHandler = new Handler();
	Runnable mTimeOutRunable = new Runnable(){
		@Override
		public void run() {
			// Runs once per postDelayed; if either ad has loaded by then nothing happens and
			// isTimeouted stays false.
			if (!isAdLoaded && mTimeoutListener != null)
			{
				mTimeoutListener.onTimeout();
				isTimeouted = true;
			}
		}
	};
	
	public AdsUtils(Activity act){
		mActivity = act;
		isAdLoaded = false;
		isTimeouted = false;
		// The NativeAd is created once per instance, so every loadAds call on this instance reuses
		// it and replaces its listener.
		mNativeAd = new NativeAd(mActivity, mActivity.getString(R.string.fb_ad_native_id));
	}
	
	public static interface OnAdsLoadSuccessListener{
		public void onSuccess(View view);
	}
	public static interface OnAdsLoadErrorListener{
		public void onError(View view);
	}
	public static interface OnAdsLoadTimeoutListener{
		public void onTimeout();
	}
	
	private NativeAd mNativeAd;
	
	public void loadAds(final ViewGroup adsLayout){
		if (adsLayout == null)
			return;
		
		// Kept in a field so the shared timeout runnable reaches this layout; a second loadAds
		// call on the same instance replaces it.
		mTimeoutListener = new OnAdsLoadTimeoutListener() {
			
			@Override
			public void onTimeout() {
				adsLayout.removeAllViewsInLayout();
				adsLayout.addView(loadGoogleAds(null, null));
			}
		};
		
		// The view returned by loadFacebookAds is not used here; the layout changes only from the
		// callbacks. The success path does not check isTimeouted, so a native ad arriving after
		// the banner replaces it.
		loadFacebookAds(new OnAdsLoadSuccessListener() {
			@Override
			public void onSuccess(View view) {
				adsLayout.removeAllViewsInLayout();
				adsLayout.addView(view);
			}
		}, new OnAdsLoadErrorListener() {
			@Override
			public void onError(View view) {
				if (isTimeouted)
					return;
				
				adsLayout.removeAllViewsInLayout();
				adsLayout.addView(loadGoogleAds(null, null));
			}
		});
		
		// 12 seconds times 1000 gives 12000 ms. The post is never removed when an ad loads, so the
		// runnable still runs and relies on isAdLoaded to do nothing.
		mTimeOutHandler.postDelayed(mTimeOutRunable, TIME_OUT_Seconds*1000);
	}
	
	private AdView loadGoogleAds(final OnAdsLoadSuccessListener successListener, final OnAdsLoadErrorListener errorListener){
		final AdView adView = new AdView(mActivity);
		adView.setAdUnitId(mActivity.getString(R.string.admod_id));
		adView.setAdSize(AdSize.SMART_BANNER);
    	AdRequest adRequest = new AdRequest.Builder()
		.build();
    	adView.loadAd(adRequest);
    	
    	// Both callers pass null listeners, so here a load only sets isAdLoaded; the AdView is
    	// returned at once and added before any ad has arrived.
    	adView.setAdListener(new com.google.android.gms.ads.AdListener() {
    		@Override
    		public void onAdFailedToLoad(int errorCode) {
    			if (errorListener != null)
        			errorListener.onError(adView);
    		}
    		@Override
    		public void onAdLoaded() {
    			isAdLoaded = true;
    			if (successListener != null)
    				successListener.onSuccess(adView);
    		}
    	});
    	return adView;
	}
	
	private View loadFacebookAds(final OnAdsLoadSuccessListener successListener, final OnAdsLoadErrorListener errorListener){
    	// Inflated with no parent so the success listener can add it to the caller's layout.
    	final View nativeAddView = mActivity.getLayoutInflater().inflate(R.layout.fb_native_ad_layout, null);
    	mNativeAd.setAdListener(new com.facebook.ads.AdListener() {
			
			@Override
			public void onError(Ad ad, AdError adError) {

				if (errorListener != null)
        			errorListener.onError(nativeAddView);
			}
			
			@Override
			public void onAdLoaded(Ad ad) {
				
			      if (mNativeAd == null || mNativeAd != ad) {
			            // Ignore ads that are not the current native ad
			            return;
			        }
				isAdLoaded = true;
				// The view is handed to the listener first, then unregisterView clears any earlier
				// binding before inflateAd fills the fields and registers this view for clicks.
				// With a null success listener the ad loads but is never shown.
				if (successListener != null){
					successListener.onSuccess(nativeAddView);
					mNativeAd.unregisterView();
					inflateAd(mNativeAd, nativeAddView);
				}
				
			}
			
			@Override
			public void onAdClicked(Ad ad) {
				
			}
		});
    	// ALL asks the SDK to cache all media of the ad as part of the load.
    	mNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    	return nativeAddView;
	}
	
	/**
	 * Expects adView to hold the four ids of fb_native_ad_layout; a missing id gives a null view
	 * and a NullPointerException on the first setter.
	 */
	private void inflateAd(NativeAd nativeAd, View adView) {


        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView)adView. findViewById(R.id.fb_add_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.fb_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.fb_ad_desc);
        TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.fb_ad_button);

        // Set the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Download and display the ad icon.

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);


        // Register the whole ad view to listen for clicks.
        nativeAd.registerViewForInteraction(adView);
    }
	
	
}
