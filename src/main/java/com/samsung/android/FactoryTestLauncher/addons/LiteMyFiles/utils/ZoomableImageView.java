/*
 * Shows a drawable through an image matrix. fitImage centres the whole image at the largest scale
 * that fits, and that fit counts as zoom 1. Pinches scale the same matrix around the fingers'
 * focus, and single-finger moves translate it. Every path edits mMatrix in place and pushes it
 * with setImageMatrix, so a new size or a new drawable refits the image and resets mfZoom.
 */
package com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted to the view, zooms it with two fingers (1x to 5x) and
 * pans it with one.
 */
public class ZoomableImageView extends ImageView {
	private static final float MAX_ZOOM = 5f;

	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private float mfZoom = 1f;
	private float mfLastX;
	private float mfLastY;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the factor so mfZoom stays within 1..MAX_ZOOM. At zoom 4, a gesture
				// factor of 1.5 is cut to 5/4 = 1.25, which gives exactly 5.
				float factor = Math.max(1f / mfZoom, Math.min(MAX_ZOOM / mfZoom, detector.getScaleFactor()));
				mfZoom *= factor;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		// getWidth() is 0 before the first layout, so the fit waits for onSizeChanged.
		if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
			return;
		}
		// Fits the whole image. A 1000x500 view and a 2000x500 image give min(0.5, 1.0) = 0.5, so
		// the image is drawn at 1000x250 and shifted down 125 to centre it.
		float scale = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
				(float) getHeight() / drawable.getIntrinsicHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2,
				(getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
		mfZoom = 1f;
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (event.getPointerCount() == 1) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				mMatrix.postTranslate(event.getX() - mfLastX, event.getY() - mfLastY);
				setImageMatrix(mMatrix);
			}
			// Recorded on every single-pointer event, touch-down included, so the first move pans
			// by its distance from the touch-down point.
			mfLastX = event.getX();
			mfLastY = event.getY();
		}
		return true;
	}
}
