/*
 * Settings screen with items that open password, hide-icon and anti-lost-notes screens, edit the
 * dial-to-enter codes, share the app and compose a feedback email. Two maintenance items,
 * lost-file scan and encryption correction, show a non-cancelable spinner and then do database
 * work on a new thread. The worker thread never touches UI objects directly. It sends its result
 * count as a message to a Handler, which shows a toast, and it closes the spinner through a third
 * Handler. initView must run before either maintenance item is clicked, because it creates those
 * handlers on the thread that runs it.
 */
package com.ellelia.vaultypro.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.OnClick;

import com.ellelia.vaultypro.MyApp;
import com.ellelia.vaultypro.R;
import com.ellelia.vaultypro.data.DataBaseHelper;
import com.ellelia.vaultypro.data.FileDataBaseHelper;
import com.ellelia.vaultypro.model.DataSet;
import com.ellelia.vaultypro.util.CommonConstants;
import com.ellelia.vaultypro.util.CommonUtils;
import com.ellelia.vaultypro.util.FileUtils;
import com.ellelia.vaultypro.util.LogManager;
import com.ellelia.vaultypro.util.PreferencesUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Setting界面
 */
public class SettingActivity extends BaseSettingActivity {

    /**
     * Used only to schedule the second SD card check in onResume.
     */
    protected Handler mHandler = new Handler();
    /**
     * Kept in a field so the OK listener, created before the builder returns, can reach the dialog
     * it belongs to.
     */
    private Dialog dialPasswordDialog;
    /**
     * Ids passed to showDialog and matched in onCreateDialog; only the feedback id is requested in
     * this class.
     */
    final int DIALOG_DIALTOENTER1 = 101;
    final int DIALOG_DIALTOENTER2 = 102;
    final int DIALOG_FEEDBACK = 103;
    /**
     * Values for showProgressDialog that choose the spinner's message text.
     */
    public final int PROGRESS_TYPE_SCAN = 0;
    public final int PROGRESS_TYPE_CORRECT = 1;
    /**
     * The most recent progress dialog. Each showProgressDialog call replaces it, and
     * mDismissHandler closes it.
     */
    ProgressDialog pb;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.vaultype_setting_activity);
        // msg.what carries the count returned by DataSet.scanUnlistedMedias. A result of 3 shows
        // "3 " followed by the scan text.
        mScanResultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(
                        mContext,
                        msg.what
                                + " "
                                + getResources().getString(
                                        R.string.setting_scan_toast), Toast.LENGTH_LONG)
                        .show();

            }
        };
        // msg.what carries the count from CommonUtils.fixMistakeEncryption, shown in the same "N
        // text" form as the scan result.
        mCorrectResultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(
                        mContext,
                        msg.what
                                + " "
                                + getResources().getString(
                                        R.string.setting_correct_toast), Toast.LENGTH_LONG)
                        .show();

            }
        };
        // Dismissing here keeps the dialog call on this handler's thread and off the worker
        // thread. The null and isShowing checks make a second dismiss, or one before any dialog
        // exists, do nothing.
        mDismissHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (pb != null && pb.isShowing())
                    pb.dismiss();
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The SD card is checked at once and again after CHECK_SD_CARD_DELAY_TIME. The delayed
        // check runs on each resume.
        CommonUtils.checkSDCardAlive(mContext);
        mHandler.postDelayed(new Runnable() {
            public void run() {
                CommonUtils.checkSDCardAlive(mContext);
            }
        }, CommonConstants.CHECK_SD_CARD_DELAY_TIME);
    }

    @OnClick(R.id.actionbar_cancel)
    public void onCancelClick() {
        finish();
    }

    @OnClick(R.id.setting_pwd)
    public void onPWDClick() {
        startActivity(new Intent(mContext, SettingPWDActivity.class));

        // Analytics event sent as category, action and label; the other items use the same
        // category and action.
        MyApp.getInstance().sendTrackEvent("setting_action", "item_select", "set password");
    }

    @OnClick(R.id.setting_reset_pwd)
    public void onResetPWDClick() {
        startActivity(new Intent(mContext, SettingResetPWDActivity.class));

        MyApp.getInstance().sendTrackEvent("setting_action", "item_select", "reset password");
    }

    @OnClick(R.id.setting_hide_icon)
    public void onIconHideClick() {
        startActivity(new Intent(mContext, SettingHideIconActivity.class));

        MyApp.getInstance().sendTrackEvent("setting_action", "item_select", "Hide Icon");
    }

    @OnClick(R.id.setting_set_dial)
    public void onDialSetClick() {
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View customView = getLayoutInflater().inflate(R.layout.vaultype_setting_dial_dialog_view,
                null);
        final EditText dialPassEditText1 = (EditText) customView.findViewById(R.id.dial_photosafe);
        final EditText dialPassEditText2 = (EditText) customView.findViewById(R.id.dial_camera);
        // Both fields start with the codes already saved, so OK with no edits stores the same
        // values again.
        dialPassEditText1.setText(PreferencesUtil.getDialPhotoSafePassword(mContext));
        dialPassEditText2.setText(PreferencesUtil.getDialCameraPassword(mContext));

        dialPasswordDialog = new AlertDialog.Builder(this)
                .setTitle(
                        getResources().getString(R.string.setting_dialtoenter_pass_hint))
                .setView(customView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // Validation order: if either field is empty, hint1 is shown; otherwise,
                        // if either field contains anything but digits, hint2 is shown; otherwise
                        // both codes are saved. String.matches must match the whole string, so
                        // "12a" fails and "0123" passes.
                        if (!"".equals(dialPassEditText1.getText().toString())
                                && !"".equals(dialPassEditText2.getText().toString())) {

                            if (dialPassEditText1.getText().toString().matches("\\d+")
                                    && dialPassEditText2.getText().toString().matches("\\d+")) {
                                // The dialog is closed only on the valid path, and that happens
                                // before the codes are written.
                                if (dialPasswordDialog != null && dialPasswordDialog.isShowing())
                                    dialPasswordDialog.cancel();
                                PreferencesUtil.setDialPhotoSafePassword(mContext, dialPassEditText1
                                        .getText().toString());
                                PreferencesUtil.setDialCameraPassword(mContext, dialPassEditText2
                                        .getText().toString());
                                Toast.makeText(
                                        mContext,
                                        getResources().getString(R.string.setting_dialtoenter_hint3),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(
                                        mContext,
                                        getResources().getString(R.string.setting_dialtoenter_hint2),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(
                                    mContext,
                                    getResources().getString(R.string.setting_dialtoenter_hint1),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }).show();

        // Sent when the dialog opens, whether or not the user saves anything.
        MyApp.getInstance().sendTrackEvent("setting_action", "item_select", "Dial To Enter");

    }

    @OnClick(R.id.setting_feedback)
    public void onFeedbackClick() {
        // showDialog is the managed-dialog API. onCreateDialog builds the dialog the first time
        // this id is requested, and the activity reuses it after that.
        showDialog(DIALOG_FEEDBACK);

        MyApp.getInstance().sendTrackEvent("setting_action", "item_select", "Feedback");
    }

    @OnClick(R.id.setting_share)
    public void onShareClick() {
        // ACTION_SEND with a text/plain type. createChooser makes the user pick the app even if a
        // default has been set.
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.setting_share_email_content));
        i.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getResources().getString(R.string.setting_share_email_title));
        i.setType("text/plain");
        startActivity(Intent.createChooser(
                i,
                getResources().getString(
                        R.string.setting_choose_email_client)));

        MyApp.getInstance().sendTrackEvent("setting_action", "item_select", "Share Friend");
    }

    @OnClick(R.id.setting_anti_lost_notes)
    public void onAntiLostNotesClick() {
        startActivity(new Intent(mContext, AntiLostNotesActivity.class));
    }

    @OnClick(R.id.setting_find_lost_files)
    public void onFindLostFilesClick() {
        // The spinner is shown on the calling thread before the worker starts; the worker later
        // closes it only through dismissProgressDialog.
        showProgressDialog(PROGRESS_TYPE_SCAN);
        new Thread() {
            @Override
            public void run() {
                // All three handles start null, so the finally block closes only what was actually
                // opened before a failure.
                SQLiteDatabase filedb = null;
                DataBaseHelper dbHelper = null;
                SQLiteDatabase db = null;
                try {
                    if (filedb == null || !filedb.isOpen()) {
                        // Creates the backup database file under VAULTYPRO_PATH if it is absent
                        // and opens it read-write. CREATE_IF_NECESSARY also covers an empty file,
                        // and FileDataBaseHelper.Create receives the connection before it is used.
                        File file = FileUtils.openOrCreateFile(
                                CommonConstants.VAULTYPRO_PATH,
                                (CommonConstants.VAULTYPRO_PATH + "/" + "vaultypro_BackupDataBase.db"));
                        filedb = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
                                SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY
                                        | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                        FileDataBaseHelper.Create(filedb);
                    }

                    // Opens the main "vaultypro" database at schema version 5, the same version
                    // onCorrectEncrypt uses.
                    dbHelper = new DataBaseHelper(mContext, DataBaseHelper.DATABASE_NAME, null, DataBaseHelper.DATABASE_VERSION);
                    db = dbHelper.getWritableDatabase();

                    // Order matters within this thread. The scan count is taken first, the private
                    // folder list is marked dirty and searched again, and then both databases are
                    // passed to updatePrivateMediaToDBs, backup connection first.
                    int result = DataSet.scanUnlistedMedias(db);
                    DataSet.setPrivateFoldListDirty(true);
                    DataSet.searchPrivateFiles(db);
                    CommonUtils.updatePrivateMediaToDBs(filedb, db);
                    // The toast appears only if every step succeeded. On an exception nothing is
                    // reported to the user beyond the spinner closing.
                    mScanResultHandler.sendEmptyMessage(result);
                } catch (Exception e) {
                    // The stack trace goes to the app's own log, which the feedback email
                    // attaches.
                    LogManager.definedLog(LogManager.getTrace(e));
                } finally {
                    // Connections are closed in reverse order of opening, in finally, so they are
                    // released even when a step throws.
                    if (db != null)
                        db.close();
                    if (dbHelper != null)
                        dbHelper.close();
                    if (filedb != null)
                        filedb.close();
                    // Always reached, so the spinner cannot stay on screen after the thread ends.
                    // The call only posts a message, which is why it is allowed from this thread.
                    dismissProgressDialog();
                }

            }
        }.start();

    }

    @OnClick(R.id.setting_corect_encryption)
    public void onCorrectEncrypt() {
        showProgressDialog(PROGRESS_TYPE_CORRECT);
        // Same pattern as the scan: spinner first, database work off the UI thread, then the
        // result count goes to a handler.
        new Thread() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    final DataBaseHelper dbHelper = new DataBaseHelper(mContext, DataBaseHelper.DATABASE_NAME, null, DataBaseHelper.DATABASE_VERSION);
                    db = dbHelper.getWritableDatabase();
                    // The dirty flag and folder search come before fixMistakeEncryption, matching
                    // the order used in the scan.
                    DataSet.setPrivateFoldListDirty(true);
                    DataSet.searchPrivateFiles(db);
                    int number = CommonUtils.fixMistakeEncryption(mContext, db);
                    // A thrown exception skips this message, so a count appears only after a full
                    // run.
                    mCorrectResultHandler.sendEmptyMessage(number);
                } catch (Exception e) {
                    LogManager.definedLog(LogManager.getTrace(e));
                } finally {
                    if (db != null)
                        db.close();
                    dismissProgressDialog();
                }
            }
        }.start();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_DIALTOENTER1:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.setting_dialtoenter_title)
                        .setMessage(R.string.setting_dialtoenter_dialogsummary)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .create();
                break;
            case DIALOG_DIALTOENTER2:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.setting_dialtoenter_title)
                        .setMessage(R.string.setting_dialtoenter_dialogsummary2)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .create();
                break;

            case DIALOG_FEEDBACK:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.setting_exception_dialog_title)
                        .setMessage(R.string.setting_exception_dialog_summary)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    // The email is built when OK is pressed, so the date and
                                    // device details are read at that moment, not when the dialog
                                    // was created.
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(android.content.Intent.ACTION_SEND);
                                        // Subject takes the form "<feedback title> <yyyy-MM-dd>
                                        // v<app_version>", using the device's default locale.
                                        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
                                        String currentTime = sd.format(new Date());
                                        i.putExtra(
                                                android.content.Intent.EXTRA_SUBJECT,
                                                getResources().getString(
                                                        R.string.setting_feedback_email_title)
                                                        + " "
                                                        + currentTime
                                                        + " v"
                                                        + getResources()
                                                                .getString(
                                                                        R.string.app_version));
                                        // EXTRA_EMAIL must be a String array, even for a single
                                        // recipient.
                                        i.putExtra(
                                                android.content.Intent.EXTRA_EMAIL,
                                                new String[]{
                                                    getResources()
                                                            .getString(
                                                                    R.string.setting_feedback_email_address)
                                                });

                                        StringBuffer sb = new StringBuffer();
                                        // Two blank lines leave room for the user's message above
                                        // the device model and Android release line.
                                        sb.append("\r\n\r\n");
                                        sb.append("(Product Model:" + Build.MODEL + ",SDK:"
                                                + Build.VERSION.RELEASE + ")");
                                        i.putExtra(Intent.EXTRA_TEXT, sb.toString());

                                        // Attaches the log file as a file: Uri at
                                        // VAULTYPRO_LOGFILE_PATH without checking that the file
                                        // exists.
                                        i.putExtra(Intent.EXTRA_STREAM,
                                                Uri.fromFile(new File(
                                                        CommonConstants.VAULTYPRO_LOGFILE_PATH)));
                                        i.setType("text/plain");
                                        startActivity(Intent.createChooser(
                                                i,
                                                getResources().getString(
                                                        R.string.setting_choose_email_client)));
                                    }
                                })
                        .create();
                break;

            default:
                break;
        }
        return dialog;
    }

    /**
     * Builds a fresh dialog on each call and overwrites pb. setCancelable(false) keeps back
     * presses from closing it while the worker runs. Any type other than SCAN or CORRECT gets no
     * message.
     */
    public void showProgressDialog(int progressType) {
        pb = new ProgressDialog(this);
        pb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pb.setCancelable(false);
        if (progressType == PROGRESS_TYPE_SCAN)
            pb.setMessage(getString(R.string.setting_scan_title) + " ......");
        else if (progressType == PROGRESS_TYPE_CORRECT)
            pb.setMessage(getString(R.string.setting_corect_encryption_title) + "......");

        pb.show();

    }

    @Override
    public void dismissProgressDialog() {
        mDismissHandler.sendEmptyMessage(0);
    }

    /**
     * Assigned in initView and null until then, so the maintenance workers depend on initView
     * having run.
     */
    private Handler mScanResultHandler, mCorrectResultHandler;
    private Handler mDismissHandler;

}
