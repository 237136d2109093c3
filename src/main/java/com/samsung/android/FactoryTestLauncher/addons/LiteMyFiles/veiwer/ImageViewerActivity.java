/*
 * Shows one image file, named by the FILE_PATH Intent extra, in a ZoomableImageView. The file is
 * decoded to a Bitmap in full during onCreate and handed to the view in one step.
 */
package com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.utils.ZoomableImageView;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class ImageViewerActivity extends Activity{
	private static final String CLASS_NAME = "ImageViewerActivity";
	private ZoomableImageView mIvImage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfiles_image_viewer);
		init();
	}

	public void init(){
		Intent intent = getIntent();
		String strImagePath = (String) intent.getSerializableExtra("FILE_PATH");
		FTLUtil.log_d(CLASS_NAME, "init" , "image path : " + strImagePath);
		mIvImage = (ZoomableImageView)findViewById(R.id.image_iv);
		// BitmapFactory.decodeFile returns null when the file is missing or is not a decodable
		// image, and that null is passed straight to the view.
		mIvImage.setImageBitmap(BitmapFactory.decodeFile(strImagePath));
		FTLUtil.log_d(CLASS_NAME, "init" , "set image finish");
	}
}
