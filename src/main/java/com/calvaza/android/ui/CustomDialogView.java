/*
 * Shows a small titled dialog in one of two layouts: a top message that closes itself after six
 * seconds, or a forgot-password form that sends the entered email or username for account
 * recovery. onCreate picks the content by resourceid and wires the title and the OK button to
 * onClick, which reads the form when it is shown and then dismisses the dialog.
 */
package com.calvaza.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvaza.android.account.authentication.LoginActivity;
import com.calvaza.android.u31.R;
import com.calvaza.android.util.Constants;
import com.calvaza.android.util.StringUtils;
import com.calvaza.android.util.Utils;
import com.calvaza.android.web.WebManager;

import java.util.Timer;
import java.util.TimerTask;

public class CustomDialogView extends Dialog implements View.OnClickListener
{
    public int resourceid;
    public String title;
    public TextView tvcancel;
    public TextView textView;
    public EditText etmessage;
    public Button btnok;
    public Button btncancel;
    public Dialog d;
    public Context ctx;
    /**
     * Last trimmed value read from the form; it is also copied to LoginActivity.recoveryEmail
     * before the request is sent.
     */
    public String recoveryEmail = "";



    public CustomDialogView(Context mContext,String title,int displayresourceid) {
        super(mContext);
        this.ctx = mContext;
        this.title = title;
        this.resourceid = displayresourceid;
    }

    /**
     * The dialog is dismissed once, after delay ms; the timer and its thread then end.
     */
    public void delay(int delay)
    {

        Timer timer = new Timer();

        // run executes on the Timer's own background thread, not the UI thread.
        TimerTask dismissTask = new TimerTask() {
            @Override
            public void run() {


                dismiss();
                timer.cancel();
            }
        };

        // delay is in milliseconds, so 6000 closes the dialog after six seconds.
        timer.schedule(dismissTask, delay);
    }



    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.btnok:

                if(resourceid == R.layout.dialog_user_forgot_password)
                {
                    recoveryEmail = etmessage.getText().toString().trim();

                    // Input that is empty after trimming, such as "   ", shows a top message
                    // instead of sending a request.
                    if(StringUtils.isEmpty(recoveryEmail))
                    {
                        Utils.ShowCustomDialog(ctx, "Email/Username should not be empty",R.layout.dialog_top_slider_msg);
                    }
                    else
                    {
                        LoginActivity.recoveryEmail = recoveryEmail;
                        WebManager.getInstance().account_recovery(ctx, recoveryEmail, Constants.REQUEST_FOR_PASSWORD);
                    }
                }
                else if(resourceid == R.layout.dialog_top_slider_msg)
                {

                    dismiss();
                }
                // Every OK path reaches this call, so the form closes whether or not a request was
                // sent.
                dismiss();


                break;

            case R.id.tvtitle:

                dismiss();

                break;

            default: dismiss();

                break;


        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);



        if(resourceid == R.layout.dialog_top_slider_msg)
        {
            // For this layout the cast requires ctx to be an Activity; the view is widened to the
            // full screen width.
            LayoutInflater inflater = ((Activity)ctx).getLayoutInflater();
            View newView = inflater.inflate(R.layout.dialog_top_slider_msg, null);


            newView.setMinimumWidth(Utils.ScreenWidth);
            setContentView(newView);

            delay(6000);


        }
        else if(resourceid == R.layout.dialog_user_forgot_password)
        {
            setContentView(resourceid);


            etmessage = findViewById(R.id.etmessage);

        }


        // Looked up in whichever layout was set above; the title uses Roboto Bold and closes the
        // dialog when tapped.
        textView = findViewById(R.id.tvtitle);

        textView.setText(title);
        textView.setTypeface(Utils.Roboto_Bold);
        textView.setOnClickListener(this);

        btnok = findViewById(R.id.btnok);
        btnok.setOnClickListener(this);


    }


}
