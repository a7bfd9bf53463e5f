/*
 * Progress dialog that shows a message in a custom layout: the message goes into the view when the
 * dialog is created, and setMessage replaces it afterwards.
 */
package com.cn.vallator.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cn.vallator.R;

public class WantProgressDialog extends AlertDialog{
    private Context mContext;
    private String mMessage;
    private TextView mTextView;
    /**
     * Only this constructor stores the message that onCreate shows.
     */
    public WantProgressDialog(Context context,int theme,String message) {
        super(context,theme);
        mContext = context;
        mMessage = message;
        // Touching outside does not dismiss it; the one-argument constructor keeps the default.
        setCanceledOnTouchOutside(false);
    }
    
    public WantProgressDialog(Context context) {
        super(context);
        mContext = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom_view, null);
        mTextView = (TextView)view.findViewById(R.id.welcome_tip_message);
        // With the one-argument constructor, mMessage is null here.
        mTextView.setText(mMessage);
        setContentView(view);
        
    }
    
    public void setMessage(String message) {
        // Before onCreate has run the text view does not exist, so the new message is dropped
        // rather than kept for later.
        if (mTextView != null) {
            mTextView.setText(message);
        }
    }
}
