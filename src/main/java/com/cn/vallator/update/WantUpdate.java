/*
 * Checks for a newer app version as soon as an instance is created. A background thread fetches
 * JSON from the version endpoint, saves versionCode, url and content in WantSharePreference, then
 * posts checkUpdate to the UI thread. If the server code is higher, an update dialog opens the
 * download url and exits the application. Otherwise a one-time changelog may be shown, or the
 * noUpdate callback fires. The activity passed in must implement isContinueUpdate, because the
 * constructor casts it, and any fetch or parse failure also ends in noUpdate.
 */
package com.cn.vallator.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.cn.vallator.WantApplication;
import com.cn.vallator.WantBaseActivity;
import com.cn.vallator.model.WantHttpBase;
import com.cn.vallator.preference.WantSharePreference;
import com.cn.vallator.utils.Constant;
import com.cn.vallator.utils.WantUtils;

import org.json.JSONObject;

public class WantUpdate {
    private WantBaseActivity mContext;
    private String url;
    /**
     * 0 means an optional update; any other value makes the dialog mandatory, with no cancel
     * button, keys swallowed and outside touches ignored. It is written on the worker thread and
     * read in the posted UI runnable.
     */
    private int mIsForce;
    /**
     * Same object as mContext, cast in the constructor; an activity that does not implement
     * isContinueUpdate fails there with a ClassCastException.
     */
    private final isContinueUpdate mListener;

    /**
     * Invoked on the UI thread when the flow ends without a download: fetch failure, no newer
     * version, changelog confirmed, or update cancelled.
     */
    public interface isContinueUpdate{
        void noUpdate();
    }

    private WantUpdate(WantBaseActivity context){
        mContext=context;
        mListener= (isContinueUpdate) context;
        // The request runs off the main thread because Android rejects network calls on it.
        new Thread(){
            @Override
            public void run() {
                try {
                    String message=WantHttpBase.getStringFromServer(Constant.GET_VERSION);
                    JSONObject json=new JSONObject(message);
                    int versionCode=json.getInt("versionCode");
                    String url=json.getString("url");
                    String content=json.getString("content");
                    // "force" is optional, so a missing key leaves the update optional.
                    mIsForce=0;
                    if(json.has("force"))
                        mIsForce=json.getInt("force");
                    // checkUpdate reads these values back from preferences rather than from these
                    // locals.
                    WantSharePreference.getInstance(mContext).setVersionCode(versionCode);
                    WantSharePreference.getInstance(mContext).setVersionUrl(url);
                    WantSharePreference.getInstance(mContext).setUpdateContent(content);
                    // Dialogs must be created on the UI thread.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            checkUpdate(mIsForce);
                        }
                    });
                } catch (Exception e) {
                    // A network error or a missing versionCode, url or content key lands here and
                    // continues the app through noUpdate.
                    e.printStackTrace();
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mListener!=null)
                                mListener.noUpdate();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Example: installed 5 and server 6 show the update dialog. Installed 5 and server 5 (or
     * lower) show the changelog once if its flag is set, else call noUpdate.
     */
    private void checkUpdate(int isForce){
        int versionCode=WantUtils.getVersionCode(mContext);
        WantSharePreference preference= WantSharePreference.getInstance(mContext);
        int serverCode= WantSharePreference.getInstance(mContext).getVersionCode();
        url=preference.getVersionUrl();
        if(serverCode > versionCode){
            mContext.hideProgressDialog();
            showUpdateDialog(isForce);
        } else {
            if(preference.isShowUpdateContent()){
                mContext.hideProgressDialog();
                showTipDialog();
                // Clearing the flag keeps the changelog from reappearing on later launches until
                // something sets it again.
                preference.setIsShowUpdateContent(false);
            } else {
                if(mListener!=null)
                    mListener.noUpdate();
            }
        }
    }

    private void showTipDialog(){
        String content=getUpdateString();
        new MaterialDialog.Builder(mContext)
                .theme(Theme.LIGHT)
                .title("更新内容")
                .content(content)
                .positiveText("OK")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if(mListener!=null)
                            mListener.noUpdate();
                    }
                }).show().setCanceledOnTouchOutside(true);
    }

    private void showUpdateDialog(int isForce){
        String content=getUpdateString();
        MaterialDialog.Builder builder=new MaterialDialog.Builder(mContext);
        builder.theme(Theme.LIGHT);
        builder.title("发现新版本");
        builder.content(content);
        builder.positiveText("确认更新");
        // Without a negative button, a forced update offers no way to decline.
        if(isForce==0)
            builder.negativeText("取消");
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                sendDownloadCmd();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                mListener.noUpdate();
            }
        });
        MaterialDialog dialog=builder.show();
        dialog.setCanceledOnTouchOutside(false);
        if(isForce!=0)
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Consuming every key, including back, keeps a forced dialog on screen.
                    return true;
                }
            });
    }

    /**
     * Example: "fix crash_new ui" becomes "1 : fix crash\n2 : new ui\n", "fix" becomes "1 : fix"
     * with no newline, and an empty value becomes "".
     */
    private String getUpdateString(){
        String content=WantSharePreference.getInstance(mContext).getUpdateContent();
        String s=null;
        if(content.contains("_")){
            // String.split drops trailing empty pieces, so "a_" yields one item, while "a__b"
            // yields an empty second line.
            String[] arr=content.split("_");
            StringBuilder sb=new StringBuilder();
            for (int i = 0; i < arr.length; i++) {
                // Evaluation runs left to right, so i+1 is added as numbers first: i=0 gives "1 :
                // ".
                sb.append(i+1+" : ");
                sb.append(arr[i]);
                sb.append("\n");
            }
            s=sb.toString();
        } else if(!TextUtils.isEmpty(content)) {
            s="1 : "+content;
        } else {
            s="";
        }
        return s;
    }
    
    /**
     * ACTION_VIEW hands the url to whichever app handles it, then the whole application exits; url
     * was set in checkUpdate before the dialog appeared.
     */
    private void sendDownloadCmd(){
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        mContext.startActivity(intent);
        WantApplication.getInstance().exit();
    }

    /**
     * The check starts in the constructor, so callers need not keep the returned object.
     */
    public static WantUpdate init(WantBaseActivity context){
        return new WantUpdate(context);
    }
}
