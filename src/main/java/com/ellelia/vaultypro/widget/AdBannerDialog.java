/*
 * Shows a medium-rectangle ad inside a dialog once the ad has loaded. Show builds the dialog on
 * first use, then either displays it when an ad is already loaded or requests one. The listener
 * shows the dialog when loading finishes and dismisses it when the ad opens a full-screen overlay.
 */
package com.ellelia.vaultypro.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ellelia.vaultypro.R;

public class AdBannerDialog {

	Activity mActivity;
	AdView mHalfBannerView;
	AlertDialog mDialog;
	/**
	 * Set and cleared by the ad listener; read by Show to choose between showing and loading.
	 */
	boolean isAdLoaded = false;

	public AdBannerDialog(Activity activity) {
		mActivity = activity;

        mHalfBannerView = new AdView(mActivity);
        mHalfBannerView.setAdUnitId(mActivity.getString(R.string.admod_half_id));
        mHalfBannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        
        mHalfBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            	isAdLoaded = true;
        		// mDialog is non-null here because loadAd is only called from Show after the
        		// dialog is built.
        		if (!mDialog.isShowing())
        			mDialog.show();
            }
            
            @Override
            public void onAdFailedToLoad(int errorCode) {
            	isAdLoaded = false;
            }

            @Override
            public void onAdOpened() {
            	// Code to be executed when an ad opens an overlay that
            	// covers the screen.
    			if (mDialog != null && mDialog.isShowing())
    				mDialog.dismiss();
            }
        });
	}

	public void Show() {

		if (mDialog == null) {
	    	mDialog = new AlertDialog.Builder(mActivity, R.style.TransDialog)
	    			.setView(mHalfBannerView)
	    			.create();

			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
	    	// Touching outside or pressing back closes the dialog.
	    	mDialog.setCanceledOnTouchOutside(true);
	    	mDialog.setCancelable(true);
		}
		
		if (isAdLoaded && mDialog != null && ! mDialog.isShowing()) {
    		mDialog.show();
		} else {
	        AdRequest adRequest = new AdRequest.Builder().build();
	        mHalfBannerView.loadAd(adRequest);
		}
	}

}
