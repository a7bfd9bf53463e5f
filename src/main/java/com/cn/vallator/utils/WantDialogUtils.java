/*
 * Shows a progress dialog that deletes a list of files one at a time on a background thread,
 * recording progress in WantSharePreference, then shows a finish message and closes after one
 * second. The static mThread links the show listener, the cancel listener and startThread.
 * Starting a new run interrupts any earlier one, and cancelling the dialog interrupts the current
 * one.
 */
package com.cn.vallator.utils;

import android.content.DialogInterface;
import android.os.Handler;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cn.vallator.R;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.preference.WantSharePreference;

import java.io.File;
import java.util.ArrayList;

public class WantDialogUtils {

    /**
     * One worker shared by all dialogs; it is reset to null on the UI thread when a run ends.
     */
    private static Thread mThread;

    public static void createClearCacheDialog(final  WantBaseActivity activity , final ArrayList<File> listFile){
        final MaterialDialog materialDialog = new MaterialDialog.Builder(activity)
                .title(R.string.clear_cache)
                .content(R.string.clearing)
                .contentGravity(GravityEnum.CENTER)
                .progress(false,listFile.size(),true)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mThread != null) {
                            mThread.interrupt();
                        }
                    }
                })
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        final MaterialDialog dialog = (MaterialDialog) dialogInterface;
                        startThread(new Runnable() {
                            @Override
                            public void run() {
                                // With an empty list the maximum is 0, so the loop is skipped and
                                // the finish message appears at once.
                                while (dialog.getCurrentProgress() != dialog.getMaxProgress() && !Thread.currentThread().isInterrupted()) {
                                    // Stores the index about to be deleted; for three files it
                                    // writes 0, 1, 2.
                                    WantSharePreference.getInstance(activity).setWantCache(dialog.getCurrentProgress());
                                    if (dialog.isCancelled()) break;
                                    try {
                                        // An interrupt during the sleep breaks out before that
                                        // file is deleted.
                                        Thread.sleep(100);
                                        // The progress value doubles as the list index, so step i
                                        // deletes file i; the delete result is ignored.
                                        listFile.get(dialog.getCurrentProgress()).delete();
                                    } catch (InterruptedException e) {
                                        break;
                                    }
                                    dialog.incrementProgress(1);
                                }
                                // Posted to the UI thread so that the Handler created inside binds
                                // to the main looper.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mThread = null;
                                        dialog.setContent(activity.getString(R.string.clear_finish));
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                            }
                                        },1000);
                                    }
                                });
                            }
                        });
                    }
                })
                .show();
        // Outside touches cannot cancel the dialog, but back still triggers the cancel listener.
        materialDialog.setCanceledOnTouchOutside(false);
    }

    private static void startThread(Runnable run){
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = new Thread(run);
        mThread.start();
    }
}
