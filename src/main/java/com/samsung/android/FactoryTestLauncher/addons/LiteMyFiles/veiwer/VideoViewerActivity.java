/*
 * Plays the video named by the FILE_PATH extra in full screen and closes the activity when
 * playback completes. Before the path is set, the width and height are read from the file's
 * metadata and passed to MyVideoView.setSize. The system bars are hidden, and they are hidden
 * again whenever the navigation bar reappears. The media controller is overridden so it stays on
 * screen instead of timing out.
 */
package com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.view.MyVideoView;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class VideoViewerActivity extends Activity{

	private final String CLASS_NAME = "VideoViewerActivity";
	private MyVideoView m_VideoView;
	/**
	 * Video size from metadata, or 0 when it cannot be read. Filled by getVideoAspectRatio before
	 * setSize uses it.
	 */
	private int mnVideoWidth;
	private int mnVideoHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.myfiles_video_viewer);
		init();	

	}

	public void init(){		
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		final View decorView = getWindow().getDecorView();
		decorView
		.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// A cleared hide-navigation flag means the bars have come back, so all three
				// hiding flags are applied again.
				if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
					decorView
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
							| View.SYSTEM_UI_FLAG_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				}
			}
		});


		m_VideoView = (MyVideoView)findViewById(R.id.video_view);
		m_VideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {			
			@Override
			public void onCompletion(MediaPlayer mp) {
				FTLUtil.log_i(CLASS_NAME, "onCompletion", "video is finish");
				finish();
			}
		});
		FTLUtil.log_i(CLASS_NAME, "init", "landscape");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		Intent intent = getIntent();
		String strVideoPath = (String)intent.getSerializableExtra("FILE_PATH");		

		// Must run before setSize, because it fills the two size fields.
		getVideoAspectRatio(strVideoPath);
		m_VideoView.setSize(mnVideoWidth, mnVideoHeight);		

		m_VideoView.setVideoPath(strVideoPath);
		m_VideoView.seekTo(1);

		MediaController mediaController = new MediaController(this){
			@Override
			public void show(int timeout) {	
				// A timeout of 0 keeps the controller visible until it is hidden explicitly,
				// whatever timeout the caller asked for.
				super.show(0);				
			}		
		};		

		m_VideoView.setMediaController(mediaController);
	}


	private void getVideoAspectRatio(String strPath){
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// The path string is turned into a Uri and opened in this activity's context.
		retriever.setDataSource(VideoViewerActivity.this, Uri.parse(strPath));
		String strWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		String strHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		// The retriever is released once read. A missing metadata value is null, and parseInt
		// throws on it, so both sizes fall back to 0.
		try{
			retriever.release();
			mnVideoWidth = Integer.parseInt(strWidth);
			mnVideoHeight = Integer.parseInt(strHeight);
		}catch(Exception e){
			FTLUtil.log_e(e);
			mnVideoWidth=mnVideoHeight= 0;				
		}
		FTLUtil.log_i(CLASS_NAME, "getVideoAspectRatio", "width : " + mnVideoWidth + ", height : " + mnVideoHeight);		
	}
}
