/*
 * Shows the current mediaList either as a grid or as a list, switched with the list button, and
 * drives selection, sorting and the more menu for the base media activity. listType picks which of
 * two ListViews and adapters is live; resetAdapter builds the adapter for that mode, and
 * displayMediasList creates or refreshes it and resets the selection buttons. isEditable and the
 * select-all button's Boolean tag carry the selection state shared by the click handlers, each of
 * which returns early while isMediaInProgressing() reports true. Opening an item in list mode
 * records its position in Session and starts MediaDetailActivity for a result.
 */
package com.ellelia.vaultypro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.adapter.MediaGridItemAdapter;
import com.ellelia.vaultypro.adapter.MediaListItemAdapter;
import com.ellelia.vaultypro.util.AdsUtils;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.ImageLoader;
import com.ellelia.vaultypro.util.Session;
import com.ellelia.vaultypro.util.ThemeUtils;
import com.ellelia.vaultypro.widget.CustomPopupMenu;

import java.util.ArrayList;
import java.util.List;

public class PhotoListActivity extends AbstractMediaActivity {
    @Bind(R.id.actionbar_more)
    ImageButton mMoreBtn;
    @Bind(R.id.photo_list_select)
    ImageButton mSelectBtn;
    @Bind(R.id.photo_list_selectall)
    ImageButton mSelectAllBtn;
    @Bind(R.id.adView)
    RelativeLayout mAdView;
    @Bind(R.id.actionbar_rank)
    ImageButton mRankBtn;
    @Bind(R.id.actionbar_title)
    TextView mTitleText;
    @Bind(R.id.photo_grid_listview)
    ListView mGridListView;
    @Bind(R.id.photo_list_listview)
    ListView mListView;
    @Bind(R.id.actionbar_list)
    ImageButton mListBtn;
    @Bind(R.id.actionbar_cancel)
    ImageButton mCancelBtn;

    /**
     * Starts in list mode (TYPE_LIST is 1), matching isEditable's start value of true, which
     * displayMediasList and onListClick set for list mode.
     */
    private int listType = 1;
    public static final int TYPE_GRID = 0;
    public static final int TYPE_LIST = 1;

    private MediaGridItemAdapter mMediaGridItemAdapter;
    private MediaListItemAdapter mMediaListItemAdapter;
    private ImageLoader mImageLoader;

    /**
     * True while items can be ticked; list mode sets it on each refresh, grid mode clears it, and
     * onSelectClick toggles it. onSelectAllClick ignores clicks while it is false.
     */
    public boolean isEditable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        ThemeUtils.setTranslucentStatusBar(this, R.color.matrial_blue);
        setContentView(R.layout.vaultype_photo_list_activity);
        mImageLoader = new ImageLoader(this);
        // -1 means no item has been opened yet, so displayMediasList skips scrolling to a saved
        // position.
        Session.current_image_position = -1;

        //butterknife's bind1
        ButterKnife.bind(this);
        // ButterKnife.bind above must run before mAdView is handed to the ad loader below;
        // pb_loading, mLockBtn and mEditBtn are not declared in this class and are looked up by
        // hand.
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        mLockBtn = (FloatingActionButton) findViewById(R.id.photo_list_lock);
        mEditBtn = (ImageButton) findViewById(R.id.photo_list_edit);

        loadViews();

