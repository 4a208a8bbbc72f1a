/*
 * Builds a settings row from an inflated layout that holds an icon, a name and a description,
 * filled from XML attributes. Constructors that receive attributes run readAttrs first, which
 * stores the icon drawable and two strings in fields. initView then inflates the layout and looks
 * up the three child views, and initData copies the stored values into them. A missing icon or an
 * empty description hides that child, so the one-argument constructor, which reads no attributes,
 * shows neither and leaves the name empty.
 */
package com.ellelia.vaultypro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellelia.vaultypro.R;

public class SettingItemLayout extends RelativeLayout {

    private RelativeLayout mLayout;
    private ImageView mIcon;
    private TextView mName;
    private TextView mDesc;
    private Drawable mIconDrawable;
    private CharSequence mNameStr="";
    private CharSequence mDescStr="";


    public SettingItemLayout(Context context) {
        super(context);
        initView(context);
    }

    public SettingItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttrs must run before initView because initData reads the fields it sets; in the
        // other order the row would show only the defaults.
        readAttrs(context,attrs);
        initView(context);
    }

    public SettingItemLayout(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttrs(context,attrs);
        initView(context);
    }

    private void readAttrs(Context context, AttributeSet attrs) {
        final TypedArray types = context.obtainStyledAttributes(attrs,
                R.styleable.SettingItemLayout);
        // getIndexCount visits only the attributes actually given in XML, so absent ones keep
        // their field defaults: a null icon and empty strings.
        final int N = types.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = types.getIndex(i);
            // styleable indices: 0 = icon, 1 = name, 2 = description
            switch (attr) {
                case R.styleable.SettingItemLayout_settingIcon:
                    mIconDrawable = types.getDrawable(attr);
                    break;
                case R.styleable.SettingItemLayout_settingName:
                    mNameStr = types.getString(attr);
                    break;
                case R.styleable.SettingItemLayout_settingDesc:
                    mDescStr = types.getString(attr);
                    break;
            }
        }
        // Recycling hands the TypedArray back to the shared pool, so it must not be read after
        // this line.
        types.recycle();
    }

    private void initView(Context context) {
        if (mLayout == null) {
            // With a non-null root the inflated children are attached to this view and the root
            // itself is returned, so mLayout refers to this layout.
            mLayout = (RelativeLayout) inflate(context, R.layout.widget_setting_item_layout, this);
        }
        if (mLayout != null) {
            mIcon = (ImageView) mLayout.findViewById(R.id.setting_item_icon);
            mName = (TextView) mLayout.findViewById(R.id.setting_item_name);
            mDesc = (TextView) mLayout.findViewById(R.id.setting_item_desc);
            initData();
        }
    }

    private void initData(){
        if (mIconDrawable != null) {
            mIcon.setImageDrawable(mIconDrawable);
        } else {
            mIcon.setVisibility(GONE);
        }

        if (mNameStr != null) {
            mName.setText(mNameStr);
        }

        // An empty description is treated like a missing one: "" hides the view rather than
        // leaving a blank line.
        if (mDescStr != null && !mDescStr.toString().isEmpty()) {
            mDesc.setText(mDescStr);
        } else {
            mDesc.setVisibility(GONE);
        }
    }
}
