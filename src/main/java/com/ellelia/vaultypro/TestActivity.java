/*
 * Shows one fixed image file through Glide when the screen opens. It then opens the app database
 * through DataBaseHelper on a background thread and logs five media columns of every row in the
 * "resource" table. Any exception from opening or querying is logged, not rethrown.
 * requestPermission checks both storage permissions on API 23 and later. If both are granted it
 * opens FoldListActivity; otherwise it asks PermissionUtil for them, and a rationale dialog can
 * request each permission again one at a time.
 */
package com.ellelia.vaultypro;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ellelia.vaultypro.data.DataBaseHelper;
import com.ellelia.vaultypro.util.DialogUtil;
import com.ellelia.vaultypro.util.permissionUtil.PermissionInfo;
import com.ellelia.vaultypro.util.permissionUtil.PermissionOriginResultCallBack;
import com.ellelia.vaultypro.util.permissionUtil.PermissionResultCallBack;
import com.ellelia.vaultypro.util.permissionUtil.PermissionUtil;

import java.util.List;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        ImageView iv_display = (ImageView) findViewById(R.id.iv_display);

        // Glide loads and decodes asynchronously, so onCreate returns before the image appears.
        Glide.with(this).load("/storage/sdcard/.photosafe_DoNotDelete/camera/images/IMG_20190506_154853.jpg--1557128945016").into(iv_display);

        // The query runs off the main thread because opening the database and reading the table
        // are disk work.
        new Thread(new Runnable() {

            private String DATABASE_NAME;

            @SuppressLint("SdCardPath")
            @Override
            public void run() {

                if (android.os.Build.VERSION.SDK_INT >= 4.2) {
                    DATABASE_NAME = "vaultypro.db";
                } else {
                    DATABASE_NAME = "/data/data/com.ellelia.vaultypro/databases/vaultypro.db";
                }

                DataBaseHelper helper = null;
                Cursor cursor = null;
                try {
                    helper = new DataBaseHelper(TestActivity.this, DataBaseHelper.DATABASE_NAME, null, DataBaseHelper.DATABASE_VERSION);
                    SQLiteDatabase db_read = helper.getReadableDatabase();
                    Log.i("SQLiteDatabase", "1111");
                    if (db_read != null) {
                        // The order of these names fixes the indices 0 to 4 used by the getString
                        // calls below.
                        String[] columns = {"original_media_path", "vaulty_media_path", "original_media_date", "vaulty_media_date", "media_mime_type"};

                        // With no selection, grouping or order, the query returns the whole table
                        // in the database's own row order.
                        cursor = db_read.query("resource", columns, null, null, null, null, null);

                        // An empty table logs nothing and skips the loop.
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            // Each pass logs the current row and then advances; isAfterLast ends
                            // the loop after the last row.
                            while (!cursor.isAfterLast()) {
                                Log.i("SQLiteDatabase", "ORIGINAL_MEDIA_PATH:" + cursor.getString(0) + "VAULTY_MEDIA_PATH:" + cursor.getString(1)
                                        + "ORIGINAL_MEDIA_DATE:" + cursor.getString(2) + "VAULTY_MEDIA_DATE:" + cursor.getString(3) + "MEDIA_MIME_TYPE:" + cursor.getString(4));

                                cursor.moveToNext();
                            }
                        }

                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    // Errors are only logged, so the thread ends quietly with partial or no
                    // output, and the finally block still runs.
                    Log.i("database_exception", e.toString());
                } finally {
                    // on every path, the cursor and the database are closed
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (helper != null) {
                        helper.close();
                    }
                }
            }
        }).start();
    }

    /**
     * Permission requests exist only from API 23, so below that nothing happens here.
     */
    @SuppressWarnings("unused")
    private void requestPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int read_state = checkSelfPermission(permission.READ_EXTERNAL_STORAGE);
            int write_state = checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE);
            // When both permissions are already held, the request is skipped and the folder list
            // opens directly.
            if (read_state == PackageManager.PERMISSION_GRANTED && write_state == PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(TestActivity.this, FoldListActivity.class));
                return;
            }
            // Asks for write and read together; PermissionUtil reports the outcome through the
            // callbacks below.
            PermissionUtil.getInstance().request(this, new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE}, new PermissionResultCallBack() {

                @Override
                public void onRationalShow(final String... permissions) {
                    // Builds short names for the dialog, e.g.
                    // "android.permission.READ_EXTERNAL_STORAGE" becomes "READ_EXTERNAL_STORAGE "
                    // by keeping the text after the last dot plus a space.
                    StringBuilder sb = new StringBuilder();
                    for (String perm : permissions) {
                        Log.i("onRationalShow", perm);
                        sb.append(perm.substring(perm.lastIndexOf(".") + 1));
                        sb.append(" ");
                    }
                    Toast.makeText(TestActivity.this, "onRationalShow", Toast.LENGTH_SHORT).show();
                    final DialogUtil dialogUtil = DialogUtil.getDialogInstance(TestActivity.this);
                    // Message is the first string resource, a space, the short permission names,
                    // then the second string resource.
                    dialogUtil.setMessage(getResources().getString(R.string.to_use_application) + " " + sb + getResources().getString(R.string.unable_to_use));
                    dialogUtil.setOnButtnClickListener(new DialogUtil.onButtnClickListener() {
                        @Override
                        public void onSecondBtnClick(View v) {
                            dialogUtil.dissmissDialog();
                        }

                        @Override
                        public void onFirstBtnClick(View v) {
                            // Each permission is requested on its own with its own callback, and
                            // each callback toasts only the first entry of each non-empty result
                            // list.
                            for (String permission : permissions) {
                                PermissionUtil.getInstance().request(TestActivity.this, new String[]{permission},
                                        new PermissionOriginResultCallBack() {
                                            @Override
                                            public void onResult(List<PermissionInfo> accepts, List<PermissionInfo> rations, List<PermissionInfo> denies) {
                                                if (!accepts.isEmpty()) {
                                                    Toast.makeText(TestActivity.this, accepts.get(0).getName() + " is accepted", Toast.LENGTH_SHORT).show();
                                                }
                                                if (!rations.isEmpty()) {
                                                    Toast.makeText(TestActivity.this, rations.get(0).getName() + " is rational", Toast.LENGTH_SHORT).show();
                                                }
                                                if (!denies.isEmpty()) {
                                                    Toast.makeText(TestActivity.this, denies.get(0).getName() + " is denied", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                            // The dialog closes as soon as the requests are issued, not when their
                            // results arrive.
                            dialogUtil.dissmissDialog();
                        }
                    });
                    // Showing a dialog on an activity that is finishing can fail because its
                    // window is going away, so the dialog is shown only while the activity is
                    // alive.
                    if (!TestActivity.this.isFinishing()) {
                        dialogUtil.showDialog();
                    }
                }

                @Override
                public void onPermissionGranted() {
                }

                @Override
                public void onPermissionDenied(String... deniedPermissions) {
                    // Only a toast is shown; no screen is opened when permissions are denied.
                    Toast.makeText(TestActivity.this, "onPermissionDenied", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onPermissionGranted(String... grantedPermissions) {
                }
            });
        }
    }
}
