/*
 * Shows a splash screen that counts down on its skip button and then opens MainActivity. onCreate
 * first sends the user to MyInfoActivity when a stored flag asks for it. Otherwise it registers
 * with the push service, empties a temp folder and moves recordings from an old storage folder
 * into a new one, all on the main thread, and then starts the countdown. The handler chains
 * delayed messages 1001 to 1003 one second apart and 1004 last, and 1004 leaves for MainActivity
 * only once deleFile has set the CHANGEFILE flag. Tapping the skip button jumps straight to 1004,
 * and onDestroy drops all four pending message kinds.
 */
package com.pelberix.wifi.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelberix.wifi.R;
import com.pelberix.wifi.tool.FileUtil;
import com.pelberix.wifi.util.PreferencesHelper;
import com.igexin.sdk.PushManager;

import io.vov.vitamio.Vitamio;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class SplishActivity extends Activity implements View.OnClickListener{
	private Button mBtn;
	// countdown on the skip button, then open MainActivity once the old files are migrated
	 private Handler handler=new Handler(){

	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            // First step, posted one second after onCreate; with the steps' delays the button
	            // reads skip2, skip1 and skip0 at about 1 s, 2 s and 3 s, and 1004 runs at about
	            // 3.05 s.
	            case 1001:
	          	  // Each countdown step checks mAutoIs, so once a tap clears it a step already
	          	  // queued changes no text and posts no further step.
	          	  if (mAutoIs) {
	          		  mBtn.setText(R.string.skip2);
		                handler.sendEmptyMessageDelayed(1002, 1000);
					}
		                break;
	            case 1002:
	          	  if (mAutoIs) {
						mBtn.setText(R.string.skip1);
		                  handler.sendEmptyMessageDelayed(1003, 1000);
					}
	                break;
	                
	            case 1003:
	          	  if (mAutoIs) {
						mBtn.setText(R.string.skip0);
		                  handler.sendEmptyMessageDelayed(1004, 50);
					}
	                  break;
	            case 1004:
	            	 // Leaves only after the file move has finished; calling finish() removes the
	            	 // splash, so Back from MainActivity does not return to it.
	            	 if (CHANGEFILE) {
	            		 if(pd!=null&&pd.isShowing()){
	            			 pd.dismiss();
	            		 }
	            		 Intent intent=new Intent(SplishActivity.this,MainActivity.class);
							startActivity(intent);
							finish();
						}else {
							if(!pd.isShowing()){
							pd=ProgressDialog.show(SplishActivity.this, getString(R.string.dialog_tip), getString(R.string.delete_more_file));
							}
			                 handler.sendEmptyMessageDelayed(1004, 500);
						}
	                   break;

	                   
	            default:
	                break;
	            }
	        };
	    };
	/**
	 * False until onCreate gets past the push-redirect check; the skip tap sets it back to false
	 * to stop the countdown text.
	 */
	private boolean mAutoIs;
	/**
	 * Set by deleFile once nothing is left to move; read by the 1004 step.
	 */
	private boolean CHANGEFILE=false;
	private ProgressDialog pd;
	/**
	 * Package and class name of a launcher activity found by isExistNewApp; startNewApp reads
	 * them, so it must follow an isExistNewApp call that returned true.
	 */
	private String pkg;
	private String cls;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_splish);
		
		mBtn=(Button) findViewById(R.id.splish_btn);
		mBtn.setOnClickListener(this);
		// When the stored "is_getui" flag is set, the splash only forwards to MyInfoActivity. It
		// clears the flag so the next launch behaves normally, and returns before the push setup,
		// file move and countdown.
		if(PreferencesHelper.getSharedPreferences(getApplicationContext()).getBoolean("is_getui", false)){
			
			Intent newintent=new Intent(getApplication(), MyInfoActivity.class);
			newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(newintent);
			PreferencesHelper.putBooleanValue(getApplicationContext(), "is_getui", false);
			finish();
			return;
		}
		mAutoIs=true;
		PushManager.getInstance().initialize(getApplicationContext());
		// The push client id is saved under "cid" only while none is stored and the push manager
		// returns a non-empty one; otherwise a later launch tries again.
		if(PreferencesHelper.getSharedPreferences(getApplicationContext()).getString("cid", "").equals(""))
		{
			String clientid = PushManager.getInstance().getClientid(getApplicationContext());
			if(clientid != null && !clientid.equals("")){
				PreferencesHelper.putStringValue(getApplicationContext(), "cid", clientid);
			}
		}
		
	  // Runs on the main thread, so the countdown's first message is posted only after every file
	  // has been moved.
	  deleFile();
		handler.sendEmptyMessageDelayed(1001, 1000);
	}
	@Override
	protected void onResume() {
		super.onResume();
        // The native library is looked up by resource name; getIdentifier returns 0 when no raw
        // resource of that name exists.
        Vitamio.initialize(this, getResources().getIdentifier("libarm", "raw", getPackageName()));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.splish_btn:
			// Stops the pending countdown steps from sending more messages. Case 1004 still runs,
			// once (a queued one is replaced), so a tap exits at once without waiting out the countdown.
			mAutoIs=false;
			handler.removeMessages(1004);
			handler.sendEmptyMessageDelayed(1004, 50);
			break;

		default:
			break;
		}
	}
	/**
	 * Deletes depth first, because a directory can only be removed once it is empty. Does nothing
	 * if the path does not exist; a directory that cannot be listed keeps its contents.
	 */
	private void deleteFile(File file){
        if (file.exists()) {
            if (file.isDirectory()) {  
                File[] files = file.listFiles(); 
                for (int i=0;files!=null&&i<files.length;i++) {  
                    this.deleteFile(files[i]);   
                }   
            }
            file.delete();  
        }
      
    }
	// clears the temp folder and moves videos and photos from the old storage folder to the new one
	private void deleFile(){
		 File file = new File(Environment.getExternalStorageDirectory().getPath()+"/chainway/168cardev/temp");
	     deleteFile(file);
		 // Without the old folder there is nothing to migrate, so the flag is set at once.
		 File oldfile=new File(Environment.getExternalStorageDirectory().getPath()+"/168行车记录仪");
		 if (!oldfile.exists()) {
			CHANGEFILE=true;
		}else {
			 File oldvideo=new File(Environment.getExternalStorageDirectory().getPath()+"/168行车记录仪/video");
			 File oldphoto=new File(Environment.getExternalStorageDirectory().getPath()+"/168行车记录仪/photo");
			 File newvideo=new File(Environment.getExternalStorageDirectory().getPath()+"/chainway/168cardev/video");
			 File newphoto=new File(Environment.getExternalStorageDirectory().getPath()+"/chainway/168cardev/photo");
			 // Target folders, including their parents, are created up front so each move has a
			 // directory to land in.
			 if (!newvideo.exists()) {
				newvideo.mkdirs();
				
			}
			 if (!newphoto.exists()) {
				newphoto.mkdirs();
			}
			 // listFiles returns null when the old subfolder is missing or cannot be read, and
			 // then that kind of file is skipped.
			 File[] videoFiles = oldvideo.listFiles();
			 if (videoFiles!=null) {
				 for (int j = 0; j < videoFiles.length; j++) {
					 // Each source path is rebuilt from the old folder and the file's name, and
					 // the new folder is passed as the target.
					 FileUtil.moveFile(Environment.getExternalStorageDirectory().getPath()+"/168行车记录仪/video/"+videoFiles[j].getName(), Environment.getExternalStorageDirectory().getPath()+"/chainway/168cardev/video");
				}
				
			}
				
			 File[] photoFiles = oldphoto.listFiles();
			 if (photoFiles!=null) {
				 for (int j = 0; j < photoFiles.length; j++) {
					 FileUtil.moveFile(Environment.getExternalStorageDirectory().getPath()+"/168行车记录仪/photo/"+photoFiles[j].getName(), Environment.getExternalStorageDirectory().getPath()+"/chainway/168cardev/photo");
				}
				
			}
			 
			 // Removes the old folder tree after the moves, together with anything still left in
			 // it.
			 deleteFile(oldfile);
			 CHANGEFILE=true;
		}
	};
	    /**
	     * Scans launcher activities, sorted by display label, for the first whose package name
	     * contains the given string. On a hit it keeps that package and class in pkg and cls and
	     * returns true.
	     */
	    private boolean isExistNewApp() {
	    	boolean flag=false;
	    	Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			PackageManager mPackageManager = getApplicationContext().getPackageManager();
			List<ResolveInfo> mAllApps = mPackageManager.queryIntentActivities(mainIntent, 0);
			Collections.sort(mAllApps, new ResolveInfo.DisplayNameComparator(mPackageManager));
			 for (ResolveInfo res : mAllApps) {
				if (res.activityInfo.packageName.contains("com.pelberix.CarDVR168")) {
					pkg = res.activityInfo.packageName;
					cls = res.activityInfo.name;
					flag=true;
					break;
				}
			}
	    	
			return flag;
		}
		/**
		 * Launches the activity recorded by isExistNewApp in a new task.
		 */
		private void startNewApp() {
			ComponentName componet = new ComponentName(pkg, cls);
			Intent intent = new Intent();
			intent.setComponent(componet);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	    /**
	     * Builds a non-cancelable dialog from dialog_update: the confirm text starts the recorded
	     * app and closes the splash, while the other text just closes the splash.
	     */
	    private void showNewappInfo() {
	    	 final AlertDialog.Builder builder=new AlertDialog.Builder(this);
	    	 builder.setCancelable(false);
	         View view = View.inflate(getApplicationContext(), R.layout.dialog_update, null);
	         TextView remind = (TextView) view.findViewById(R.id.dialog_up_title);
	         TextView msg_info = (TextView) view.findViewById(R.id.dialog_up_msg);
	         TextView textview_cancle = (TextView) view.findViewById(R.id.dialog_up_canale);
	         TextView textview_ok = (TextView) view.findViewById(R.id.dialog_up_ok);
	         textview_cancle.setText(R.string.exit);
	         textview_ok.setText(R.string.changetonew_ok);
	         remind.setText(R.string.changetonew_title);
	         msg_info.setText(R.string.changetonew_info);
	    	 builder.setView(view);
	    	 final AlertDialog dialog=builder.create();
	    	 
	    	 textview_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					startNewApp();
					finish();
				}
			});
	    	 textview_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
					finish();
				}
			});
	    	 dialog.setView(view, 0, 0, 0, 0);
	    	 dialog.show();
			
		}
		
		 @Override
	    protected void onDestroy() {
	    	  super.onDestroy();
	    	  // Clearing all four steps keeps a queued step from touching the destroyed screen or
	    	  // starting MainActivity after the splash is gone.
	    	  handler.removeMessages(1001);
	    	  handler.removeMessages(1002);
	    	  handler.removeMessages(1003);
	    	  handler.removeMessages(1004);
	    }
		
}
