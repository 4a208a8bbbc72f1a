package com.ellelia.vaultypro.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.model.Folder;

import java.util.List;

/**
 * The folder list of the copy, move and restore dialog: one radio row per folder, of which one
 * can be checked, and a last row that creates a folder.
 */
public class MediaMenuItemAdapter extends BaseAdapter {

    private View mDialogView;
    private LayoutInflater mLayoutInflater;
    private List<Folder> foldList;
    private int curPosition = -1;

    public MediaMenuItemAdapter(View dialogView, Activity mActivity) {
        super();
        this.mDialogView = dialogView;
        mLayoutInflater = mActivity.getLayoutInflater();
    }

    /**
     * One row per folder, then the "create folder" row at position foldList.size().
     */
    @Override
    public int getCount() {
        return foldList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < foldList.size() ? foldList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.vaultypro_media_dialog_item, null);
            viewHolder.menu_radio = (RadioButton) convertView.findViewById(R.id.menu_radio);
            viewHolder.selectFolder = (TextView) convertView.findViewById(R.id.selectFolder);
            // The whole row takes the click; the radio button only shows the choice.
            viewHolder.menu_radio.setClickable(false);
            viewHolder.menu_radio.setFocusable(false);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (position < foldList.size()) {
            viewHolder.menu_radio.setVisibility(View.VISIBLE);
            viewHolder.menu_radio.setChecked(position == curPosition);
            viewHolder.selectFolder.setText(foldList.get(position).name);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curPosition = position;
                    notifyDataSetChanged();
                }
            });
        } else {
            viewHolder.menu_radio.setVisibility(View.GONE);
            viewHolder.selectFolder.setText(R.string.create_new_file);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Creating is the caller's: through the dialog's createFolder button when it
                    // handles clicks, otherwise through the list's item click.
                    View createFolder = mDialogView.findViewById(R.id.createFolder);
                    if (createFolder == null || !createFolder.performClick()) {
                        ((AdapterView<?>) viewGroup).performItemClick(v, position, position);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Keeps the caller's list, so folders the caller adds to it later show up as well.
     */
    public void setFoldList(List<Folder> foldList) {
        this.foldList = foldList;
    }

    /**
     * The checked folder, or null while none is checked.
     */
    public Folder getCurFolder() {
        return curPosition == -1 ? null : foldList.get(curPosition);
    }

    /**
     * Adds to the list given in setFoldList; the caller then calls notifyDataSetChanged.
     */
    public void addFold(Folder folder) {
        foldList.add(folder);
    }

    class ViewHolder {
        RadioButton menu_radio;
        TextView selectFolder;
    }
}
