package com.ellelia.vaultypro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a List<T>. Each row inflates the given layout once and keeps the holder that
 * initViewHolder builds in its tag; doViewHolder fills it for the row's item.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private LayoutInflater mInflater;
    private int mLayoutResId;
    private List<T> mDataList;

    /**
     * @param dataList may be null, which shows no rows until setDataList
     */
    public BaseListAdapter(Context context, int layoutResId, List<T> dataList) {
        mInflater = LayoutInflater.from(context);
        mLayoutResId = layoutResId;
        mDataList = dataList;
    }

    protected abstract ViewHolder initViewHolder(View view);

    protected abstract void doViewHolder(ViewHolder holder, int position, T data);

    public void setDataList(List<T> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutResId, parent, false);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        doViewHolder(holder, position, getItem(position));
        return convertView;
    }

    public class ViewHolder {
    }
}
