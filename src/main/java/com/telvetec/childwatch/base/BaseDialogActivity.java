package com.telvetec.childwatch.base;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * A BaseActivity shown as a dialog (AppTheme.Dialog): the window spans the screen's width instead
 * of shrinking to its content.
 */
public class BaseDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, once the window exists. The height still follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
