/*
 * A clickable, focusable container that inflates the backspace_btn layout into itself and exposes
 * the inner image so callers can swap its icon.
 */
package com.ellelia.vaultypro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellelia.vaultypro.R;

public class ImageButton extends RelativeLayout {

    private ImageView imgView;

    public ImageButton(Context context) {
        // Delegates with null attributes so both constructors share the inflation.
        this(context, null);
    }

    /**
     * 根据组件的XML定义来加载界面
     */
    public ImageButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        LayoutInflater.from(context).inflate(R.layout.backspace_btn, this, true);

        imgView = (ImageView) findViewById(R.id.iv_btn);

        // Makes the whole container respond to clicks and focus.
        this.setClickable(true);
        this.setFocusable(true);
    }

    // 暴露子控件图片的修改接口
    public void setImgResource(int resourceID) {
        imgView.setImageResource(resourceID);
    }

}
