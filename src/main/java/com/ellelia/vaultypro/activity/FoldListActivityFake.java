/*
 * Same screen as MainActivity, shown with the window title turned off.
 */
package com.ellelia.vaultypro.activity;

import android.os.Bundle;
import android.view.Window;

public class FoldListActivityFake extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
