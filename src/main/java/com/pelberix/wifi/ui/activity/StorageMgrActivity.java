/*
 * Shows a usage percentage that the connected device reports for its SOS storage, and lets the
 * user clear that storage. onCreate registers a receiver and, when online, sends a query whose
 * reply arrives as a broadcast; the receiver parses the percentage and fills the screen.
 * Confirming in the dialog sends a clean request and opens a progress dialog. The result broadcast
 * triggers a new query on success, and handler1 applies the refreshed figure, or the failure, five
 * seconds later and dismisses the dialog. The unLock flag, set when usage is 0, is passed on to
 * MainActivity in finish.
 */
package com.pelberix.wifi.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseActivity;
import com.pelberix.wifi.manager.ControlManager;
import com.pelberix.wifi.ui.dialog.TwoDialog;
import com.pelberix.wifi.util.Dbug;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.ParseHelper;

public class StorageMgrActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout mBack,mRlWaring;
	private ProgressBar mPbSOS;
	private TextView mTvClean,mTvNeedDel,mTvProgress;
	private Button mBtn;
	/**
	 * Last usage percentage parsed from the device; a reported -1 is stored as 0.
	 */
	private int mProgress;
	private TwoDialog twoDialog;
	  /**
	   * Created only when a clean is confirmed and never reset to null here, so after that every
	   * usage reply takes the delayed 1111 path.
	   */
	  private ProgressDialog pd;
	  /**
	   * Becomes true once usage is seen at 0; finish() reads it.
	   */
	  private boolean unLock=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stoarge_infolayout);
		
		mBack=(RelativeLayout) findViewById(R.id.left_imageview);
		mRlWaring=(RelativeLayout) findViewById(R.id.stoarge_rl_warring);
		mTvClean=(TextView) findViewById(R.id.storage_tv_clean);
		mTvNeedDel=(TextView) findViewById(R.id.storage_tv_3);
		mBtn=(Button) findViewById(R.id.storage_btn);
		mPbSOS=(ProgressBar) findViewById(R.id.sosprogressbar);
		mTvProgress=(TextView) findViewById(R.id.progress_textview);
		mTvProgress.setText(getString(R.string.stor_user)+" "+0+"%");
		
		mBtn.setOnClickListener(this);
		mBack.setOnClickListener(this);
		registerGetSOSStorageInfo();
		// When online, the query is sent and a progress dialog waits for its reply. When offline,
		// only the warning row shows and no reply fills the screen.
		if(!mApplication.getIsOffLineMode()){
		    showProcessDialog();
		    ControlManager.getInstance().sendCommand("2", "0553", "0");
		    mRlWaring.setVisibility(View.GONE);
		}else {
			mRlWaring.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onWiFiState(boolean isAutoDisable,int state) {
	    super.onWiFiState(isAutoDisable,state);
		switch (state) {
		case 2:
		    connectError();
			break;

		}
	}
	/**
	 * All three actions are handled by mReceiver; the registration lasts until onDestroy.
	 */
	private void registerGetSOSStorageInfo(){
        IntentFilter intentFilter = new IntentFilter("com.pelberix.wificar.player_get_sos_storege_info");
        intentFilter.addAction("com.pelberix.wificar.player_get_relsese_sos_storege_info");
        intentFilter.addAction("com.pelberix.wificar.player_get_all_video_file_name");
        registerReceiver(mReceiver, intentFilter);
    }
    private void unRegisterGetSOSStorageInfo(){
        unregisterReceiver(mReceiver);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_imageview:
			finish();
			break;
			case R.id.storage_btn:
				if(!mApplication.getIsOffLineMode()){
					// With usage already at 0 there is nothing to clear, so the tap does nothing.
					if(mProgress!=0){
						showUnLock();
					}
				}else{
					showToastLong(getString(R.string.please_connect));
				}
		break;
		default:
			break;
		}
	}
	
	 /**
	  * Handles both TwoDialog buttons by view id; confirming sends the clean request and opens the
	  * progress dialog that the result handling later closes.
	  */
	 private View.OnClickListener unlockListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            switch (v.getId()) {
	                case R.id.dialog_btn2_rl_canale:
	                    twoDialog.dismiss();
	                    break;
	                case R.id.dialog_btn2_rl_ok:
	                	twoDialog.dismiss();
	  		       ControlManager.getInstance().sendCommand("2", "0554", "");
	  			pd=ProgressDialog.show(StorageMgrActivity.this,getString(R.string.stor_nulock) , getString(R.string.stor_cleaning));
	                    break;
	                default:
	                    break;
	            }
	        }
	    };
		
		 private void showUnLock(){
				twoDialog=new TwoDialog(this,getString(R.string.dialog_tip), getString(R.string.stor_is_clean_all), unlockListener);
				twoDialog.show();
				
		 }
	
	/**
	 * Builds the same confirm-and-clean dialog directly from dialog_btn2, with the same confirm
	 * effect as unlockListener.
	 */
	private void showTwoDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		View view=View.inflate(this, R.layout.dialog_btn2, null);
		TextView tvInfo=(TextView) view.findViewById(R.id.dialog_btn2_tv_info);
		RelativeLayout rlClose=(RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_canale);
		RelativeLayout rlOk=(RelativeLayout) view.findViewById(R.id.dialog_btn2_rl_ok);
		tvInfo.setText(getString(R.string.stor_is_clean_all));
		builder.setView(view);
		final AlertDialog dialog=builder.create();
		rlOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ControlManager.getInstance().sendCommand("2", "0554", "");
				pd=ProgressDialog.show(StorageMgrActivity.this,getString(R.string.stor_nulock) , getString(R.string.stor_cleaning));
			}
		});
		rlClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		builder.setCancelable(false);
	}
	
	
     @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterGetSOSStorageInfo();
        // a clean's result (1111/1112) due after the screen is gone is dropped with its dialog
        handler1.removeMessages(1111);
        handler1.removeMessages(1112);
        if (pd!=null) {
            pd.dismiss();
        }
    }
     
     @Override
    public void finish() {
      if (unLock) {
    	  MainActivity.CLEAN_SOS=true;
	}
      super.finish();
    }
      private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
              String action = intent.getAction();
             if(action.equals("com.pelberix.wificar.player_get_sos_storege_info")){
                  StateInfo stateInfo=(StateInfo) intent.getSerializableExtra("get_sos_storege_info");
                    // Closes the wait dialog that onCreate opened for this reply.
                    hideProgressDialog();
                 // the usage percentage is the last comma-separated value
                 String progessstr=stateInfo.getParam()[0];
                 // For example, "x,y,37" gives index 3 and "37", so 37. With no comma the index is
                 // -1 and the whole string is parsed, and a non-numeric tail makes Integer.valueOf
                 // throw NumberFormatException.
                 int index=progessstr.lastIndexOf(",");
                 String pr=progessstr.substring(index+1, progessstr.length());
                    mProgress=Integer.valueOf(pr);
                    if (mProgress == -1) {
	                    mProgress=0;
					}
                    // After a clean request the figure is held back five seconds and applied by
                    // handler1, which also closes the clean dialog.
                    if(pd!=null){
                    	handler1.sendEmptyMessageDelayed(1111, 5000);
                    }else{
          	             // A non-zero figure shows the locked look with the clear button. A figure
          	             // of 0 switches to the empty look, greys the button and sets unLock.
          	             if (mProgress!=0) {
          	              mPbSOS.setProgress(mProgress);
          	              mTvNeedDel.setVisibility(View.GONE);
          	            mTvProgress.setText(getString(R.string.stor_user)+" "+String.valueOf(mProgress)+"%");
          	            mBtn.setText(getString(R.string.stor_nulock));
          	            mTvClean.setText(getString(R.string.stor_is_lock));
					}else{
						unLock=true;
          	             mTvNeedDel.setVisibility(View.VISIBLE);
          	            mTvProgress.setText(getString(R.string.stor_user)+" "+String.valueOf(mProgress)+"%");
          	            mBtn.setBackgroundResource(R.drawable.stoarge_bg_gary);
          	            mTvClean.setText(getString(R.string.stor_no_clean));
					 }
					}
                   
                 
             } else if("com.pelberix.wificar.player_get_relsese_sos_storege_info".equals(action)){
                  StateInfo stateInfo=(StateInfo) intent.getSerializableExtra("get_release_sos_storege_info");
                  // The first parameter carries the clean result, "0" for failure and "1" for
                  // success; other values change nothing.
                  String state=stateInfo.getParam()[0];
                  if(state.equals("0")){
                	  showToastLong(getString(R.string.stor_lock_err));
                	  if (pd!=null) {
                		  // The locked look is restored by step 1112 five seconds later, and that
                		  // step also closes the clean dialog.
                		  handler1.sendEmptyMessageDelayed(1112, 5000);
					}
                  }else if(state.equals("1")){
                	  showToastLong(getString(R.string.stor_lock_sucess));
                	  // On success the usage is queried again; because pd is set, the reply
                	  // reaches the 1111 step. A status request is sent to the device as well.
                	  ControlManager.getInstance().sendCommand("2", "0553", "0");
                	  ControlManager.getInstance().requestStatus("1", "0041");
                  }
                  
              } else if("com.pelberix.wificar.player_get_all_video_file_name".equals(action)){
                  StateInfo stateInfo=(StateInfo) intent.getSerializableExtra("get_all_video_file_name");
                  // For state "0" the second parameter names a video list file, which ParseHelper
                  // fetches. On success the sorted videos are requested; on failure the name is
                  // logged.
                  final String state = stateInfo.getParam()[0];
                  if("0".equals(state)){
                      final String videoListFileName = stateInfo.getParam()[1];
                      ParseHelper.getInstance().requestVideoInfoText(mApplication.getApplicationContext(), videoListFileName, new ParseHelper.ResponseListener() {
                          @Override
                          public void onResponse(boolean isSuccess) {
                              if(isSuccess){
                                  ParseHelper.getInstance().getSortedVideos();
                              } else {
                                  Dbug.w("-------","Request " + videoListFileName + " fail!");
                              }
                          }
                      });
                  }
              }
          }
          
      };
      private Handler handler1=new Handler(){
      	@Override
      	public void handleMessage(Message msg) {
      		switch (msg.what) {
      		// Applies the usage from the latest reply: 0 gives the empty look and sets unLock for
      		// finish(), and any other figure keeps the clear text. Then it closes the clean
      		// dialog.
      		case 1111:
      			mPbSOS.setProgress(mProgress);
                unLock=mProgress==0;
                mTvNeedDel.setVisibility(mProgress==0 ? View.VISIBLE : View.GONE);
              mTvProgress.setText(getString(R.string.stor_user)+" "+String.valueOf(mProgress)+"%");
      			if (mProgress==0) {
      				  mBtn.setBackgroundResource(R.drawable.stoarge_bg_gary);
      				 mTvClean.setText(getString(R.string.stor_not_clean));
				}else {
					 mTvClean.setText(getString(R.string.stor_is_clean_all));
				}
      			pd.dismiss();
      			break;
      			// After a failed clean, shows the locked look again with the last known usage and
      			// closes the clean dialog.
      			case 1112:
      			pd.dismiss();
      			mTvNeedDel.setVisibility(View.GONE);
                  mTvProgress.setText(getString(R.string.stor_user)+" "+String.valueOf(mProgress)+"%");
      			mBtn.setText(getString(R.string.stor_nulock));
      			mTvClean.setText(getString(R.string.stor_is_clean_all));
      			break;
      			default:
      				break;
      		}
      	}
      };
}
