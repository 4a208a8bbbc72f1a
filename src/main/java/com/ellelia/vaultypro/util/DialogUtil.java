/*
 * Wraps a full-screen Dialog built from dialog_layout. getDialogInstance makes a fresh one on
 * every call, and setMessage fills its message view. The listener from setOnButtnClickListener is
 * read only when a button is clicked, so it may be set or replaced after showDialog.
 */
package com.ellelia.vaultypro.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ellelia.vaultypro.R;

/**
 * A message dialog with two buttons. The buttons only report to the listener; closing the dialog
 * is left to the caller.
 */
public class DialogUtil {
	private Dialog mDialog;
	private TextView txt_dialog_message;
	/**
	 * Null until setOnButtnClickListener is called; while it is null, clicks on either button do
	 * nothing.
	 */
	private onButtnClickListener mListener;

	public interface onButtnClickListener {
		void onFirstBtnClick(View v);

		void onSecondBtnClick(View v);
	}

	private DialogUtil(Activity activity) {
		mDialog = new Dialog(activity, R.style.Dialog_Fullscreen);
		mDialog.setContentView(R.layout.dialog_layout);
		txt_dialog_message = (TextView) mDialog.findViewById(R.id.txt_dialog_message);
		// btn_dialog_go reports to onFirstBtnClick, and btn_dialog_add to onSecondBtnClick.
		Button btn_dialog_go = (Button) mDialog.findViewById(R.id.btn_dialog_go);
		Button btn_dialog_add = (Button) mDialog.findViewById(R.id.btn_dialog_add);
		btn_dialog_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onFirstBtnClick(v);
				}
			}
		});
		btn_dialog_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSecondBtnClick(v);
				}
			}
		});
	}

	/**
	 * A new dialog for the given activity each time.
	 */
	public static DialogUtil getDialogInstance(Activity activity) {
		return new DialogUtil(activity);
	}

	public void setMessage(String message) {
		txt_dialog_message.setText(message);
	}

	public void setOnButtnClickListener(onButtnClickListener listener) {
		mListener = listener;
	}

	public void showDialog() {
		mDialog.show();
	}

	public void dissmissDialog() {
		// This check makes a call on a dialog that was never shown, or is already closed, a no-op.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
