package com.ellelia.vaultypro.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A full-screen popup over the activity that shows one layout. The layout is inflated and
 * initViews runs when open is called, not in the constructor, so a subclass can set its own
 * fields after super(...) and read them in initViews.
 */
public abstract class BasePopupWindow {

	PopupWindow mPopup;
	Context mContext;
	int mLayoutResId;

	public BasePopupWindow(Context context, int layoutResId) {
		mContext = context;
		mLayoutResId = layoutResId;
	}

	protected abstract void initViews(View layout);

	public void open() {
		View layout = LayoutInflater.from(mContext).inflate(mLayoutResId, null);
		initViews(layout);
		// Focusable, so the back key closes it too.
		mPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopup.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	public void close() {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}
}
