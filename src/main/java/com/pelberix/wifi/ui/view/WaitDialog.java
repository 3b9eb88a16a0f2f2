/*
 * Shows a waiting dialog without a title, holding one line of message text from the dialog_wait
 * layout. The message is kept in a field and copied into the text view when the dialog is created.
 * setMgs therefore has to be called before the first show to take effect.
 */
package com.pelberix.wifi.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelberix.wifi.R;

public class WaitDialog extends Dialog implements View.OnClickListener
{
    private String mMsg = "";
    private TextView mMsg_TextView ;
   
    public WaitDialog(Context context)
    {
        super(context);
        mMsg = "";
    }

    public WaitDialog(Context context, int theme)
    {
        super(context, theme);
        mMsg = "";
    }
    
    public WaitDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        mMsg = "";
    }
       
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
       
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wait);

        init();
    }
    
    private void init()
    {
    	mMsg_TextView=(TextView) findViewById(R.id.wait_text_view);
    	mMsg_TextView.setText(mMsg);
    }

    @Override
    public void onClick(View v)
    {
        v.getId();
    }
    
    public void setMgs(String mgs){
    	 mMsg=mgs;
    }
}
