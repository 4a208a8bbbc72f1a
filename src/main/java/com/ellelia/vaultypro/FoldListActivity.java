/*
 * Shows the list of public media folders and gates entry to the rest of the app. onCreate stores
 * the screen size and any media shared through ShareActivity in Session, opens the help screen on
 * first load, sets default dial codes and runs the password gate in incerceptUser. It also counts
 * creations in InternalDBAdapter and may start ScanDBActivity when the two media databases
 * disagree. If the gate let the user in, onResume reopens any activity parked in Appsession, asks
 * once for storage permission, lists folders through displayFolds and hides shared media in a
 * background task. Session static fields carry state between this activity and the ones it starts.
 */
package com.ellelia.vaultypro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellelia.vaultypro.adapter.FoldListItemAdapter;
import com.ellelia.vaultypro.constants.Constants;
import com.ellelia.vaultypro.data.DBUtil;
import com.ellelia.vaultypro.model.DataSet;
import com.ellelia.vaultypro.model.Folder;
import com.ellelia.vaultypro.model.Media;
import com.ellelia.vaultypro.util.AdsUtils;
import com.ellelia.vaultypro.util.Appsession;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.DialogUtil;
import com.ellelia.vaultypro.util.FileUtils;
import com.ellelia.vaultypro.util.LogManager;
import com.ellelia.vaultypro.util.PreferencesUtil;
import com.ellelia.vaultypro.util.Session;
import com.ellelia.vaultypro.util.permissionUtil.PermissionInfo;
import com.ellelia.vaultypro.util.permissionUtil.PermissionOriginResultCallBack;
import com.ellelia.vaultypro.util.permissionUtil.PermissionResultCallBack;
import com.ellelia.vaultypro.util.permissionUtil.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FoldListActivity extends AbstractActivity {
    /**
     * Shared by every instance and returned by getFoldList. displayFolds fetches it again from
     * DataSet only when it is null. The item click handler indexes into it, so it must be the same
     * list the adapter shows.
     */
    private static List<Folder> mPublicFoldList = DataSet.getPublicFoldList();
    private ListView lv_files;
    private Button btn_go_hidden;
    private Intent intent;
    /**
     * Set by incerceptUser and cleared in onPause; onNewIntent runs the gate only while this is
     * false.
     */
    private boolean isIncerceptUser = false;

    private FoldListItemAdapter mFoldListItemAdapter;


    /**
     * Makes requestPermission do its work at most once per activity instance, even though onResume
     * calls it on every resume until permission is accepted.
     */
    Boolean requested = false;
    Boolean rationalShown = false;
    /**
     * Filled by onRationalShow and read by handleRationalShow, which names these permissions in
     * its dialog and requests them again.
     */
    List<String> rationalShowPermissions = new ArrayList<>();
    /**
     * Set by any granted result. Until it is true, onResume asks for permission instead of listing
     * folders and does not hide shared media.
     */
    private boolean permissionAccepted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vaultypro_fold_list_activity);


        // Created here so onStop always has an adapter to stop, even if displayFolds never runs;
        // displayFolds replaces it.
        mFoldListItemAdapter = new FoldListItemAdapter(this);
        mFoldListItemAdapter.notifyDataSetChanged();

        intent = this.getIntent();

        // Besides the screen size, this consumes any pending share from ShareActivity; see
        // saveShareMedia.
        saveParamsToSession();

        // The help screen opens on top; setup below still runs, so this activity is ready when
        // help finishes. The flag flips when read, so it is read once for help and the scan below.
        boolean isAppFirstLoad = DBUtil.isAppFirstLoad(getDB());
        if (isAppFirstLoad) {
            Intent intent = new Intent();
            intent.putExtra(Constants.PAGE, Constants.FOLD_LIST_PAGE);
            intent.setClass(FoldListActivity.this, HelpActivity.class);
            startActivity(intent);
        }

        attempToMigrateVaulty();
        // set default dial pin passwords
        if ("".equals(PreferencesUtil.getDialPhotoSafePassword(mContext))) {
            PreferencesUtil.setDialPhotoSafePassword(mContext, "2222");
        }
        if ("".equals(PreferencesUtil.getDialCameraPassword(mContext))) {
            PreferencesUtil.setDialCameraPassword(mContext, "4444");
        }

        findViews();
        initViews();
        initSettingView();
        // Sets Session.isUserAccessible or opens the password screen; onResume branches on that
        // flag.
        incerceptUser(intent);

        // Each onCreate adds one to the stored counter and reads it back. The counter starts at 0
        // when its table is made, so the dialog appears on the 20th and the 200th creation of this
        // activity and at no other count.
        InternalDBAdapter d = new InternalDBAdapter(this);
        d.open();
        d.countPlus();
        int count = d.getCount();
        d.close();
        if (count == 20 || count == 200) {
            showDialog();
        }

        // The boolean result is not used here. The Session flag it sets is what stops onResume
        // from listing folds while the scan screen runs.
        showScanDataBaseActivity(isAppFirstLoad);
    }

    /**
     * Starts ScanDBActivity when this is the first load, or when the internal and file databases
     * hold different numbers of media rows, e.g. 12 against 10. Both reasons are passed as the
     * strings "true" or "false". Returns true only when the scan was started; a missing database
     * or any exception is logged and gives false.
     */
    private boolean showScanDataBaseActivity(boolean insertUserInfo) {
        try {
            SQLiteDatabase db = getDB();
            SQLiteDatabase fileDB = getFileDB();
            if (db != null && fileDB != null) {
                int rowCount = DBUtil.getMediaRowCount(db);
                int fileRowCount = DBUtil.getMediaRowCount(fileDB);
                if (insertUserInfo || rowCount != fileRowCount) {
                    // Set before starting the scan so that onResume, which runs when this activity
                    // comes back, skips listing and permission work until the flag is cleared.
                    Session.executingScanDBActivity = true;
                    Intent i = new Intent();
                    i.putExtra(Constants.INSERT_USER_INFO_TO_DATABASE, String.valueOf(insertUserInfo));
                    i.putExtra(Constants.UPDATE_PRIVATE_MEDIA_TO_DBS, String.valueOf(rowCount != fileRowCount));
                    i.setClass(FoldListActivity.this, ScanDBActivity.class);
                    startActivity(i);

                    return true;
                }
            } else {
                if (db == null)
                    LogManager.definedLog("showScanDataBaseActivity: internaldb is null ");
                if (fileDB == null)
                    LogManager.definedLog("showScanDataBaseActivity: filedb is null ");
            }

        } catch (Exception e) {
            LogManager.definedLog(LogManager.getTrace(e));
        }

        return false;
    }

    /**
     * The positive button opens the URL held in the dearuser_appurl string with ACTION_VIEW; the
     * negative button only dismisses.
     */
    private void showDialog() {
        new AlertDialog.Builder(FoldListActivity.this)
                .setTitle(R.string.dearuser_title)
                .setMessage(R.string.dearuser_content)
                .setPositiveButton(R.string.dearuser_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(getResources().getString(R.string.dearuser_appurl));
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                })
                .setNegativeButton(R.string.dearuser_skip, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // mark the cached fold lists dirty so they are reloaded
        DataSet.setPublicFoldListDirty(true);
        DataSet.setPrivateFoldListDirty(true);
        super.onNewIntent(intent);
        // The gate reruns only if it has not run since the last onPause. saveParamsToSession runs
        // on every new intent so that a new share is picked up.
        if (isIncerceptUser != true) incerceptUser(intent);
        saveParamsToSession();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only after the gate let the user in does this reopen the parked activity, ask for
        // permission and hide shared media; otherwise the folders are listed without those steps.
        if (Session.isUserAccessible) {
            if (Appsession.size() > 0) {
                // Restarts the activity recorded in Appsession by its class, then empties
                // Appsession so it is restored only once.
                Intent intent = new Intent(mContext, Appsession.getAcitivity().getClass());
                startActivity(intent);
                Appsession.clearAllActivity();
            }

            // While ScanDBActivity is marked as running, folders are not listed and permission is
            // not asked.
            if (!Session.executingScanDBActivity) {
                if (permissionAccepted) {

                    displayFolds();
                } else {
                    requestPermission();

                }
                // Checked again because requestPermission sets permissionAccepted at once when
                // permission is already held or on versions below M. A grant that arrives later
                // through a callback lists folders but leaves shared media for the next resume.
                if (permissionAccepted) {
                    hideSharedMedia();
                }
            }
        } else {

            displayFolds();
        }
    }

    /**
     * Builds a dialog that names each permission in rationalShowPermissions by the part after its
     * last dot, e.g. android.permission.WRITE_EXTERNAL_STORAGE becomes WRITE_EXTERNAL_STORAGE. The
     * first button requests each permission again and lists folders on any grant; the second only
     * dismisses.
     */
    void handleRationalShow() {
        StringBuilder sb = new StringBuilder();
        for (String rationalPer : rationalShowPermissions) {
            Log.i("onRationalShow", rationalPer);
            sb.append(rationalPer.substring(rationalPer.lastIndexOf(".") + 1));
            sb.append(" ");
        }

        DialogUtil mDialogUtil = DialogUtil.getDialogInstance(FoldListActivity.this);
        mDialogUtil.setMessage(getResources().getString(R.string.to_use_application) + " " + sb + getResources().getString(R.string.unable_to_use));
        mDialogUtil.setOnButtnClickListener(new DialogUtil.onButtnClickListener() {
            @Override
            public void onFirstBtnClick(View v) {
                for (String permission : rationalShowPermissions) {
                    PermissionUtil.getInstance().request(FoldListActivity.this, new String[]{permission}, new PermissionOriginResultCallBack() {
                        @Override
                        public void onResult(List<PermissionInfo> grantedList, List<PermissionInfo> rationalList, List<PermissionInfo> deniedList) {
                            if (!grantedList.isEmpty()) {
                                permissionAccepted = true;
                                displayFolds();
                            }

                        }
                    });
                }
                mDialogUtil.dissmissDialog();
            }

            @Override
            public void onSecondBtnClick(View v) {
                mDialogUtil.dissmissDialog();
            }
        });
        mDialogUtil.showDialog();
    }

    /**
     * Asks for write access to external storage once per instance. On versions before M, or when
     * access is already granted, folders are listed at once. Otherwise PermissionUtil calls back,
     * and a granted result sets permissionAccepted and lists folders.
     */
    private void requestPermission() {
        if (requested) {
            return;
        } else {
            requested = true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                displayFolds();
                permissionAccepted = true;
            } else {
                PermissionUtil.getInstance().request(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResultCallBack() {
                    private DialogUtil mDialogUtil;

                    @Override
                    public void onPermissionGranted() {
                        permissionAccepted = true;
                        displayFolds();


                    }

                    @Override
                    public void onPermissionGranted(String... permissions) {
                        permissionAccepted = true;
                    }

                    @Override
                    public void onPermissionDenied(String... permission) {

                        Toast.makeText(FoldListActivity.this, getResources().getString(R.string.sd_permission), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onRationalShow(String... permissions) {
                        rationalShown = true;
                        StringBuilder sb = new StringBuilder();
                        for (String rationalPer : permissions) {
                            Log.i("onRationalShow", rationalPer);
                            sb.append(rationalPer.substring(rationalPer.lastIndexOf(".") + 1));
                            sb.append(" ");
                            rationalShowPermissions.add(rationalPer);
                        }

                        mDialogUtil = DialogUtil.getDialogInstance(FoldListActivity.this);
                        mDialogUtil.setMessage(getResources().getString(R.string.to_use_application) + " " + sb + getResources().getString(R.string.unable_to_use));
                        mDialogUtil.setOnButtnClickListener(new DialogUtil.onButtnClickListener() {
                            @Override
                            public void onFirstBtnClick(View v) {
                                for (String permission : permissions) {
                                    PermissionUtil.getInstance().request(FoldListActivity.this, new String[]{permission}, new PermissionOriginResultCallBack() {
                                        @Override
                                        public void onResult(List<PermissionInfo> grantedList, List<PermissionInfo> rationalList, List<PermissionInfo> deniedList) {
                                            if (!grantedList.isEmpty()) {
                                                permissionAccepted = true;
                                                displayFolds();
                                                Toast.makeText(FoldListActivity.this, grantedList.get(0).getName() + " is accepted", Toast.LENGTH_SHORT).show();
                                            }


                                            if (!rationalList.isEmpty()) {
                                                Toast.makeText(FoldListActivity.this, rationalList.get(0).getName() + " is rational", Toast.LENGTH_SHORT).show();
                                            }


                                            if (!deniedList.isEmpty()) {
                                                Toast.makeText(FoldListActivity.this, deniedList.get(0).getName() + " is denied", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                                }
                                mDialogUtil.dissmissDialog();
                            }

                            @Override
                            public void onSecondBtnClick(View v) {
                                mDialogUtil.dissmissDialog();
                            }
                        });


                        for (String permission : permissions) {
                            PermissionUtil.getInstance().request(FoldListActivity.this, new String[]{permission}, new PermissionOriginResultCallBack() {
                                @Override
                                public void onResult(List<PermissionInfo> grantedList, List<PermissionInfo> rationalList, List<PermissionInfo> deniedList) {
                                    if (!grantedList.isEmpty()) {
                                        permissionAccepted = true;
                                        displayFolds();
                                    }


                                    if (!rationalList.isEmpty()) {
                                        handleRationalShow();
                                    }


                                    if (!deniedList.isEmpty()) {
                                        Toast.makeText(FoldListActivity.this, getResources().getString(R.string.sd_permission), Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        }

                    }
                });

            }
        } else {
            // Before M, storage access is granted at install, so folders are listed at once.
            permissionAccepted = true;
            displayFolds();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the gate run again for the next intent delivered through onNewIntent.
        isIncerceptUser = false;
    }

    @Override
    protected void onStop() {
        // Stops the adapter's image loading while the activity is not visible.
        if (mFoldListItemAdapter != null)
            mFoldListItemAdapter.stopImageLoader();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Back finishes the activity and also kills the whole process. Other keys go on to the
     * system and the views.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    private void findViews() {
        btn_setting = (ImageButton) findViewById(R.id.btn_setting);
        btn_go_hidden = (Button) findViewById(R.id.btn_go_hidden);
        lv_files = (ListView) findViewById(R.id.lv_files);

        RelativeLayout adView = (RelativeLayout) findViewById(R.id.adView);
        new AdsUtils(this).loadAds(adView);
    }

    private void initViews() {
        btn_go_hidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Session.IMAGE_SOURCE_MODE records which media set the next screen works on. With
                // CLEAR_TOP, any activities above an existing FoldHideListActivity in the task are
                // closed.
                Session.IMAGE_SOURCE_MODE = Session.IMAGE_SOURCE_MODE_HIDDEN;
                Intent i = new Intent(mContext, FoldHideListActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked folder's path and position are handed on only through Session, not
                // as intent extras.
                Session.current_public_media_dir_path = mPublicFoldList.get(position).path;
                Session.current_fold_path = Session.current_public_media_dir_path;

                Session.IMAGE_SOURCE_MODE = Session.IMAGE_SOURCE_MODE_PUBLIC;
                Session.current_image_position = position;

                Intent i = new Intent(mContext, MediaListActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Refreshes the public files through DataSet, then builds a fresh adapter on the static list
     * and attaches it, so list positions match mPublicFoldList for the click handler.
     */
    private void displayFolds() {
        if (mPublicFoldList == null) {
            mPublicFoldList = DataSet.getPublicFoldList();
        }
        DataSet.searchPublicFiles(mContentResolver);
        mFoldListItemAdapter = new FoldListItemAdapter(FoldListActivity.this);
        mFoldListItemAdapter.setFoldList(mPublicFoldList);
        mFoldListItemAdapter.notifyDataSetChanged();
        lv_files.setAdapter(mFoldListItemAdapter);
    }

    public static List<Folder> getFoldList() {
        return mPublicFoldList;
    }

    /**
     * Password gate. The action is rewritten to ACTION_MAIN only when it matches the given string
     * and the entry did not come through the dial pin. With no stored password, or once it has
     * been entered, an ACTION_VIEW intent finishes this activity and any other intent marks the
     * user accessible. Otherwise access is withheld and AntiVirusProActivity is started.
     */
    private void incerceptUser(Intent intent) {
        if ((!DialToEnter.isComingFromDialPin)
                && (intent.getAction() != null && intent.getAction().equals("XXX"))) {
            intent.setAction(Intent.ACTION_MAIN);
        }

        if ("".equals(PreferencesUtil.getPassword(mContext)) || Session.IsPasswordEntered) {
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_VIEW)) {
                finish();
            } else {
                Session.isUserAccessible = true;
            }
        } else {
            Session.isUserAccessible = false;
            Intent i = new Intent(mContext, AntiVirusProActivity.class);
            startActivity(i);
        }
        // Cleared on every pass, so a dial-pin entry affects only the intent that follows it.
        DialToEnter.isComingFromDialPin = false;
        isIncerceptUser = true;
    }

    /**
     * Copies the default display's size and the activity's density into Session, then consumes any
     * pending share.
     */
    @SuppressWarnings("deprecation")
    private void saveParamsToSession() {
        WindowManager wm = this.getWindowManager();
        Display d = wm.getDefaultDisplay();
        Session.screen_width = d.getWidth();
        Session.screen_height = d.getHeight();
        Session.density = density;

        saveShareMedia();
    }

    /**
     * Turns the share held in ShareActivity's static fields into Media entries in
     * Session.sharedMediaList. For ACTION_SEND a single stream is saved, and a failed save shows a
     * toast. For ACTION_SEND_MULTIPLE, a stream whose type lookup throws is skipped and noted, one
     * with no type is skipped silently, and a single toast after the loop reports any lookup
     * error.
     */
    private void saveShareMedia() {
        try {
            if (Intent.ACTION_SEND.equals(ShareActivity.shareAction)) {
                if (ShareActivity.extras.containsKey(Intent.EXTRA_STREAM)) {
                    Uri uri = ShareActivity.extras.getParcelable(Intent.EXTRA_STREAM);
                    Media media = CommonUtils.saveSharedMedia(this, uri);
                    if (media != null) {
                        Session.sharedMediaList = new ArrayList<Media>();
                        Session.sharedMediaList.add(media);
                    } else {
                        Toast.makeText(mContext, R.string.wrong_url, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(ShareActivity.shareAction)) {
                if (ShareActivity.extras.containsKey(Intent.EXTRA_STREAM)) {
                    List<Parcelable> list = ShareActivity.extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                    String wrong_url = null;
                    // A fresh list replaces any earlier one, so media from a previous share that
                    // was not yet hidden is dropped.
                    Session.sharedMediaList = new ArrayList<Media>();

                    for (Parcelable uri : list) {
                        String type = null;
                        try {
                            type = mContentResolver.getType((Uri) uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogManager.definedLog(LogManager.getTrace(e));
                            if (wrong_url == null) {
                                wrong_url = mResources.getString(R.string.wrong_url_2);
                            }

                            continue;
                        }
                        if (type == null) {
                            continue;
                        }

                        Media media = CommonUtils.saveSharedMedia(this, (Uri) uri);
                        if (media != null) {
                            Session.sharedMediaList.add(media);
                        }
                    }
                    if (wrong_url != null) {
                        Toast.makeText(mContext, R.string.wrong_url_2, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } finally {
            // Cleared in finally so a share is consumed once, even when saving throws.
            ShareActivity.shareAction = "";
            ShareActivity.extras = null;
        }
    }

    /**
     * Hides the media shared to the app, as the hide button of the lists does, or shows how much
     * space is missing. The shared list is cleared either way, so a share is handled once.
     */
    private void hideSharedMedia() {
        if (Session.sharedMediaList == null || Session.sharedMediaList.isEmpty()) {
            return;
        }
        if (checkAvaiableSpace()) {
            // The task keeps its own reference to the list, so nulling the Session field below
            // does not empty what it hides. The space check has to run first because it reads the
            // Session field.
            new HideSharedMediaTask(Session.sharedMediaList).execute();
        } else {
            showDialog(DIALOG_NO_SDCARDSPACE);
        }
        Session.sharedMediaList = null;
    }

    /**
     * Hides the shared media off the UI thread behind a progress dialog sized to the list, then
     * reports success or the first failure and lists folders again.
     */
    private class HideSharedMediaTask extends AsyncTask<Void, Void, StringBuffer> {
        private List<Media> sharedMedia;

        HideSharedMediaTask(List<Media> sharedMedia) {
            this.sharedMedia = sharedMedia;
        }

        @Override
        protected void onPreExecute() {
            // Session.isProcessing stays true from here until onPostExecute.
            Session.isProcessing = true;
            showProgressDialogByTotal(mResources.getString(R.string.media_list_is_hiding), sharedMedia.size());
        }

        @Override
        protected StringBuffer doInBackground(Void... params) {
            // Starts with the base text, and anything appended marks a failure. onPostExecute
            // detects this by comparing against the same text, e.g. a hint "x" gives the base plus
            // "(x)" and a failure toast; an exception adds a space.
            StringBuffer buffer = new StringBuffer(mResources.getString(R.string.media_list_lock_images_text));
            try {
                // The first failure stops the batch, as it does for the hide button.
                for (Media media : sharedMedia) {
                    String hint = CommonUtils.hideMedia(FoldListActivity.this, getDB(), getFileDB(), media, dbHelper, true);
                    if (hint != null) {
                        buffer.append("(" + hint + ")");
                        break;
                    }
                    // Advances the progress dialog only for media hidden without a hint.
                    incrementProcess(1);
                }
            } catch (Exception e) {
                buffer.append(" ");
                LogManager.definedLog(LogManager.getTrace(e));
            }
            return buffer;
        }

        @Override
        protected void onPostExecute(StringBuffer result) {
            dismissProgressDialogLockOrUnlock();
            if (mResources.getString(R.string.media_list_lock_images_text).equals(result.toString())) {
                Toast.makeText(mContext, mResources.getString(R.string.media_hide_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, result + " " + mResources.getString(R.string.failure), Toast.LENGTH_SHORT).show();
            }
            Session.isProcessing = false;
            displayFolds();
        }
    }

    /**
     * Reserves 1 MiB (1048576 bytes) of free space and compares each shared file on its own
     * against the rest. The first file larger than that stores its size in whole megabytes plus
     * one in spaceNeeded, e.g. 3145728 bytes gives "4MB.", and the method returns false. Null
     * entries are skipped, and an empty list returns true. Session.sharedMediaList must be
     * non-null when this is called.
     */
    public boolean checkAvaiableSpace() {
        long availableSpace = FileUtils.getSDCardFreeSpace() - 1048576;
        long fileSise;
        File f;
        boolean flag = true;
        for (Media sharedMedia : Session.sharedMediaList) {
            if (sharedMedia != null) {
                f = new File(sharedMedia.getFilePath());
                fileSise = f.length();
                if (fileSise > availableSpace) {
                    flag = false;
                    LogManager.definedLog("No enough space to lock/unlock File " + sharedMedia.getFilePath());
                    spaceNeeded = (fileSise / 1048576 + 1) + "MB.";
                    break;
                }
            }
        }
        return flag;
    }
}