        new AdsUtils(this).loadAds(mAdView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Adapter and loader caches are cleared and the adapters detached from their views before
        // the views are nulled, all ahead of super.onDestroy.
        if (mMediaGridItemAdapter != null)
            mMediaGridItemAdapter.clearCache();
        mMediaGridItemAdapter = null;
        if (mMediaListItemAdapter != null)
            mMediaListItemAdapter.clearCache();
        mMediaListItemAdapter = null;
        mGridListView.setAdapter(null);

        mGridListView = null;
        mListView.setAdapter(null);
        mListView = null;
        if (mImageLoader != null)
            mImageLoader.clearCache();
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void resetAdapter() {
        // Builds a new adapter for the current mode only; the other mode's adapter keeps what it
        // had. Both adapters report selection changes by tinting the edit button blue while
        // anything is selected.
        if (listType == TYPE_GRID) {
            mMediaGridItemAdapter = new MediaGridItemAdapter(this, mImageLoader);
            mMediaGridItemAdapter.setMediaList(mediaList);
            mGridListView.setAdapter(mMediaGridItemAdapter);
            mMediaGridItemAdapter.setOnSelectChangeListener(new MediaGridItemAdapter.OnSelectChangeListener() {
                @Override
                public void onChange(boolean isSelect) {
                    mEditBtn.setImageResource(isSelect ? R.drawable.img_edit_blue : R.drawable.img_edit);
                }
            });
        } else {
            mMediaListItemAdapter = new MediaListItemAdapter(this, mediaList, mImageLoader);
            mMediaListItemAdapter.setOnSelectChangeListener(new MediaListItemAdapter.OnSelectChangeListener() {
                @Override
                public void onChange(boolean isSelect) {
                    mEditBtn.setImageResource(isSelect ? R.drawable.img_edit_blue : R.drawable.img_edit);
                }
            });

            mListView.setAdapter(mMediaListItemAdapter);
            // Only the list view opens items here; this class sets no item click listener for the
            // grid.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A Session.savedMatrix belongs to the position last opened, so opening a
                    // different one drops it: with 3 current and 5 tapped, the matrix is cleared
                    // and 5 is stored; tapping 3 again keeps it.
                    if(Session.current_image_position != position)
                        Session.savedMatrix = null;
                    Session.current_image_position = position;
                    Intent intent = new Intent(mContext, MediaDetailActivity.class);
                    startActivityForResult(intent, CommonConstants.MEDIA_REQUEST_CODE);
                    Session.curPage = Session.DETAIL_PAGE;
                }
            });
        }
    }

    @Override
    protected void displayMediasList() {
        // Creates the adapter on first use and otherwise hands it the current list; the grid
        // refreshes with notifyDataSetChanged, while the list passes it to setDataList.
        if (listType == TYPE_GRID) {
            if (mMediaGridItemAdapter == null)
                resetAdapter();
            else {
                mMediaGridItemAdapter.setMediaList(mediaList);
                mMediaGridItemAdapter.notifyDataSetChanged();
            }
            if (Session.current_image_position >= 0) {
                // In grid mode the scroll to the saved position is posted to the view's queue so
                // it runs after the current pass; in list mode it is applied at once.
                mGridListView.post(new Runnable() {
                    public void run() {
                        mGridListView.setSelection(Session.current_image_position);
                    }
                });
            }
            // Each grid refresh leaves selection mode and resets the select buttons to unchecked;
            // list mode stays editable.
            isEditable = false;
            mSelectBtn.setImageResource(R.drawable.img_check);
            mSelectAllBtn.setImageResource(R.drawable.img_all_check);

            mSelectAllBtn.setTag(false);

        } else {
            if (mMediaListItemAdapter == null)
                resetAdapter();
            else
                mMediaListItemAdapter.setDataList(mediaList);
            if (Session.current_image_position >= 0) {
                mListView.setSelection(Session.current_image_position);
            }
            isEditable = true;
            mSelectAllBtn.setImageResource(R.drawable.img_all_unchecked);
            mSelectAllBtn.setTag(false);

        }
    }


    @Override
    protected List<Integer> getChoosenItems() {
        // Returns the live mode's chosen positions, or a fresh empty list if that mode's adapter
        // has not been built yet.
        if (listType == TYPE_GRID) {
            if (mMediaGridItemAdapter != null) {
                return mMediaGridItemAdapter.getChoosenItemPositions();
            }
        } else {
            if (mMediaListItemAdapter != null) {
                return mMediaListItemAdapter.getChoosenItemPositions();
            }
        }
        return new ArrayList<Integer>();
    }

    @OnClick(R.id.actionbar_cancel)
    public void onCancelClick(View mBindBtn) {
        if (!isMediaInProgressing())
            finish();
    }
    @OnClick(R.id.actionbar_rank)
    public void onRankClick(View mBindBtn) {
        if (isMediaInProgressing())
            return;
        // Each menu item is a no-op when that order is already active; otherwise it stores the
        // order in Session, sorts mediaList in place and redraws.
        CustomPopupMenu mPopupMenu = new CustomPopupMenu(PhotoListActivity.this);
        mPopupMenu.AddItem(getString(R.string.media_list_sort_by_name),  new View.OnClickListener() {
            public void onClick(View v) {
                if (Session.MediaOrderType == Session.MEDIA_ORDER_BY_NAME)
                    return;
                Session.MediaOrderType = Session.MEDIA_ORDER_BY_NAME;
                CommonUtils.sortMediaList(mediaList, Session.MediaOrderType);
                displayMediasList();
            }
        });
        mPopupMenu.AddItem(getString(R.string.media_list_sort_by_date),  new View.OnClickListener() {
            public void onClick(View v) {
                if (Session.MediaOrderType == Session.MEDIA_ORDER_BY_DATE)
                    return;
                Session.MediaOrderType = Session.MEDIA_ORDER_BY_DATE;
                CommonUtils.sortMediaList(mediaList, Session.MediaOrderType);
                displayMediasList();
            }
        });
        mPopupMenu.showAsDropDown(mBindBtn);
    }
    @OnClick(R.id.actionbar_list)
    public void onListClick(View mBindBtn) {
        if (isMediaInProgressing())
            return;

        // Switches modes: list shows the edit button and hides select; grid hides edit (INVISIBLE
        // keeps its space), shows select and leaves selection mode. displayMediasList builds the
        // new mode's adapter if needed, and in both cases the select-all tag returns to false.
        if (listType == TYPE_GRID) {
            listType = TYPE_LIST;

            // change image on List/Grid button
            mListBtn.setImageResource(R.drawable.actionbar_grid);

            // make the list visible
            mListView.setVisibility(View.VISIBLE);
            mGridListView.setVisibility(View.GONE);

            // adjust the buttons
            mEditBtn.setVisibility(View.VISIBLE);
            mSelectBtn.setVisibility(View.GONE);

            displayMediasList();
            isEditable = true;
            mSelectAllBtn.setImageResource(R.drawable.img_all_unchecked);
        } else {
            listType = TYPE_GRID;
            // change image on List/Grid button
            mListBtn.setImageResource(R.drawable.actionbar_list);

            // make grid visible
            mGridListView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);

            // adjust the buttons
            mEditBtn.setVisibility(View.INVISIBLE);
            mSelectBtn.setVisibility(View.VISIBLE);

            displayMediasList();

            isEditable = false;
            mSelectBtn.setImageResource(R.drawable.img_check);
            mSelectAllBtn.setImageResource(R.drawable.img_all_check);
        }
        mSelectAllBtn.setTag(false);
    }

    @OnClick(R.id.actionbar_more)
    public void onMoreClick(View mBindBtn) {
        if (isMediaInProgressing())
            return;
        showMoreMenu(mBindBtn);
    }

    @OnClick(R.id.photo_list_select)
    public void onSelectClick(View mBindBtn) {
        if (isMediaInProgressing())
            return;
        // Toggles selection mode; only the grid adapter is told to show or hide its checkboxes,
        // while in list mode just the buttons and isEditable change. Either way select-all resets
        // to unchecked.
        if (!isEditable) {
            if (listType == TYPE_GRID)
                mMediaGridItemAdapter.changeCheckBoxStatus(true);
            mEditBtn.setVisibility(View.VISIBLE);
            mSelectBtn.setImageResource(R.drawable.img_checked);
            mSelectAllBtn.setImageResource(R.drawable.img_all_unchecked);
            mSelectAllBtn.setTag(false);
            isEditable = true;
        } else {
            if (listType == TYPE_GRID)
                mMediaGridItemAdapter.changeCheckBoxStatus(false);
            mEditBtn.setVisibility(View.INVISIBLE);
            mSelectBtn.setImageResource(R.drawable.img_check);
            mSelectAllBtn.setImageResource(R.drawable.img_all_check);
            mSelectAllBtn.setTag(false);
            isEditable = false;
        }
    }

    @OnClick(R.id.photo_list_selectall)
    public void onSelectAllClick(View mBindBtn) {
        if (isMediaInProgressing() || !isEditable)
            return;

        // The tag holds whether everything is selected; a null tag counts as not selected.
        if (mBindBtn.getTag() != null && (Boolean) mBindBtn.getTag()) {
            // when current status is 'selectall' -> show 'unselectall' after
            // clicking
            if (listType == TYPE_GRID) {
                mMediaGridItemAdapter.unselectAll();
            } else {
                mMediaListItemAdapter.unselectAll();
            }
            getChoosenItems().clear();
            mSelectAllBtn.setTag(false);
            mSelectAllBtn.setImageResource(R.drawable.img_all_unchecked);

        } else {
            // when current status is 'unselectall' -> show 'selectall' after
            // clicking; the adapters only tick the boxes, so every position is recorded here
            getChoosenItems().clear();
            // With 4 media the chosen list becomes [0, 1, 2, 3] before the adapter ticks its
            // boxes; clearing first keeps a position from appearing twice.
            for (int i = 0; i < mediaList.size(); i++)
                getChoosenItems().add(i);
            if (listType == TYPE_GRID && mMediaGridItemAdapter != null)
                mMediaGridItemAdapter.selectAll();
            else if (mMediaListItemAdapter != null)
                mMediaListItemAdapter.selectAll();

            mSelectAllBtn.setTag(true);
            mSelectAllBtn.setImageResource(R.drawable.img_all_checked);
        }
    }
}
