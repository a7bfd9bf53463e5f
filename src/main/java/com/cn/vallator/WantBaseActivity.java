/*
 * Base activity that screens can extend. onCreate stores the application and preference objects
 * and adds the activity to the application's activity list. onDestroy hides any progress dialog
 * and removes the activity from that list, so subclasses must call through to both super methods.
 * One progress dialog is created on first use and then reused by the show, hide and message
 * methods. Clicks land in an empty onClick that subclasses override.
 */
package com.cn.vallator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.cn.vallator.dialog.WantProgressDialog;
import com.cn.vallator.preference.WantSharePreference;

/**
 * 所有界面的父类：应用对象、偏好设置、标题栏、进度对话框和软键盘
 */
public class WantBaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate and null before it runs.
     */
    public WantApplication mApplication;
    public WantSharePreference mSharePreference;
    public Toolbar mToolbar;
    public WantProgressDialog mProgressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the manifest to name WantApplication as the application class; otherwise
        // it throws ClassCastException.
        mApplication = (WantApplication) getApplication();
        mSharePreference = WantSharePreference.getInstance(getApplicationContext());
        // WantApplication.exit() finishes every activity in this list.
        mApplication.listActivity.add(this);
    }

    /**
     * Call after setContentView: the layout must hold a Toolbar with the id toolbar.
     */
    public void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow shown by setDisplayHomeAsUpEnabled closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, true);
    }

    /**
     * @param isAllowAutoDismiss true lets a touch outside the dialog close it
     */
    public void showProgressDialog(String message, boolean isAllowAutoDismiss) {
        // Created only on the first call and reused after that, so the constructor message counts
        // only once; setMessage below updates the text on every call.
        if (mProgressDialog == null) {
            mProgressDialog = new WantProgressDialog(this, R.style.Theme_AppCompat_Light_Dialog_Alert, message);
        }
        // Applied on every call, so a later call passing false overrides an earlier true on the
        // same dialog.
        mProgressDialog.setCanceledOnTouchOutside(isAllowAutoDismiss);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        // The text view exists only once the dialog has been shown.
        mProgressDialog.setMessage(message);
    }

    public void hideProgressDialog() {
        // Does nothing if no dialog was ever created or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Before the first showProgressDialog there is no dialog, so the message is dropped.
     */
    public void setProgressDialogMessage(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(message);
        }
    }

    public void hideSoftInput() {
        View view = getCurrentFocus();
        // With no focused view, the decor view's window token still lets the keyboard be hidden;
        // peekDecorView can return null, hence the second check.
        if (view == null) {
            view = getWindow().peekDecorView();
        }
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public Intent getNewIntent(Class<?> cls) {
        return new Intent(this, cls);
    }

    /**
     * Empty default; subclasses that pass this activity as a View.OnClickListener override it.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        // A dialog left showing would leak the closed window.
        hideProgressDialog();
        mApplication.listActivity.remove(this);
        // The parent call comes last, after the cleanup that still uses this activity.
        super.onDestroy();
    }
}
