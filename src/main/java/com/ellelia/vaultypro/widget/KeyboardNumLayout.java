/*
 * An on-screen numeric keypad that types into an attached EditText. initView inflates the keypad
 * into this layout and binds its buttons through ButterKnife. Digits append their tag text, clear
 * sends a delete key press, and OK calls the listener from setOnOKClickListener.
 */
package com.ellelia.vaultypro.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ellelia.vaultypro.R;

public class KeyboardNumLayout extends LinearLayout {

	EditText mEdit;
	View.OnClickListener mClickListener;
	
	public KeyboardNumLayout(Context context) {
		super(context);
		
		initView(context);
	}
	
	public KeyboardNumLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}
	
	/**
	 * The four-argument LinearLayout constructor exists only from API 21.
	 */
	@SuppressLint("NewApi")
	public KeyboardNumLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

		initView(context);
	}

	public void initView(Context context) {
        View view = inflate(context, R.layout.widget_keyboard_num_layout, this);
        if (view != null) {
        	ButterKnife.bind(this, view);
        }
	}

	@OnClick({R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn0})
    public void onNumClick(View v) {
		// Each digit button's tag must be a String or null; an empty or null tag appends nothing.
		String num = (String) v.getTag();
		if (mEdit != null && num != null && !num.isEmpty())
			mEdit.append(num);				
    }

	@OnClick(R.id.btn_ok)
    public void onNumOKClick(View v) {
		if (mClickListener != null)
			mClickListener.onClick(v);
    }

	@OnClick(R.id.btn_clear)
    public void onNumClearClick(View v) {
        if (mEdit != null) {
        	int keyCode = KeyEvent.KEYCODE_DEL;
        	// A down and up pair makes the EditText run its own delete handling, as for a hardware
        	// delete key.
        	KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);   
        	KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, keyCode);  
        	mEdit.onKeyDown(keyCode, keyEventDown);
        	mEdit.onKeyUp(keyCode, keyEventUp);   
       }
    }
	
	/**
	 * Until this is set, digit and clear presses do nothing.
	 */
	public void setEditText(EditText edit) {
		mEdit = edit;
	}
	
	public void setOnOKClickListener(View.OnClickListener listener) {
		mClickListener = listener;		
	}

}
