/*
 * Robolectric tests for the camera part of PashaMonAndroidPlugin, driven through its static calls.
 * initCamera and startCamera open a camera, preview frames are fed in by hand, and the JPEG and
 * colour are read back; switchCamera, stopCamera and finishCamera move between cameras or release
 * them. setUp registers a back camera with id 0 at 90 degrees and a front camera with id 1 at 270
 * degrees before launching the activity. Each frame carries a known pattern, so a few pixels of
 * the returned image show rotation, mirroring and zoom. Native graphics mode lets BitmapFactory
 * decode real JPEG bytes.
 */
package com.calvotor.onl.pashamon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    private ActivityController<PashaMonActivity> controller;

    @Before
    public void setUp() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        controller = Robolectric.buildActivity(PashaMonActivity.class).create().start().resume();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Sends one NV21 frame through the opened camera's preview callback. */
    private static void previewFrame() throws Exception {
        // The plug-in keeps its Camera in a private field of CameraDevice, so reflection fetches
        // it to reach its shadow; this helper is only called after startCamera.
        Field field = CameraDevice.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(PashaMonAndroidPlugin.mCameraDevice);
        // The frame is built at the preview size the plug-in chose, so it matches the buffer the
        // callback expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height));
    }

    /**
     * In the frame's centre square: the top-left third is white, the middle half red, the rest blue.
     */
    private static byte[] frame(int w, int h) {
        // NV21 holds a full luma plane plus a half-height plane of interleaved chroma, hence
        // w*h*3/2: for example 460800 bytes at 640x480.
        byte[] f = new byte[w * h * 3 / 2];
        int side = Math.min(w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // sx and sy are coordinates inside the centred square; at 640x480 the square
                // starts at x=80, so x=80 gives sx=0.
                int sx = x - (w - side) / 2;
                int sy = y - (h - side) / 2;
                // Entries are Y, U, V; this default colours every pixel that falls in neither
                // shape.
                int[] yuv = {41, 240, 110};
                // The white test runs first, so where the third and the middle half overlap (120
                // to 159 on both axes when side is 480) the pixel stays white.
                if (sx >= 0 && sy >= 0 && sx < side / 3 && sy < side / 3) {
                    yuv = new int[] {235, 128, 128};
                } else if (sx >= side / 4 && sy >= side / 4 && sx < side * 3 / 4 && sy < side * 3 / 4) {
                    yuv = new int[] {81, 90, 240};
                }
                f[y * w + x] = (byte) yuv[0];
                // One chroma pair is shared by each 2x2 block and is written at the block's
                // even-even pixel.
                if (x % 2 == 0 && y % 2 == 0) {
                    // NV21 stores V before U, hence yuv[2] at the even byte and yuv[1] after it.
                    f[w * h + (y / 2) * w + x] = (byte) yuv[2];
                    f[w * h + (y / 2) * w + x + 1] = (byte) yuv[1];
                }
            }
        }
        return f;
    }

    /**
     * Decodes the plug-in's JPEG for a requested size n into a Bitmap for pixel checks.
     */
    private static Bitmap image(int n) {
        byte[] jpeg = PashaMonAndroidPlugin.getImage(n);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /**
     * The loose thresholds leave room for colour-conversion and JPEG error.
     */
    private static boolean isWhite(int c) {
        return Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200;
    }

    private static boolean isRed(int c) {
        return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    }

    private static boolean isBlue(int c) {
        return Color.red(c) < 60 && Color.blue(c) > 200;
    }

    @Test
    public void liveCameraRunsZoomsSwitchesAndRecoversFromPause() throws Exception {
        PashaMonAndroidPlugin.initCamera();
        PashaMonAndroidPlugin.startCamera();
        // A positive id shows a texture was allocated; after release the tests expect -1.
        assertTrue(PashaMonAndroidPlugin.getTextureId() > 0);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        previewFrame();
        Bitmap shown = image(256);
        // In a 256 image the middle half spans 64 to 192, so (10, 245) is outside it and outside
        // the white region, and is blue at zoom 1.
        assertTrue(isBlue(shown.getPixel(10, 245)));

        // The test expects red at this point after both 2.0 and 0.5, and blue again only after
        // going back to 1.0.
        PashaMonAndroidPlugin.setZoomRate(2.0f);
        previewFrame();
        assertTrue(isRed(image(256).getPixel(10, 245)));
        PashaMonAndroidPlugin.setZoomRate(0.5f);
        previewFrame();
        assertTrue(isRed(image(256).getPixel(10, 245)));
        PashaMonAndroidPlugin.setZoomRate(1.0f);
        previewFrame();
        assertTrue(isBlue(image(256).getPixel(10, 245)));

        // The front camera's frame is turned three quarters and mirrored: top-left goes bottom-right.
        PashaMonAndroidPlugin.switchCamera();
        PashaMonAndroidPlugin.startCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        previewFrame();
        shown = image(256);
        assertTrue(isWhite(shown.getPixel(230, 230)));
        assertTrue(isBlue(shown.getPixel(25, 25)));

        // Clearing the log first means only messages sent by this pause and resume can satisfy the
        // check.
        ShadowLog.clear();
        controller.pause();
        // Pausing releases the texture; on resume Unity is told through the "Camera Texture"
        // object with an empty message.
        assertEquals(-1, PashaMonAndroidPlugin.getTextureId());
        controller.resume();
        assertTrue(UnityLog.received("Camera Texture", "onResume", ""));

        PashaMonAndroidPlugin.stopCamera();
        PashaMonAndroidPlugin.finishCamera();
        // finishCamera drops the device, leaving the field null and the texture id at -1.
        assertNull(PashaMonAndroidPlugin.mCameraDevice);
        assertEquals(-1, PashaMonAndroidPlugin.getTextureId());
    }

    @Test
    public void captureGivesRotatedSquareJpegAndCentreColour() throws Exception {
        PashaMonAndroidPlugin.initCamera();
        // Before startCamera, and so before any frame, an image request gives an empty array and
        // the colour is 0.
        assertEquals(0, PashaMonAndroidPlugin.getImage(64).length);
        assertEquals(0, PashaMonAndroidPlugin.getColor());
        PashaMonAndroidPlugin.startCamera();
        previewFrame();

        // The back camera at 90 degrees turns the frame a quarter clockwise: top-left goes top-right.
        Bitmap shown = image(128);
        assertEquals(128, shown.getWidth());
        assertEquals(128, shown.getHeight());
        // After the quarter turn the white third covers about x 86 to 127 and y 0 to 42 of 128, so
        // (110, 15) is white. The new top-left comes from the frame's bottom-left, which is blue.
        assertTrue(isWhite(shown.getPixel(110, 15)));
        assertTrue(isBlue(shown.getPixel(15, 15)));
        // The test expects requested sizes to be held to 32 at the low end and 256 at the high
        // end.
        assertEquals(32, image(10).getWidth());
        assertEquals(256, image(1000).getHeight());
        // The colour is expected to be the red of the frame's middle, returned fully opaque.
        assertTrue(isRed(PashaMonAndroidPlugin.getColor()));
        assertEquals(0xFF, Color.alpha(PashaMonAndroidPlugin.getColor()));
        PashaMonAndroidPlugin.finishCamera();
    }

    @Test
    public void switchingToAMissingFrontCameraLeavesNoCameraOpen() throws Exception {
        // Only a back camera exists here, so switching has no front camera to move to.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        PashaMonAndroidPlugin.initCamera();
        PashaMonAndroidPlugin.switchCamera();
        PashaMonAndroidPlugin.startCamera();
        // The test expects camera 0 to stay the last one opened and no image to be produced.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(0, PashaMonAndroidPlugin.getImage(64).length);
        PashaMonAndroidPlugin.finishCamera();
    }
}
