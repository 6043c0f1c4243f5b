/*
 * Wraps an Android Camera for a Unity player. initialize opens the camera, sizes its preview and
 * queues one NV21 frame buffer. start and stop toggle the preview, and finish releases the camera,
 * the SurfaceTexture and the GL texture. Each frame reaches onPreviewFrame and goes, with the
 * rotation type, texture id and zoom rate, to native methods in the loaded library; the buffer is
 * then queued again. getImage turns a square crop from native code into a flipped, resized JPEG.
 * initialize, finish and onPreviewFrame share the object's lock.
 */
package com.calvotor.onl.pashamon;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraDevice implements Camera.PreviewCallback
{
    static
    {
        System.loadLibrary("PashaPlugin");
    }

    /**
     * Bounds for the side length requested in getImage; requests outside them are clamped.
     */
    private static final int MAX_IMAGE_SQUIRE_LENGTH = 256;
    private static final int MIN_IMAGE_SQUIRE_LENGTH = 32;

    private Camera mCamera;
    private int mTexId;
    private SurfaceTexture mSurfaceTexture;
    private float mZoomRate;

    /**
     * mIsCapture is true between start and stop; mIsSuspend records that onPause tore the camera
     * down during capture, so onResume knows to notify Unity.
     */
    private boolean mIsCapture;
    private boolean mIsSuspend;
    private int mCameraFaceing;
    /**
     * Rotation type 0 to 3 for 0, 90, 180 or 270 degrees, set by getDeviceRotateType whenever a
     * camera is looked up.
     */
    private int mRotateType;

    public CameraDevice()
    {
        mCamera = null;
        mTexId = -1;
        mSurfaceTexture = null;
        mZoomRate = 1.0f;
        mRotateType = 0;
        mIsCapture = false;
        mIsSuspend = false;
        mCameraFaceing = Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    // Activityが一時停止した際に呼び出されるハンドラ
    public void onPause()
    {
        // Only an active capture is suspended, so a pause while stopped leaves mIsSuspend false
        // and onResume does nothing.
        if ( ( mIsCapture == true ) && ( mIsSuspend == false ) )
        {
            mIsSuspend = true;
            this.finish();
        }
    }

    // Activityが復帰時に呼び出されるハンドラ
    public void onResume()
    {
        if ( mIsSuspend == true )
        {
            mIsSuspend = false;
            // The camera is not reopened here; the Unity object "Camera Texture" gets an onResume
            // message instead.
            UnityPlayer.UnitySendMessage( "Camera Texture", "onResume", "" );
        }
    }

    public synchronized void initialize()
    {
        // Releases any camera left from an earlier call, so calling initialize twice does not hold
        // the device twice.
        this.finish();

        Log.d( "Camera", "Initialize Camera." );
        // テクスチャを作成
        int textures[] = new int[1];
        // GL calls need a current GL context on the calling thread; the same holds for finish.
        GLES20.glGenTextures( 1, textures, 0 );
        mTexId = textures[0];
        Log.d( "Camera", "TextureID:" + mTexId );

        // Cameraの作成
        mCamera = getCameraObject( mCameraFaceing );
        if ( mCamera == null )
        {
            Log.e( "Camera", "Camera Not Found." );
            return;
        }

        // プレビュー設定
        Camera.Parameters params = mCamera.getParameters();

        // プレビューサイズを決定
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        Camera.Size finalPrevSize = null;

        for ( Camera.Size curSize : previewSizes )
        {
            // Keeps the widest preview no wider than 640: from 1280x720, 640x480 and 320x240 it
            // picks 640x480, and on equal widths the first listed wins.
            if ( ( curSize.width <= 640 ) && ( ( finalPrevSize == null ) || ( finalPrevSize.width < curSize.width ) ) )
            {
                finalPrevSize = curSize;
            }
        }

        Log.d( "Camera", "PreviewSize Width:" + finalPrevSize.width + "Height:" + finalPrevSize.height );
        params.setPreviewSize( finalPrevSize.width, finalPrevSize.height );

        // ピクチャーサイズを決定
        List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
        // Takes the last entry of the supported list as given, without comparing sizes.
        int pictureSizeIndex = pictureSizes.size() - 1;

        Camera.Size finalPictSize = pictureSizes.get( pictureSizeIndex );
        params.setPictureSize( finalPictSize.width, finalPictSize.height );

        params.setPreviewFormat( ImageFormat.NV21 );

        // オートフォーカスに変更
        List<String> supportedFocusModes = params.getSupportedFocusModes();
        if ( supportedFocusModes.indexOf( Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE ) != -1 )
        {
            params.setFocusMode( Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE );
        }
        mCamera.setParameters( params );

        // プレビュー用のSurfaceTextureを作成
        mSurfaceTexture = new SurfaceTexture( 0 );
        try
        {
            mCamera.setPreviewTexture( mSurfaceTexture );
        }
        catch (IOException e)
        {
            Log.e( "Camera", "Failed to setPreviewTexture" );
            // finish releases the camera together with the SurfaceTexture and the GL texture.
            this.finish();
            return;
        }

        // NV21 has a full-size Y plane plus interleaved V/U at quarter resolution, so 640x480
        // needs 640*480*3/2 = 460800 bytes.
        int bafferLength = params.getPreviewSize().width * params.getPreviewSize().height * 3 / 2; // バッファサイズは(w * h * 1.5)とする
        byte camBuffer[] = new byte[bafferLength];
        // Only this one buffer exists; onPreviewFrame queues it again after each frame, and with
        // no queued buffer the camera drops frames.
        mCamera.addCallbackBuffer( camBuffer );
    }

    public synchronized void finish()
    {
        if ( mCamera == null )
        {
            return;
        }

        Log.d( "Camera", "Finalize Camera" );

        // キャプチャを停止
        if ( mIsCapture == true )
        {
            // The preview is stopped before the texture is detached and the camera released, and
            // the SurfaceTexture and GL texture are freed only after that.
            this.stop();
        }

        // テクスチャ削除
        try
        {
            mCamera.setPreviewTexture( null );
        }
        catch (IOException e)
        {
            Log.e( "Camera", "Failed to setPreviewTexture" );
        }
        mCamera.release();
        mCamera = null;

        mSurfaceTexture.release();
        mSurfaceTexture = null;

        Log.d( "Camera", "Destroy Texture Id:" + mTexId );
        GLES20.glDeleteTextures( 1, new int[]{ mTexId }, 0 );
        mTexId = -1;

        this.destroyCache();
    }

    public void start()
    {
        if ( mCamera == null )
        {
            return;
        }

        Log.d( "Camera", "Start Preview" );
        mIsCapture = true;
        // The buffer queued in initialize is used, so start must follow an initialize that opened
        // a camera.
        mCamera.setPreviewCallbackWithBuffer( this );
        mCamera.startPreview();
    }

    public void stop()
    {
        if ( mCamera == null )
        {
            return;
        }

        Log.d( "Camera", "Stop Preview" );
        mIsCapture = false;
        mCamera.setPreviewCallbackWithBuffer( null );
        mCamera.stopPreview();
    }

    public void switchCamera()
    {
        if ( mCamera == null )
        {
            return;
        }

        // finish calls stop, which clears mIsCapture, and initialize never calls start, so start
        // must be called again after switching.
        this.finish();

        if ( mCameraFaceing == Camera.CameraInfo.CAMERA_FACING_BACK )
        {
            mCameraFaceing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        else
        {
            mCameraFaceing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }

        this.initialize();
    }

    public void setZoomRate( float zoomRate )
    {
        if ( mCamera == null )
        {
            return;
        }

        // Values outside 1.0 to 2.0 are ignored, as are all calls while no camera is open.
        if ( ( 1.0f <= zoomRate ) && ( zoomRate <= 2.0f ) )
        {
            mZoomRate = zoomRate;
        }
    }

    public int getColor()
    {
        return getCenterColor();
    }

    public int getTextureId()
    {
        return mTexId;
    }

    // 指定した向きに一致するCameraを返す
    private Camera getCameraObject( int cameraFaceing )
    {
        // カメラを列挙する
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraId;

        // Stops at the first camera with the wanted facing; if none matches, cameraId ends equal
        // to cameraCount.
        for ( cameraId = 0; cameraId < cameraCount; cameraId++ )
        {
            Camera.getCameraInfo( cameraId, cameraInfo );

            if ( cameraInfo.facing == cameraFaceing )
            {
                break;
            }
        }
        // No camera faces that way: the caller treats null as "Camera Not Found."
        if ( cameraId == cameraCount )
        {
            return null;
        }

        mRotateType = getDeviceRotateType( cameraId );
        return Camera.open( cameraId );
    }

    // デバイスの向きを取得する
    private int getDeviceRotateType( int cameraId )
    {
        // ログ用変数
        int rotateDegree = 0;   // 向き score
        int rotateType = 0;     // 結果向き

        // 取得準備
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo( cameraId, info );

        // デバイスの向き
        int d = PashaMonAndroidPlugin.mDeviceRotate;
        if ( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT )
        {//フロントカメラ
            // Front camera: orientation 270 with d 0 gives (270+0+180)%360 = 90, then 360-90 =
            // 270, so rotateType 3; a sum that is a multiple of 360 gives 360, which matches no
            // case and leaves type 0.
            rotateDegree = ( info.orientation + d + 180 ) % 360;
            rotateDegree = 360 - rotateDegree;   // 補正
        }
        else
        {
            // Back camera: orientation 90 with d 0 gives (90-0+360)%360 = 90, so rotateType 1; the
            // added 360 keeps the result non-negative when d exceeds the orientation.
            rotateDegree = ( info.orientation - d + 360 ) % 360;
        }

        // 画面向き設定
        switch ( rotateDegree )
        {
        case 90:    rotateType = 1; break;  // 90
        case 180:   rotateType = 2; break;  // 180
        case 270:   rotateType = 3; break;  // 270
        }
        Log.d( "Camera", "RotateType:" + String.valueOf( rotateType ) + " rotateDegree:" + String.valueOf( rotateDegree ) );

        return rotateType;
    }

    @Override
    public synchronized void onPreviewFrame( byte[] data, Camera camera )
    {
        // Frames may still arrive after finish, and the null check drops them; the shared lock
        // keeps a frame from being decoded while finish or initialize runs.
        if ( (mCamera == null) || (data == null) || (camera == null) )
        {
            return;
        }

        int w = camera.getParameters().getPreviewSize().width;
        int h = camera.getParameters().getPreviewSize().height;

        generateImage( data, w, h );
        camera.addCallbackBuffer( data );
    }

    private void generateImage( byte[] data, int width, int height )
    {
        // フロントカメラは回転種別に4を加える
        int rotateType = mRotateType;
        if ( mCameraFaceing == Camera.CameraInfo.CAMERA_FACING_FRONT )
        {
            // The back camera passes types 0 to 3 and the front camera 4 to 7 to the native
            // decode.
            rotateType += 4;
        }

        decodeYUV420SPToGLTexture( data, width, height, rotateType, mTexId, mZoomRate );
    }

    // RとBを入れ替える
    public static Bitmap RGBA2ARGB( Bitmap img )
    {
        int width = img.getWidth();
        int height = img.getHeight();

        int[] inPixels  = new int[ width * height ];
        int[] outPixels = new int[ width * height ];

        img.getPixels( inPixels, 0, width, 0, 0, width, height );

        for ( int i = inPixels.length; i-- > 0; )
        {
            // 0xAARRGGBB 32ビット値
            int color = inPixels[i];

            // 赤色抽出 R
            int R = ( color & 0x00FF0000 ) >> 16;

            // 緑色抽出 G
            int G = ( color & 0x0000FF00 ) >> 8;

            // 青色抽出 B
            int B = ( color & 0x000000FF );

            // アルファ値抽出（0で透明）
            int A = ( color & 0xFF000000 ) >> 24;

            // ABGR値を戻り値変数に設定
            outPixels[i] = ( A << 24 ) | ( B << 16 ) | ( G << 8 ) | R;
        }

        return Bitmap.createBitmap(outPixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
    }

    // jniから画像データを取得
    // 中央を四角くくり抜いたImageを取得
    public byte[] getImage( int imageSquireLength )
    {
        // 画像サイズの補正
        imageSquireLength = Math.min( MAX_IMAGE_SQUIRE_LENGTH, Math.max( MIN_IMAGE_SQUIRE_LENGTH, imageSquireLength ) );

        // 画像サイズの取得
        int squireLen = getSquireSize();
        // When native code reports no square or no pixels, the result is an empty array, not null.
        if ( squireLen <= 0 )
        {
            return new byte[0];
        }

        int[] cropImage = getImageBinary();
        if ( cropImage == null )
        {
            return new byte[0];
        }

        // Bitmap作成
        Bitmap bmp1 = Bitmap.createBitmap( squireLen, squireLen, Bitmap.Config.ARGB_8888 );
        // cropImage must hold at least squireLen*squireLen ints, read row by row with stride
        // squireLen.
        bmp1.setPixels( cropImage, 0, squireLen, 0, 0, squireLen, squireLen );

        bmp1 = RGBA2ARGB( bmp1 );

        // 上下反転
        Matrix matrix = new Matrix();
        // Scale (1, -1) mirrors the rows, turning the image upside down.
        matrix.postScale( 1, -1 );    //鏡像
        bmp1 = Bitmap.createBitmap( bmp1, 0, 0, bmp1.getWidth(), bmp1.getHeight(), matrix, false );

        //画像リサイズ
        Bitmap resizedBmp = Bitmap.createScaledBitmap( bmp1, imageSquireLength, imageSquireLength, true );

        // JPEG変換
        ByteArrayOutputStream baos = null;
        try
        {
            baos = new ByteArrayOutputStream();
            // Quality 60, written to memory; an exception is only printed and the bytes written so
            // far are returned.
            resizedBmp.compress( Bitmap.CompressFormat.JPEG, 60, baos );
        }
        catch( Exception e)
        {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    // [JNI]キャッシュ削除
    public native void destroyCache();

    // [JNI]YUV420SPのプレビュー画像をGLテクスチャへ展開
    public native void decodeYUV420SPToGLTexture( byte[] yuv420sp, int width, int height, int rotatetype, int textureId, float zoomRate );

    // [JNI]画像データ取得
    public native int[] getImageBinary();

    // [JNI]四角Image一辺の長さを返す
    public native int getSquireSize();

    // [JNI]中央の色を返す
    public native int getCenterColor();
}
