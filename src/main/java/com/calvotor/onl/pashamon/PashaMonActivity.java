/*
 * Hosts the Unity player and connects it to Android services. On create it publishes itself in
 * appActivity, samples the display rotation, relaxes the main-thread StrictMode policy, installs a
 * process-wide crash handler and starts the billing manager. Light-sensor readings are copied into
 * PashaMonAndroidPlugin.mLux, and pause and resume are forwarded to the plugin's camera device
 * when one exists. Push-token requests start a registration service only after Play Services
 * passes its check. Photo picking goes from startPhotoSelector through onActivityResult to
 * ControlPhotoSelector, which builds a square, flipped, orientation-corrected bitmap and an
 * EXIF-based lux value, then hands both to the plugin or reports a cancel.
 */
package com.calvotor.onl.pashamon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.media.ExifInterface;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.calvotor.PnoteUnity.gcm.PnoteAndroid;
import com.calvotor.PnoteUnity.gcm.RegistrationIntentService;
import com.calvotor.onl.pashamon.billing.BillingManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.InputStream;
import java.util.List;

public class PashaMonActivity extends UnityPlayerActivity implements SensorEventListener {
	public static final String TAG = "PSO2esUnityActivity";
	
	/**
	 * Target length for the shorter side of the picked photo, also used as the divisor when
	 * choosing a decode sample size.
	 */
	private static final int WID_BMP = 512;
	
	private SensorManager mSensorManager = null;

	/**
	 * Request code for the Play Services error dialog; onActivityResult has no case for it, so
	 * that dialog's result reaches no handler here.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	private static final int REQUEST_GALLERY = 0;

	/**
	 * Set in onCreate; the plugin's permission checks pass it to ContextCompat, so they need this
	 * activity to have been created first.
	 */
	public static Activity appActivity = null;

	public static final String EXCEPTION_LOG_FILENAME = "exception.log";
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        appActivity = this;
        
    	mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    	
    	// Read once at creation, so later rotations of the display do not update mDeviceRotate
    	// here.
    	PashaMonAndroidPlugin.mDeviceRotate = getDeviceRotate(UnityPlayer.currentActivity);
    	
    	// Lifts thread-policy checks for the calling thread, which in onCreate is the main thread,
    	// where onActivityResult also decodes the picked image.
    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	StrictMode.setThreadPolicy(policy);

