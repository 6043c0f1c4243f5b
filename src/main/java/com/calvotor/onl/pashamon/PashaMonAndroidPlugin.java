/*
 * Static bridge called from Unity and from PashaMonActivity. Camera calls are forwarded to a
 * lazily created CameraDevice and return -1, null or 0 when none exists. A picked photo, its EXIF
 * lux and its centre colour are held in static fields; after each pick Unity's "Camera Texture"
 * object is told "ok" or "ng" and then reads the GL texture, JPEG bytes, colour and lux through
 * getters. Permission checks rely on PashaMonActivity.appActivity having been set.
 */
package com.calvotor.onl.pashamon;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;

public class PashaMonAndroidPlugin {

	static {
		// getCenterColorPS resolves against this library, also for a photo picked before any camera use.
		System.loadLibrary("PashaPlugin");
	}

	// 写真選択の処理結果を保持し、Unity側から改めて取り出してもらう
	private static int mTexId_PS = -1;
	private static final int TEXID_PS_NONE = -1;
	private static int mColor_PS = 0;
	private static float mLux_PS = 0.f;
	
	private static Bitmap mBitmap_PS = null;

	/**
	 * Bounds used to clamp the requested side in getImageSavedPhoto.
	 */
	private static final int MIN_IMAGE_SQUIRE_LENGTH = 32;

	private static final int MAX_IMAGE_SQUIRE_LENGTH = 256;
	
	/**
	 * Written by PashaMonActivity.onSensorChanged and read by getLux.
	 */
	public static float mLux = 0.0f;
	
	public static CameraDevice mCameraDevice = null;
	
	public static int mDeviceRotate = 0;
	
	public native static int getCenterColorPS(int[] pixels, int w, int h);
	
	public static float getLux() {
		return mLux;
	}

	public static boolean getCameraPermission() {
		return (PackageManager.PERMISSION_GRANTED == 
				(ContextCompat.checkSelfPermission(PashaMonActivity.appActivity, Manifest.permission.CAMERA)));
	}
	
	public static void initCamera() {
	    // An existing device is reused, but initialize runs on every call.
	    if (null == mCameraDevice) {
	    	mCameraDevice = new CameraDevice();
	    }
	    
	    mCameraDevice.initialize();
	}
	
	public static void finishCamera() {
		if (null != mCameraDevice) {
			mCameraDevice.finish();
			
			// Cleared so that later calls do nothing and getTextureId returns -1 until initCamera
			// runs again.
			mCameraDevice = null;
		}
	}
	
	public static void startCamera() {
		if (null != mCameraDevice) {
			mCameraDevice.start();
		}
	}
	
	public static void stopCamera() {
		if (null != mCameraDevice) {
			mCameraDevice.stop();
		}
	}
	
	public static void switchCamera() {
		if (null != mCameraDevice) {
			mCameraDevice.switchCamera();
		}
	}
	
	public static void setZoomRate(float rate) {
		if (null != mCameraDevice) {
			mCameraDevice.setZoomRate(rate);
		}
	}
	
	public static int getTextureId() {
		if (null != mCameraDevice) {
			return mCameraDevice.getTextureId();
		} else {
			return -1;
		}
	}
	
	public static byte[] getImage(int squireLength) {
		if (null != mCameraDevice) {
			return mCameraDevice.getImage(squireLength);
		} else {
			return null;
		}
	}
	
	public static void updateTexture() {
	}
	
	public static int getColor() {
		if (null != mCameraDevice) {
			return mCameraDevice.getColor();
		} else {
			return 0;
		}
	}
	
	public static boolean getSavedPhotoPermission() {
		return (PackageManager.PERMISSION_GRANTED == 
				(ContextCompat.checkSelfPermission(PashaMonActivity.appActivity, Manifest.permission.READ_EXTERNAL_STORAGE)));
	}
	
