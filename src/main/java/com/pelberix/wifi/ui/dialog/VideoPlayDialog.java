/*
 * Plays one video in a full-screen dialog fragment using the Vitamio VideoView, with a seek bar
 * and a play button. newInstance stores the path in a static field, and onCreateView parses it,
 * installs the player and seek-bar listeners, and sets the URI. When the player is prepared, the
 * seek bar's maximum is set to the duration, playback starts and a handler loop updates the bar
 * every 500 ms. On completion the loop stops, the video rewinds and the play button reappears, and
 * tapping the button restarts playback and the loop. onDestroyView ends the loop and clears the
 * video view.
 */
package com.pelberix.wifi.ui.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelberix.wifi.R;
import com.pelberix.wifi.base.BaseDialogFragment;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

public class VideoPlayDialog extends BaseDialogFragment implements
		View.OnClickListener {
	private static final int PROGRESS_CHANGED = 0;
	private static final int HIDE_VIDEOCONTROL = 1;
	/**
	 * Static, so every instance shares it: the last newInstance call decides what any dialog plays
	 * when its view is next created.
	 */
	private static String VideoPath;
	private VideoView mVideoView;
	private SeekBar mSeekBar;
	private TextView mTvCancle;
	private ImageView mImPlay;
	private Uri uri;
	public static VideoPlayDialog newInstance(String videoPath) {
		VideoPath = videoPath;
		return new VideoPlayDialog();
	}
	/**
	 * Needs the view to exist, since initVideoView uses mVideoView and mSeekBar. It does not
	 * update VideoPath, so a later view recreation plays the newInstance path again.
	 */
	public void setVideoPath(String videoPath){
		this.uri = Uri.parse(videoPath);
		initVideoView();
		startPlay();
	}
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Polls the position every 500 ms while a view exists. The loop stops when the view is
			// null or when a message is removed on completion or when the view is destroyed.
			case PROGRESS_CHANGED:
				if (mVideoView != null) {
					// Position and the maximum set in onPrepared come from the same VideoView, so
					// they share one unit and the bar fills in step with playback.
					mSeekBar.setProgress((int) mVideoView.getCurrentPosition());
					mHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 500);
				} else {
					return;
				}
				break;
			case HIDE_VIDEOCONTROL:
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);// 去掉标题栏

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.video_play_dialog, container, false);
		this.uri = Uri.parse(VideoPath);
		mImPlay = (ImageView) v.findViewById(R.id.index_im_play);
		mImPlay.setOnClickListener(this);
		mTvCancle = (TextView) v.findViewById(R.id.select_updata_tv_cancle);
		mTvCancle.setOnClickListener(this);
		mVideoView = (VideoView) v.findViewById(R.id.video_dialog_view);
		mSeekBar = (SeekBar) v.findViewById(R.id.video_dialog_sb);
		initVideoView();
		startPlay();
		return v;
	}

	@Override
	public void onDestroyView() {
		// Pending polls are removed before the view is cleared, and the handler's null check stops
		// a poll that was already being handled.
		mHandler.removeMessages(PROGRESS_CHANGED);
		mVideoView = null;
		super.onDestroyView();
	}

	private void startPlay() {

		if (uri != null && mVideoView != null) {
			mVideoView.setVideoURI(uri);
			mVideoView.setVideoQuality(-16);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.index_im_play:
			mVideoView.start();
			// The button stays hidden during playback and returns only in onCompletion.
			mImPlay.setVisibility(View.GONE);
			// Removing before sending keeps a single polling chain, so repeated taps don't stack
			// extra updates every 500 ms.
			mHandler.removeMessages(PROGRESS_CHANGED);
			mHandler.sendEmptyMessage(PROGRESS_CHANGED);
			break;
		case R.id.select_updata_tv_cancle:
			this.dismiss();
			break;

		default:
			break;
		}
	}

	private void initVideoView() {
		mVideoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
			}
		});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				// A playback error shows a message and closes the dialog.
				Toast.makeText(VideoPlayDialog.this.getActivity(),
						getString(R.string.dialog_jm_err), Toast.LENGTH_LONG)
						.show();
				dismiss();
				return false;
			}
		});

		mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
			}
		});

		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {

				default:
					break;
				}
				return true;
			}
		});

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
				// Only drags by the user seek; the handler's own setProgress calls arrive with
				// fromUser false, so they don't feed back into seekTo.
				if (fromUser) {
					mVideoView.seekTo(progress);
				}
			}
		});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			protected Object clone() throws CloneNotSupportedException {
				return super.clone();
			}

			@Override
			public void onPrepared(MediaPlayer mp) {
				int duration = (int) mVideoView.getDuration();
				mSeekBar.setMax(duration);

				mVideoView.start();
				mHandler.removeMessages(PROGRESS_CHANGED);
				mHandler.sendEmptyMessage(PROGRESS_CHANGED);
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				// The bar is set to the full duration before polling stops, so it ends full even
				// if the last poll fell short. seekTo(0) makes the next play tap start from the
				// beginning.
				mSeekBar.setProgress((int) mVideoView.getDuration());
				mHandler.removeMessages(PROGRESS_CHANGED);
				mVideoView.seekTo(0);
				mImPlay.setVisibility(View.VISIBLE);
			}
		});

		mVideoView.setDrawingCacheEnabled(true);
	}

}
