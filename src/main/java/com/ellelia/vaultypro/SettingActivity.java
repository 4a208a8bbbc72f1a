/*
 * Builds the settings screen from the setting preference resource and attaches a click handler to
 * each entry: password and help screens, a multiple-choice dialog that hides or restores the
 * photo-safe and camera shortcuts, a dialog for two numeric dial passwords, share and feedback
 * email intents, and a background media scan. The hide-icon dialog keeps pending choices in
 * checkHash and the isCheck1/isCheck2 flags until its OK button applies them through DialToEnter
 * and PreferencesUtil. The scan runs on a worker thread, reports its file count through
 * mScanResultHandler and dismisses the progress dialog from its finally block. A receiver
 * registered in onCreate and unregistered in onDestroy finishes the activity when the quit-app
 * broadcast arrives.
 */
package com.ellelia.vaultypro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ellelia.vaultypro.constants.Constants;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class SettingActivity extends PreferenceActivity
{
    /**
     * Set to this activity in onCreate, and used by the click listeners, dialogs and the scan
     * worker thread.
     */
    private Context mContext = null;
    
    /**
     * Filled by findViews. initViews calls setOnPreferenceClickListener on every one without a
     * null check, so each key must exist in the setting preference resource.
     */
    private Preference p_passwd;
    private Preference p_reset;
    private Preference p_dialToEnter;
    private Preference p_diatoenter_password;
    private Preference p_feedback;
    private Preference p_share_friend;
    private Preference p_help;
    private Preference p_scan;
    
    /**
     * Rebuilt on every click of the hide-icon entry. The OK listener reads this field when it is
     * clicked, so it cancels the most recently created instance.
     */
    private Dialog customerDialog;
    private Button dial_hide_ok;
    private ListView dial_list;
    /**
     * Runs the delayed SD card recheck posted from onResume.
     */
    protected Handler mHandler = new Handler();
    /**
     * Created in onCreate on the main thread, so handleMessage runs on the UI thread even when the
     * scan thread sends to it. Message.what carries the number of files found.
     */
    private Handler mScanResultHandler;
    
    /**
     * Ids passed to showDialog and resolved in onCreateDialog. With the managed dialog API,
     * onCreateDialog builds each id once per activity instance and later calls reuse that dialog.
     */
    final int DIALOG_DIALTOENTER1 = 101;
    final int DIALOG_DIALTOENTER2 = 102;
    final int DIALOG_FEEDBACK = 103;
    /**
     * Two row labels. Index 0 is the photo-safe shortcut and index 1 the camera shortcut, matching
     * the checkHash keys and the isCheck1/isCheck2 flags.
     */
    private List<String> dial_textList = new ArrayList<String>();
    /**
     * Maps list position to the pending "hidden" state. Keys 0 and 1 are seeded in onCreate and
     * overwritten from stored preferences each time the dialog opens.
     */
    private Hashtable<Integer, Boolean> checkHash = new Hashtable<Integer, Boolean>();
    /**
     * Mark that a row was clicked since the last OK. Only marked rows are written on OK, and both
     * flags are cleared afterwards.
     */
    private boolean isCheck1 = false;
    private boolean isCheck2 = false;
    /**
     * Static and shared. showProgressDialog replaces it and dismissProgressDialog dismisses
     * whichever instance was stored last.
     */
    private static ProgressDialog pb = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A window feature must be requested before any content is added, so this comes before
        // super.onCreate and addPreferencesFromResource.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mQuitAppReceiver, new IntentFilter(
                                                            CommonConstants.ACTION_QUIT_APP));
        
        super.onCreate(savedInstanceState);
        mContext = this;
        addPreferencesFromResource(R.xml.setting);
        
        // Seeding both keys keeps checkHash.get(position) from returning null, which would fail
        // when unboxed to boolean in the item click listener.
        checkHash.put(0, false);
        checkHash.put(1, false);
        dial_textList.add(getResources().getString(R.string.setting_dialtoenter_dialog_item1));
        dial_textList.add(getResources().getString(R.string.setting_dialtoenter_dialog_item2));
        
        // Must run before initViews, which dereferences every preference field.
        findViews();
        
        initViews();
        
        mScanResultHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // A count of 5 gives a toast reading "5 " followed by the setting_scan_toast text.
                Toast.makeText(mContext, msg.what + " " + getResources().getString(R.string.setting_scan_toast), Toast.LENGTH_LONG).show();
            };
        };
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Checks once right away, then again after CHECK_SD_CARD_DELAY_TIME ms. A new delayed
        // check is queued on every resume.
        CommonUtils.checkSDCardAlive(mContext);
        mHandler.postDelayed(new Runnable()    // recheck sdcard
        {
            public void run()
            {
                CommonUtils.checkSDCardAlive(mContext);
            }
        }, CommonConstants.CHECK_SD_CARD_DELAY_TIME);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(mQuitAppReceiver);
    }
    
    /**
     * Find all of preference's view.
     */
    private void findViews()
    {
        
        // Each key must match a key in the setting preference resource. findPreference returns
        // null for an unknown key.
        p_passwd = findPreference("setting_passwd_key");
        
        p_reset = findPreference("setting_reset_key");
        
        p_dialToEnter = findPreference("setting_dialtoenter_key");
        
        p_diatoenter_password = findPreference("setting_diatoenter_password");
        
        p_feedback = findPreference("setting_feedback_key");
        
        p_share_friend = findPreference("setting_share_friend_key");
        
        p_help = findPreference("setting_help_key");
        
        p_scan = findPreference("setting_scan_key");
    }
    
    /**
     * Init all of preference's view.
     */
    private void initViews()
    {
        // Each listener returns true to report the click as handled. Most listeners also send a
        // "setting_action" tracking event naming the item.
        p_passwd.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                startActivity(new Intent(mContext, SettingPasswordActivity.class));
                MyApp.getInstance().sendTrackEvent("setting_action", "item_select", "set password");
                return true;
            }
        });
        
        p_reset.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                startActivity(new Intent(mContext, SettingResetPwdActivity.class));
                MyApp.getInstance().sendTrackEvent("setting_action", "item_select", "reset password");
                return true;
            }
        });
        
        p_dialToEnter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // The layout is inflated fresh on every click, so dial_hide_ok and dial_list
                // always refer to the newest dialog's views.
                View layout = getLayoutInflater().inflate(R.layout.vaultypro_dial_list, null);
                dial_hide_ok = (Button)layout.findViewById(R.id.dial_hide_ok);
                dial_list = (ListView)layout.findViewById(R.id.dial_list);
                dial_list.setAdapter(new ArrayAdapter<String>(mContext,  android.R.layout.simple_list_item_multiple_choice, dial_textList));
                dial_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                // Called after the adapter is set so setItemChecked applies to real rows. It
                // reloads checkHash from preferences, which drops any toggles left unsaved when an
                // earlier dialog was closed without OK.
                InitDialChecked();
                dial_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Toggles the pending state and explains the result in a message dialog.
                        // For example, with the photo safe stored as hidden, clicking row 0 sets
                        // checkHash[0] to false and shows DIALOG_DIALTOENTER2.
                        boolean isChecked = checkHash.get(position);
                        if(isChecked)
                        {
                            checkHash.put(position, false);
                            showDialog(DIALOG_DIALTOENTER2);
                        }
                        else
                        {
                            checkHash.put(position, true);
                            showDialog(DIALOG_DIALTOENTER1);
                        }
                        // Marks the row for OK to apply. A row clicked twice ends at its original
                        // state but stays marked, so OK writes the unchanged value back again.
                        switch(position)
                        {
                        case 0:
                            isCheck1 =  true;
                            break;
                        case 1:
                            isCheck2 =  true;
                            break;
                        }
                    }
                });
                
                dial_hide_ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A true entry means hide: the shortcut is disabled and true is stored. A
                        // false entry re-enables the shortcut and stores false.
                        if(isCheck1)
                        {
                            if(checkHash.get(0))
                            {
                                DialToEnter.disablePhotoShorCut(mContext);
                                PreferencesUtil.setHidePhotoSafeOrNot(mContext, true);
                            }
                            else
                            {
                                DialToEnter.enablePhotoShortCut(mContext);
                                PreferencesUtil.setHidePhotoSafeOrNot(mContext, false);
                            }
                        }
                        if(isCheck2)
                        {
                            if(checkHash.get(1))
                            {
                                DialToEnter.disableCameraShorCut(mContext);
                                PreferencesUtil.setHideCameraOrNot(mContext, true);
                            }
                            else
                            {
                                DialToEnter.enableCameraShortCut(mContext);
                                PreferencesUtil.setHideCameraOrNot(mContext, false);
                            }
                        }
                        
                        if(customerDialog.isShowing())
                        {
                            customerDialog.cancel();
                        }
                        
                        // Clears the marks so the next dialog starts with nothing pending.
                        isCheck1 = false;
                        isCheck2 = false;
                    }
                });
                
                // Created after both listeners are attached. The OK listener reads customerDialog
                // only when clicked, so by then it refers to this instance.
                customerDialog = new Dialog(mContext);
                customerDialog.setTitle(getResources().getString(R.string.setting_dialtoenter_hint));
                customerDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
                customerDialog.show();
                
                MyApp.getInstance().sendTrackEvent("setting_action", "item_select", "Hide Icon");
                
                return true;
            }
        });
        
        p_diatoenter_password.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                View view = getLayoutInflater().inflate(R.layout.vaultypro_dial_setpassword, null);
                final EditText dialPassEditText1 = (EditText)view.findViewById(R.id.dial_password1);
                final EditText dialPassEditText2 = (EditText)view.findViewById(R.id.dial_password2);
                // Prefills both fields with the stored passwords so the user edits the current
                // values.
                dialPassEditText1.setText(PreferencesUtil.getDialPhotoSafePassword(mContext));
                dialPassEditText2.setText(PreferencesUtil.getDialCameraPassword(mContext));
                Button finishButton = (Button)view.findViewById(R.id.btn_dial_password);
                final Dialog dialPasswordDialog = new Dialog(mContext);
                dialPasswordDialog.setTitle(getResources().getString(R.string.setting_dialtoenter_pass_hint));
                // Scales 280 dp to pixels. At density 2.0 the dialog content is 560 px wide.
                final float scale = mContext.getResources().getDisplayMetrics().density;
                LinearLayout.LayoutParams layoutPara = new LinearLayout.LayoutParams((int)(280 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
                dialPasswordDialog.setContentView(view, layoutPara);
                dialPasswordDialog.show();
                
                finishButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // both passwords must be non-empty and numeric
                        if("".equals(dialPassEditText1.getText().toString())
                           || "".equals(dialPassEditText2.getText().toString()))
                        {
                            Toast.makeText(mContext, getResources().getString(R.string.setting_dialtoenter_hint1), Toast.LENGTH_SHORT).show();
                        }
                        else if(dialPassEditText1.getText().toString().matches("\\d+")
                                && dialPassEditText2.getText().toString().matches("\\d+"))
                        {
                            // The dialog closes before both values are stored. Nothing is saved
                            // unless both fields pass the check.
                            if(dialPasswordDialog != null && dialPasswordDialog.isShowing())
                            {
                                dialPasswordDialog.cancel();
                            }
                            PreferencesUtil.setDialPhotoSafePassword(mContext, dialPassEditText1.getText().toString());
                            PreferencesUtil.setDialCameraPassword(mContext, dialPassEditText2.getText().toString());
                            Toast.makeText(mContext, getResources().getString(R.string.setting_dialtoenter_hint3), Toast.LENGTH_SHORT).show();
                        }                        
                        else
                        {
                            Toast.makeText(mContext, getResources().getString(R.string.setting_dialtoenter_hint2), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                
                return true;
            }
        });
        
        p_share_friend.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Offers a chooser over apps that accept ACTION_SEND with the share subject and
                // text.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.setting_share_email_content));
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.setting_share_email_title));
                intent.setType("plain/text");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.setting_choose_email_client)));
                
                MyApp.getInstance().sendTrackEvent("setting_action", "item_select", "Share Friend");
                return true;
            }
        });

        
        p_feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Opens the DIALOG_FEEDBACK confirmation first. The email intent is built only
                // when the user presses its OK button.
                showDialog(DIALOG_FEEDBACK);
                
                MyApp.getInstance().sendTrackEvent("setting_action", "item_select", "Feedback");
                return true;
            }
        });


        p_help.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Passes Constants.SETTING_PAGE under the Constants.PAGE extra key to
                // HelpActivity.
                Intent intent = new Intent();
                intent.putExtra(Constants.PAGE, Constants.SETTING_PAGE);
                intent.setClass(SettingActivity.this,HelpActivity.class);
                startActivity(intent);
                MyApp.getInstance().sendTrackEvent("setting_action", "item_select", "Help");
                return true;
            }
        });
        
        p_scan.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                // Shown on the UI thread before the worker starts. It cannot be cancelled, so the
                // user waits until the finally block dismisses it.
                showProgressDialog();

                // The database work runs here, off the main thread.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        SQLiteDatabase backupDb = null;
                        DataBaseHelper databaseHelper = null;
                        SQLiteDatabase writableDB = null;

                        try
                        {
                            // create a backup database, which stores data from
                            // vaultypro database
                            backupDb = SQLiteDatabase.openOrCreateDatabase(FileUtils.openOrCreateFile(CommonConstants.VAULTYPRO_PATH,
                            			CommonConstants.VAULTYPRO_PATH + "/vaultypro_BackupDataBase.db"), null);
                            
                            FileDataBaseHelper.Create(backupDb);
                            
                            // create database
                            databaseHelper = new DataBaseHelper(mContext, DataBaseHelper.DATABASE_NAME, null, DataBaseHelper.DATABASE_VERSION);
                            writableDB = databaseHelper.getWritableDatabase();
                            
                            // The count of newly found media is kept for the result toast sent
                            // after all later steps succeed.
                            int mSearchFileNum = DataSet.scanUnlistedMedias(writableDB);

                            // get all of the files in the vaultypro_folder again
                            DataSet.setPrivateFoldListDirty(true);
                            // The dirty flag is set just before this call, and the search uses the
                            // same writable database as the scan.
                            DataSet.searchPrivateFiles(writableDB);

                            // backup the media files to the backup database
                            CommonUtils.updatePrivateMediaToDBs(backupDb, writableDB);

                            // Reached only if every earlier step succeeded. An exception skips
                            // this and shows the failure toast instead.
                            mScanResultHandler.sendEmptyMessage(mSearchFileNum);

                        }
                        catch (Exception e) 
                        {
                            // A failure is logged and told to the user. The finally block still
                            // closes the databases and dismisses the progress dialog.
                            LogManager.definedLog(LogManager.getTrace(e));
                            // A Toast must be shown from the UI thread, so the failure message is
                            // posted there from the worker.
                            runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                    Toast.makeText(mContext, getString(R.string.setting_scan_title) + " " + getString(R.string.failure), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        finally
                        {
                            // close database
                            
                            if(writableDB != null)
                            {
                                // Each close is guarded by a null check, because an exception can
                                // leave later handles unopened. The writable database, its helper
                                // and the backup database are closed in that order.
                                writableDB.close();
                            }
                            
                            if(databaseHelper != null)
                            {
                                databaseHelper.close();
                            }

                            if(backupDb != null)
                            {
                                backupDb.close();
                            }

                            // Runs on the worker thread after success or failure, so the
                            // non-cancelable spinner is always removed.
                            dismissProgressDialog();
                        }
                    }
                }.start();
                
                
                // Sent right after the thread starts, without waiting for the scan result.
                MyApp.getInstance().sendTrackEvent("setting_action", "item_select", "Scan");
                
                return true;
            }
        });
        
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        
        // An id not handled below leaves this null, and null is returned.
        Dialog dialog = null;
        switch (id)
        {
        case DIALOG_DIALTOENTER1:
        {
            // The OK button only closes the dialog. The hide change is applied later by the list's
            // own OK button.
            dialog = new AlertDialog.Builder(mContext).setTitle(R.string.setting_dialtoenter_title).setMessage(R.string.setting_dialtoenter_dialogsummary)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            }).create();
            
        }
        break;

        case DIALOG_DIALTOENTER2:
        {
            dialog = new AlertDialog.Builder(mContext).setTitle(R.string.setting_dialtoenter_title).setMessage(R.string.setting_dialtoenter_dialogsummary2)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            }).create();
        }
        break;
        
        case DIALOG_FEEDBACK:
        {
            dialog = new AlertDialog.Builder(mContext).setTitle(R.string.setting_exception_dialog_title).setMessage(R.string.setting_exception_dialog_summary)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                   
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    
                    // The subject is the feedback title, a space, today's date as yyyy-MM-dd, then
                    // " v" and the app_version string.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String currentDate = dateFormat.format(new Date());
                    
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.setting_feedback_email_title) + " " + currentDate
                                    + " v" + getResources().getString(R.string.app_version));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.setting_feedback_email_address)});
                    // The body starts with two blank lines for the user to write in, followed by
                    // the device model and OS release.
                    intent.putExtra(Intent.EXTRA_TEXT, new StringBuffer().append("\r\n\r\n").
                                    append("(Product Model:" + Build.MODEL + ",SDK:" + Build.VERSION.RELEASE + ")").toString());
                    File logFile = new File(CommonConstants.VAULTYPRO_LOGFILE_PATH);
                    
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    	intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(SettingActivity.this, getPackageName() + ".fileprovider" , logFile)); 
                    	Log.i("FileUriExposedException", "greater than 7.0");
                    }else{
                    	intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
                    	Log.i("FileUriExposedException", "less than 7.0");
                    }
                    
                    intent.setType("plain/text");
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.setting_choose_email_client)));
                }
            }).create();
        }
        break;
        
        }
        
        return dialog;
    }
    
    public void showProgressDialog()
    {
        // A new dialog is made on every call and replaces the static reference.
        pb = new ProgressDialog(SettingActivity.this);
        pb.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pb.setCancelable(false);
        pb.setMessage(getResources().getString(R.string.setting_scan_title) + " ......");
        pb.show();
    }
    
    public void dismissProgressDialog()
    {
        // Guards against a call before any progress dialog has been shown.
        if(pb != null) 
        {
            pb.dismiss();
        }
    }
    
    void InitDialChecked()
    {
        // Stored hidden flags for the photo safe and camera shortcuts. They set both the row
        // checkmarks and the pending state in checkHash.
        boolean photo = PreferencesUtil.getHidePhotoSafeOrNot(mContext);
        boolean camera = PreferencesUtil.getHideCameraOrNot(mContext); 
        dial_list.setItemChecked(0, photo); 
        dial_list.setItemChecked(1, camera); 
        checkHash.put(0, photo);
        checkHash.put(1, camera);
    }
    
    /**
     * Finishes this activity when the quit-app broadcast registered in onCreate arrives.
     */
    protected BroadcastReceiver mQuitAppReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            SettingActivity.this.finish();
        }
    };
}