	/**
	 * The texture is created on first use. Every call re-uploads the current bitmap, if a photo is
	 * held, and GL calls need a current context on the calling thread.
	 */
	public static int getTextureByPhotoSelector(){
		// The texture name is generated on first use and again after finishPhotoSelector.
		if (mTexId_PS == TEXID_PS_NONE) {
			initPhotoSelector();
		}
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexId_PS);
		if (mBitmap_PS != null) {
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap_PS, 0);
		}
		
		return mTexId_PS;
	}
	
	private static void initPhotoSelector(){
		int[] ids = new int[1];
		
		GLES20.glGenTextures(ids.length, ids, 0);
		mTexId_PS = ids[0];
	}
	
	public static void finishPhotoSelector(){
		releaseBitmap512();
		
		if (mTexId_PS != TEXID_PS_NONE) {
			int[] texids = new int[1];
			texids[0] = mTexId_PS;
			GLES20.glDeleteTextures(texids.length, texids, 0);
			mTexId_PS = TEXID_PS_NONE;
		}
	}
	
	private static void setBitmapByPhotoSelector(Bitmap bitmap, float lux) {
		
		// Releasing also zeroes the colour and lux, so the new lux must be assigned after this
		// call.
		releaseBitmap512();
		mBitmap_PS = bitmap;
		mLux_PS = lux;

		// The colour is ready before Unity gets "ok", so getColorSavedPhoto returns it right away.
		calcCenterColor();

		UnityPlayer.UnitySendMessage("Camera Texture", "ReceiveMessageUpdateSavedPhoto", "ok");
	
	}

	private static void releaseBitmap512(){
		if (mBitmap_PS != null) {
			mBitmap_PS.recycle();
			mBitmap_PS = null;
		}
		
		mColor_PS = 0;
		mLux_PS = 0.f;
	}
	
	private static void calcCenterColor(){
		mColor_PS = 0;

		if (mBitmap_PS != null) {
			int w = mBitmap_PS.getWidth();
			int h = mBitmap_PS.getHeight();

			// For a 512x512 photo this is 262,144 ints, read row by row with stride w.
			int[] pixels = new int[w * h];
			
			if (pixels != null) {

				mBitmap_PS.getPixels(pixels, 0, w, 0, 0, w, h);

				Log.d("yyy", "calcCenterColor() width= " + w + " height= " + h);
				
				try {
					mColor_PS = getCenterColorPS(pixels, w, h);
				} catch (java.lang.UnsatisfiedLinkError e) {
					e.printStackTrace();
					// A fixed fallback colour is used when the native symbol cannot be linked.
					mColor_PS = 0xFF7F7F7F;
				}
				
				Log.d("yyy", "mColor_PS= " + Integer.toHexString(mColor_PS));
			}
		}
	}
	
	public static byte[] getImageSavedPhoto(int squireLength) {
		byte[] bytes = null;
		
		// ロード完了している場合のみ有効
		if (mBitmap_PS != null) {
			// Clamped to 32 to 256, so a request of 10 gives 32 and 1000 gives 256; a non-square
			// bitmap would be stretched to a square.
			squireLength = Math.max(MIN_IMAGE_SQUIRE_LENGTH, squireLength);
			squireLength = Math.min(MAX_IMAGE_SQUIRE_LENGTH, squireLength);
			Bitmap b = Bitmap.createScaledBitmap(mBitmap_PS, squireLength, squireLength, true);
			ByteArrayOutputStream out = null;
			try {
				out = new ByteArrayOutputStream();
				b.compress(Bitmap.CompressFormat.JPEG, 60, out);
			} catch (Exception e) {
				e.printStackTrace();
			}

			bytes = out.toByteArray();			
		}
		
		return bytes;
	}
	
	// LUXの取得
	public static float getLuxByExif(){
		return mLux_PS;
	}

	public static int getColorSavedPhoto(){
		return mColor_PS;
	}


	// 写真選択Activityのコールバック用メソッド 
	// -----------------------------------------------------------------------------------
	public static void photoSelectorIsCanceled() {
		// After a cancel, getImageSavedPhoto returns null and the colour and lux read 0.
		releaseBitmap512();
		UnityPlayer.UnitySendMessage("Camera Texture", "ReceiveMessageUpdateSavedPhoto", "ng");
	}

	public static void photoSelectorIsDecided(Bitmap bitmap512, float lux) {
		setBitmapByPhotoSelector(bitmap512, lux);
	}
}