    	// Replaces the default handler for every thread in the process, not only this activity's
    	// thread.
    	Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtHandler(this, EXCEPTION_LOG_FILENAME));

    	// アクティビティを生成するときに必ず呼び出します。
    	BillingManager.getInstance().onCreate(this);
    }
    
    @Override
    protected void onDestroy() {
        // 各種リソースを解放します。
        BillingManager.getInstance().onDestroy();
        super.onDestroy();
    }
    
    @Override
	protected void onStop() {
	    super.onStop();
	    
    	// The light listener is registered in onResume but removed only here, so readings keep
    	// arriving between onPause and onStop.
    	mSensorManager.unregisterListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
        // The camera device exists only between the plugin's initCamera and finishCamera calls.
        if (null != PashaMonAndroidPlugin.mCameraDevice) {
        	PashaMonAndroidPlugin.mCameraDevice.onPause();
        }
	}
	
    @Override
	protected void onResume() {
        super.onResume();
        
        List<Sensor> sensors;
        
	    // Only the first light sensor is used; without one, mLux keeps its last value, initially
	    // 0.
	    sensors = mSensorManager.getSensorList(Sensor.TYPE_LIGHT);
        if (sensors.size() > 0) {
        	Sensor s = sensors.get(0);
        	mSensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
        }
        
        if (null != PashaMonAndroidPlugin.mCameraDevice) {
        	PashaMonAndroidPlugin.mCameraDevice.onResume();
        }
    }
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
			// For a light sensor, values[0] is the ambient illuminance in lux.
			PashaMonAndroidPlugin.mLux = event.values[0];
		}
	}
	
	/**
	 * Maps the Surface rotation constant to degrees, for example ROTATION_270 gives 270; any other
	 * value is treated as 0.
	 */
	private int getDeviceRotate(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        int rotateValue = wm.getDefaultDisplay().getRotation();
        switch (rotateValue) {
            case Surface.ROTATION_0:
                rotateValue = 0;
                break;
            case Surface.ROTATION_90:
                rotateValue = 90;
                break;
            case Surface.ROTATION_180:
                rotateValue = 180;
                break;
            case Surface.ROTATION_270:
                rotateValue = 270;
                break;
            default:
                rotateValue = 0;
                break;
        }

        return rotateValue;
    }
	
	public String getAndroidId() {
		return Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	/**
	 * Gcm 処理
	 */

	/**
	* Gcm 登録トークンを取得要求
	*/
	public void getGcmRegistrationToken(String sender, String callbackGameObjectName) {
		// When Play Services is missing, nothing is started or cached; a resolvable error shows a
		// dialog instead.
		if (checkPlayServices()) {
			try {
				Intent intent = new Intent(this, RegistrationIntentService.class);
				intent.putExtra(PnoteAndroid.SENDER_ID_EXTRA_NAME, sender);
				intent.putExtra(PnoteAndroid.CALLBACK_EXTRA_NAME, callbackGameObjectName);
				this.startService(intent);
			} catch (Exception e) {
				Log.e("Unity", "[Pnote] intent failed : " + e.getMessage());
			}
			// The sender and callback name are cached even if startService threw, because the
			// catch above only logs.
			PnoteAndroid.cacheSenderId(sender);
			PnoteAndroid.cacheCallbackName(callbackGameObjectName);
		}
	}

	/**
	 * Google Play Services が使えるかどうか確認する
	 */
	private boolean checkPlayServices() {
		final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		final int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		// Any result other than SUCCESS returns false, whether or not a dialog was shown.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
			}
			return false;
		}
		return true;
	}
	
	// 写真選択ActivityをIntentを使って呼び出します。
	public void startPhotoSelector(){
		// Without read-storage permission, the picker never opens and Unity immediately receives
		// "ng" through photoSelectorIsCanceled.
		if (PashaMonAndroidPlugin.getSavedPhotoPermission()) {
			Intent intent = new Intent();
			intent.setType("image/*");
			// GET_CONTENT with CATEGORY_OPENABLE asks for a URI that openInputStream can read,
			// which the decoding steps below depend on.
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, REQUEST_GALLERY);
		} else {
			PashaMonAndroidPlugin.photoSelectorIsCanceled();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_GALLERY:
				// The permission is checked again on return, so losing it while the picker is open
				// still ends as a cancel.
				if (PashaMonAndroidPlugin.getSavedPhotoPermission()) {
					ControlPhotoSelector(resultCode, data);
				} else {
					PashaMonAndroidPlugin.photoSelectorIsCanceled();
				}
				break;
				
			// This request code is offered to the billing manager, and the superclass sees the
			// result only when billing does not consume it; request codes matching neither case
			// are dropped.
			case 10001:
				final boolean isHandleActivityResult = BillingManager.getInstance().onActivityResult(
					requestCode, resultCode, data);
				if (!isHandleActivityResult) {
					super.onActivityResult(requestCode, resultCode, data);
				}
				break;
		}
	}
	
	public void ControlPhotoSelector(int resultCode, Intent data){
		// 選択後のActivityからの値を用いて処理を行います。
		switch (resultCode) {
			case RESULT_OK: // ok
				// 処理成功
				Uri uri = data.getData();
				Bitmap bitmap = GetBitmapByPhotoSelector(uri);
				float lux = CalcLuxByExif(uri);
				if (bitmap != null) {
					PashaMonAndroidPlugin.photoSelectorIsDecided(bitmap, lux);

				} else {
					PashaMonAndroidPlugin.photoSelectorIsCanceled();
				}
				break;
				
			case RESULT_CANCELED: // cancel
				// 処理キャンセル
				PashaMonAndroidPlugin.photoSelectorIsCanceled();
				break;
				
			// Other result codes are only logged, so Unity receives neither "ok" nor "ng".
			default:
				Log.d("Unity", "ControlPhotoSelector resultCode = default.");
				break;
		}
	}
	
	/**
	 * Returns a centred square whose side is the shorter decoded side capped at WID_BMP, flipped
	 * vertically and rotated by EXIF orientation, or null if decoding or cropping fails.
	 */
	public Bitmap GetBitmapByPhotoSelector(Uri data_uri){
		Bitmap bitmap512 = null;

		// 画像の正方形化に使用するBitmapオブジェクト
		Bitmap Bmp = null;
	
        try {
        	// 画像がメモリに展開できるぐらい小さくなければならないので、読み込み時に画像サイズを確認
        	// 最小辺が1024以上であれば大きな画像ファイルとみなして縮小して読み込む
        	InputStream in = getContentResolver().openInputStream(data_uri);
        	BitmapFactory.Options imageOptions = new BitmapFactory.Options();
        	// The first pass reads only the dimensions; the stream is then reopened because that
        	// pass has consumed it.
        	imageOptions.inJustDecodeBounds = true;
        	BitmapFactory.decodeStream(in, null, imageOptions);
        	int minSide= Math.min(imageOptions.outWidth, imageOptions.outHeight);
        	imageOptions.inJustDecodeBounds = false;
        	// For a 4000x3000 photo, minSide 3000 gives 3000/512 = 5, which the decoder rounds
        	// down to the power of two 4, giving 1000x750; below 1024 the image is decoded at full
        	// size.
        	if (minSide >= 1024) {
        		imageOptions.inSampleSize = minSide / WID_BMP;
        	} else {
        		imageOptions.inSampleSize = 1;
        	}
        	in.close();
        	
        	in = getContentResolver().openInputStream(data_uri);
        	Bmp = BitmapFactory.decodeStream(in, null, imageOptions);
        	in.close();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        	
        // Any failure to open or decode the stream leaves Bmp null, which ControlPhotoSelector
        // turns into a cancel.
        if (null == Bmp) { return null; }

        int rotate = 0;
        Log.d("yyy", "using new ExifInterface");
        	
        ExifInterface exif;

        // A third stream is opened for EXIF; if reading fails, rotate stays 0 and the image is
        // treated as upright.
        try (InputStream in = getContentResolver().openInputStream(data_uri)) {
            exif = new ExifInterface(in);

            rotate = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION,
                                           ExifInterface.ORIENTATION_NORMAL );

        } catch (Exception e) {
        	e.printStackTrace();
        }

		int width = Bmp.getWidth();
		int height = Bmp.getHeight();

		Matrix mtx = new Matrix();

		// 画像のアスペクト比を維持したまま短辺がWID_BMP以下になるようにスケーリングする
		{
			int shorterWidth = Math.min(width, height);
			float rate = 1;
			if (shorterWidth > WID_BMP) {
				// Continuing the 1000x750 example, rate is 512/750, about 0.683, so the 750 square
				// crop comes out as 512; a 400-pixel shorter side keeps rate 1.
				rate = (float)WID_BMP / (float)shorterWidth;
			}
			mtx.postScale(rate, -rate);	// OpenGLは左下原点なのでYを反転
		}

		// EXIF orientation 1 is upright, 3 needs 180 degrees, 6 needs 90 clockwise and 8 needs 90
		// counterclockwise; since the Y flip is applied first, each sign is reversed, and the
		// mirrored values 2, 4, 5 and 7 get no rotation.
		switch(rotate){
		case 0:
		case 1:
			// 正位置の場合は回転させない
			break;
		case 8:
			mtx.postRotate(90);
			break;
		case 3:
			mtx.postRotate(180);
			break;
		case 6:
			mtx.postRotate(-90);
			break;
		default:
			break;
		}

		try{
			// The crop offsets are in decoded-bitmap coordinates and centre the square, for
			// example x = (1000-750)/2 = 125 with side 750; the scale, flip and rotation then
			// apply to that region.
			if (width > height) {
				// 横長の場合、幅の半分を中央とする正方形で切り抜きを行う
				bitmap512 = Bitmap.createBitmap(Bmp, (width - height)/2, 0, height, height, mtx, false);
			} else {
				// 縦長の場合、高さの半分を中央とする正方形で切り抜きを行う
				bitmap512 = Bitmap.createBitmap(Bmp, 0, (height - width)/2, width, width, mtx, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Bmp.recycle();

		// Null here means createBitmap threw, even though Bmp decoded.
		return bitmap512;
	}
	
	/**
	 * EXIF情報からLUXを求める
	 */
	public float CalcLuxByExif(Uri photoUri) {
		/*
		Av = 2log2(F値) Tv = -log2(シャッター速度) Sv = log2(ISO/100)
		EV = Av + Tv - Sv
		lux = 2.5 * 2^EV
		*/

		float lux = 0.f;
		
        try (InputStream in = getContentResolver().openInputStream(photoUri))
        {
            ExifInterface exif = new ExifInterface(in);
            
            // If any of the three tags is missing, 0 lux is returned.
            if (null == exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) ||
            	null == exif.getAttribute(ExifInterface.TAG_F_NUMBER) ||
            	null == exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS)) { return lux; }
            
            double tv = exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, -1.0);
            double aperture = exif.getAttributeDouble(ExifInterface.TAG_F_NUMBER, -1.0);
            double sv = exif.getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, 0);
            Log.d("yyy", "Av: " + aperture + " SS: " + tv + " ISO: " + sv);
            double av = 2 * Math.log(aperture) / Math.log(2);   // APEX値に変換
            tv = -Math.log(tv) / Math.log(2);   // APEX値に変換
            sv = Math.log(sv/100) / Math.log(2);  // APEX値に変換
            // For f/2.0, 1/100 s and ISO 100: av = 2, tv is about 6.64 and sv = 0, so ev is about
            // 8.64 and lux is about 2.5 * 400 = 1000.
            double ev = av + tv - sv;

            lux = (float)(2.5 * Math.pow(2, ev));

            Log.d("yyy", "av: " + av + " tv: " + tv + " sv: " + sv + " ev: " + ev + " lux : " + lux);
        }
        catch (Exception e) { e.printStackTrace(); }

		return lux;
	}
	
	/**
	 * EXIF情報からLUXを求める
	 */
	public float CalcLuxByExif_Legacy(Uri photoUri) {
		float lux = 0.f;
		
        try (InputStream in = getContentResolver().openInputStream(photoUri)) {
            ExifInterface exif = new ExifInterface(in);

            // All three tags must be present, including EXPOSURE_TIME, even though the shutter
            // speed value may be used instead.
            if (null == exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS) ||
            	null == exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) ||
            	null == exif.getAttribute(ExifInterface.TAG_F_NUMBER)) { return lux; }

            int iso = exif.getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, 0);

            // SHUTTER_SPEED_VALUE is preferred; EXPOSURE_TIME is used only when that tag is
            // absent or unreadable. The former is an APEX value Tv, so the time in seconds is 2^-Tv.
            double shutterSpeedValue = exif.getAttributeDouble(ExifInterface.TAG_SHUTTER_SPEED_VALUE, Double.NaN);
            double exposureTime = Double.isNaN(shutterSpeedValue) ? -1.0 : Math.pow(2, -shutterSpeedValue);
            // 2 to any power is positive, so the fallback to EXPOSURE_TIME runs only when the
            // shutter speed tag gave NaN.
            if (exposureTime < 0) {
                exposureTime = (float) exif.getAttributeDouble(ExifInterface.TAG_EXPOSURE_TIME, -1.0);
            }
            
            double aperture = (float) exif.getAttributeDouble(ExifInterface.TAG_F_NUMBER, -1.0);
            
            // 絞り値 Av = 2log2 (aperture)
            double av = 2.0 * Math.log(aperture) / Math.log(2);
            // シャッタースピード Tv = -log2(exposureTime)
            double tv = -Math.log(exposureTime) / Math.log(2);
            // 感度の程度 Sv = log2(ISO/100)
            double sv = Math.log(iso / 100.0) / Math.log(2);
            // 露出値 EV = Av + Tv - Sv
            double ev = av + tv - sv;
            // lux = 2.5 * 2^EV
            lux = (float)(2.5 * Math.pow(2, ev));
            
            Log.d("yyy", "iso: " + iso);
            Log.d("yyy", "exposureTime: " + exposureTime);
            Log.d("yyy", "fNumber: " + aperture);
            Log.d("yyy", "av: " + av);
            Log.d("yyy", "tv: " + tv);
            Log.d("yyy", "sv: " + sv);
            Log.d("yyy", "ev: " + ev);
            Log.d("yyy", "lux: " + lux);
        } catch (Exception e) { e.printStackTrace(); }

		return lux;
	}
}
