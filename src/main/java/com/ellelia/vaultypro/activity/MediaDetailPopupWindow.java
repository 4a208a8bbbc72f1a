/*
 * Shows a popup describing one media item: its name, its original and vault paths, and, when the
 * stored file exists, its size, date and a hex string from FileUtils. initViews binds the views to
 * the layout, fills them from the media given to the constructor, and closes the popup on any tap
 * on the layout.
 */
package com.ellelia.vaultypro.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.FileUtils;
import com.ellelia.vaultypro.util.encrypt.FileEncryptUtils;
import com.ellelia.vaultypro.widget.BasePopupWindow;

import java.io.File;

public class MediaDetailPopupWindow extends BasePopupWindow
{
	@Bind(R.id.vaultype_detail_popup_size)            TextView mSize;
	@Bind(R.id.vaultype_detail_popup_time)            TextView mTime;
	@Bind(R.id.vaultype_detail_popup_origin_path)    TextView mOriginPath;
	@Bind(R.id.vaultype_detail_popup_hash)        TextView mHash;
	@Bind(R.id.vaultype_detail_popup_vaulty_path)    TextView mVaultyPath;
	@Bind(R.id.vaultype_detail_popup_name)            TextView mName;
	
	Media mMedia;
	
	public MediaDetailPopupWindow(Context activity, Media media)
	{
		super(activity, R.layout.vaultype_detail_popup);
		mMedia = media;
	}
	
	@Override
	protected void initViews(View layout)
	{
		ButterKnife.bind(this, layout);
		
		// init views with data
		if (mMedia != null)
		{
			String path = mMedia.getPath();
			// Keeps the text after the last slash. For "/a/b/c.jpg" lastIndexOf gives 4, so the
			// name is "c.jpg"; with no slash it gives -1 and the whole path is kept.
			String name = path.substring(path.lastIndexOf("/") + 1);
			mName.setText(name);
			mOriginPath.setText(mMedia.getPath());
			mVaultyPath.setText(mMedia.getVaultyPath());
			
			File f = new File(mMedia.getFilePath());
			// When the stored file is missing, size, time and hash stay unset while the name and
			// both paths are still shown.
			if (f.exists())
			{
				String hash = FileUtils.getFileHexString(f, FileEncryptUtils.Encrypt_Len);
				mSize.setText(getSizeStr(f.length()));
				mTime.setText(mMedia.getDate());
				mHash.setText(hash);
			}
		}
		
		layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				close();
			}
		});
	}
	
	/**
	 * Divides by 1024, truncating, until the value is under 1024: 1536 becomes "1 KB", and
	 * 5,000,000 becomes 4882 and then "4 MB". TB is the last unit, so larger sizes keep counting
	 * in TB.
	 */
	private String getSizeStr(long size)
	{
		String sizeStr;
		if (size < 1024)
		{
			sizeStr = String.format("%d B", size);
		}
		else
		{
			size /= 1024;
			if (size < 1024)
			{
				sizeStr = String.format("%d KB", size);
			}
			else
			{
				size /= 1024;
				if (size < 1024)
				{
					sizeStr = String.format("%d MB", size);
				}
				else
				{
					size /= 1024;
					if (size < 1024)
					{
						sizeStr = String.format("%d GB", size);
					}
					else
					{
						size /= 1024;
						sizeStr = String.format("%d TB", size);
					}
				}
			}
		}
		return sizeStr;
	}
}
