/*
 * Holds an inflated tips panel with a title, a content text, an ignore button and a confirm
 * button, but is not a View itself. Callers configure it with chained setters, each returning
 * this, and then place the result of getView in their own container. The String overloads skip a
 * null text and keep the current one, while the int overloads pass a string resource id straight
 * to setText.
 */
package com.ellelia.vaultypro.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ellelia.vaultypro.R;

public class TipsView {
	Context mContext ;
	View mLayout ;
	
	
	public TipsView(Context context){
		mContext = context ;
		// Inflating with a null parent creates a detached view, so its root layout params are not
		// applied until the caller adds it to a container.
		mLayout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
	                .inflate(R.layout.vaultype_tips_layout, null);
		
	}
	
	public TipsView setTilte(String title){
		// 设置标题
		if(mLayout != null && title != null)
		{
			((TextView)mLayout.findViewById(R.id.tips_title)).setText(title);
		}
		
		return this ;
	}
	

	public TipsView setTilte(int titleid){
		
		if(mLayout != null)
		{
			((TextView)mLayout.findViewById(R.id.tips_title)).setText(titleid);
		}
		
		return this ;
	}
	

	public TipsView setContent(String content){
		 // 设置文本内容
		if(mLayout != null && content != null){
			((TextView)mLayout.findViewById(R.id.tips_content)).setText(content);
		}
		return this ;
		
	}
	public TipsView setContent(int resid){
		 // 设置文本内容
			
			if(mLayout != null){
				((TextView)mLayout.findViewById(R.id.tips_content)).setText(resid);
			}
		
		return this ;
		
	}
	
	 // 设置忽略按钮的可见性
	public TipsView setIgnoreVisible(boolean visible){
		((TextView)mLayout.findViewById(R.id.tips_ignore)).setVisibility(visible?View.VISIBLE:View.GONE);
		
		return this ;
		
	}
	
	
	/**
	 * The listener is set even when it is null, which removes an earlier one, while a null text
	 * leaves the label unchanged.
	 */
	public TipsView setIgnoreClick(String text,View.OnClickListener click){
		// 设置忽略按钮的点击事件
		
		if(mLayout != null && text != null)
		{
			((TextView)mLayout.findViewById(R.id.tips_ignore)).setText(text);
		}
		
		if(mLayout != null)
		{
			((TextView)mLayout.findViewById(R.id.tips_ignore)).setOnClickListener(click);
		}
		
		return this ;
		
	}
	
	public TipsView setIgnoreClick(int textid,View.OnClickListener click){
		// 设置忽略按钮的点击事件
		
		
		if(mLayout != null)
		{
			((TextView)mLayout.findViewById(R.id.tips_ignore)).setText(textid);
		  ((TextView)mLayout.findViewById(R.id.tips_ignore)).setOnClickListener(click);
		}
		
		
		return this ;
		
	}
	
	public TipsView setConfirmClick (String text,View.OnClickListener click){
		 // 设置确定按钮的文本
		
		if(mLayout != null && text != null)
		{
			((TextView)mLayout.findViewById(R.id.tips_confirm)).setText(text);
		}
		
		// A null listener is skipped here, so a listener set by an earlier call stays in place.
		if(mLayout != null && click != null)
		{
			((TextView)mLayout.findViewById(R.id.tips_confirm)).setOnClickListener(click);
		}
		
		return this ;
		
	}
	
	public TipsView setConfirmClick (int textid,View.OnClickListener click){
		 // 设置确定按钮的文本
		
		
		if(mLayout != null)
		{
			((TextView)mLayout.findViewById(R.id.tips_confirm)).setText(textid);
		}
		
		if(mLayout != null && click != null)
		{
			((TextView)mLayout.findViewById(R.id.tips_confirm)).setOnClickListener(click);
		}
		
		return this ;
		
	}
	
	/**
	 * Returns the same panel on every call, and Android lets a view be attached to only one parent
	 * at a time.
	 */
	public View getView(){
		return  mLayout ;
	}
	


}
