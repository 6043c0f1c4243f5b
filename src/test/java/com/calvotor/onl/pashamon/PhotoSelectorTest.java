/*
 * Robolectric tests for picking a saved photo. startPhotoSelector asks for an image through
 * ACTION_GET_CONTENT. The result comes back into the activity, which tells "Camera Texture" "ok"
 * or "ng". On success it keeps a square image, a lux value from EXIF and a centre colour for the
 * plug-in until finishPhotoSelector clears them. The photo helper writes a JPEG with known regions
 * and EXIF tags into the cache directory, so sampled pixels can confirm the crop, the flip, the
 * EXIF rotation and the lux. setUp grants storage reading, which startPhotoSelector needs.
 */
package com.calvotor.onl.pashamon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSelectorTest {
    private static final int PURPLE = 0xFF7800A0;
    private PashaMonActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PashaMonActivity.class).setup().get();
        shadowOf(activity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A JPEG whose centre square is yellow above green, with a purple middle; outside it, red before
     * and blue after.
     * Exposure 1/100 s, f/2 and, with iso, ISO 100.
     */
    private Uri photo(String name, int w, int h, String orientation, boolean iso) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // For 1200x800 the side is 800, left 200 and top 0. Yellow fills x 200 to 1000, y 0 to
        // 400; green fills y 400 to 800; purple fills x 500 to 700, y 300 to 500.
        int side = Math.min(w, h);
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        canvas.drawColor(Color.RED);
        paint.setColor(Color.BLUE);
        canvas.drawRect(left + side, top + side, w, h, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawRect(left, top, left + side, top + side / 2, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(left, top + side / 2, left + side, top + side, paint);
        paint.setColor(PURPLE);
        // The purple square is a quarter of the side wide and centred on the image.
        canvas.drawRect(w / 2 - side / 8, h / 2 - side / 8, w / 2 + side / 8, h / 2 + side / 8, paint);
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The JPEG is written first; ExifInterface then adds the tags to that file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // The tests expect these three values to give 1000 lux.
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.01");
        exif.setAttribute(ExifInterface.TAG_F_NUMBER, "2.0");
        if (iso) {
            exif.setAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS, "100");
        }
        // Orientation is an EXIF code: "1" leaves the image as it is, and "6" asks for a quarter
        // turn clockwise.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
        exif.saveAttributes();
        return Uri.fromFile(file);
    }

    /**
     * Each channel may differ by less than 40, which allows for JPEG loss.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    private static int side(byte[] jpeg) {
        Bitmap b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Every image handed out is expected to be square.
        assertEquals(b.getWidth(), b.getHeight());
        return b.getWidth();
    }

    private void pick(int resultCode, Uri uri) {
        activity.startPhotoSelector();
        // Robolectric only records the picker intent; receiveResult then delivers the chosen URI
        // to the activity's result handling.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        shadowOf(activity).receiveResult(request.intent, resultCode, new Intent().setData(uri));
    }

    @Test
    public void pickedPhotoGivesSquareImageLuxAndColourUntilFinished() throws Exception {
        pick(Activity.RESULT_OK, photo("wide.jpg", 1200, 800, "1", true));
        assertTrue(UnityLog.received("Camera Texture", "ReceiveMessageUpdateSavedPhoto", "ok"));
        // Requested sizes are held to 32 and 256, as for the camera images.
        assertEquals(32, side(PashaMonAndroidPlugin.getImageSavedPhoto(10)));
        assertEquals(256, side(PashaMonAndroidPlugin.getImageSavedPhoto(1000)));
        assertEquals(1000f, PashaMonAndroidPlugin.getLuxByExif(), 1f);
        // No camera use before: the plug-in loads the native library itself.
        assertTrue(near(PURPLE, PashaMonAndroidPlugin.getColorSavedPhoto()));
        assertEquals(0xFF, Color.alpha(PashaMonAndroidPlugin.getColorSavedPhoto()));
        assertTrue(PashaMonAndroidPlugin.getTextureByPhotoSelector() > 0);

        PashaMonAndroidPlugin.finishPhotoSelector();
        // After finishing, the photo image is null, whereas the camera path gives an empty array.
        assertNull(PashaMonAndroidPlugin.getImageSavedPhoto(64));
        assertEquals(0f, PashaMonAndroidPlugin.getLuxByExif(), 0f);
        assertEquals(0, PashaMonAndroidPlugin.getColorSavedPhoto());
    }

    @Test
    public void cancelOrMissingPermissionSaysNgAndDropsThePhoto() throws Exception {
        pick(Activity.RESULT_OK, photo("wide.jpg", 1200, 800, "1", true));
        // A cancelled pick replaces the earlier success: Unity gets "ng" and the stored photo is
        // dropped.
        pick(Activity.RESULT_CANCELED, null);
        assertTrue(UnityLog.received("Camera Texture", "ReceiveMessageUpdateSavedPhoto", "ng"));
        assertNull(PashaMonAndroidPlugin.getImageSavedPhoto(64));
        // With no photo there is nothing to upload, but the texture is still given.
        assertTrue(PashaMonAndroidPlugin.getTextureByPhotoSelector() > 0);

        pick(Activity.RESULT_OK, photo("wide.jpg", 1200, 800, "1", true));
        // Once reading is denied, startPhotoSelector starts no picker, and the photo from the
        // previous pick is gone as well.
        shadowOf(activity).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.startPhotoSelector();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(PashaMonAndroidPlugin.getImageSavedPhoto(64));
    }

    @Test
    public void photoIsCroppedToCentreSquareFlippedAndTurnedByExif() throws Exception {
        Bitmap wide = activity.GetBitmapByPhotoSelector(photo("wide.jpg", 1200, 800, "1", true));
        // The 800-pixel centre square comes back as 512 by 512.
        assertEquals(512, wide.getWidth());
        assertEquals(512, wide.getHeight());
        // Flipped for OpenGL: the square's lower half comes first.
        assertTrue(near(Color.GREEN, wide.getPixel(5, 5)));
        assertTrue(near(Color.YELLOW, wide.getPixel(506, 506)));

        Bitmap tall = activity.GetBitmapByPhotoSelector(photo("tall.jpg", 300, 400, "6", true));
        // The 300x400 image crops to a 300 square and stays 300. Code 6 turns it a quarter
        // clockwise, so the yellow top half ends up on the right and green on the left. The
        // vertical flip leaves left and right unchanged.
        assertEquals(300, tall.getWidth());
        assertEquals(300, tall.getHeight());
        assertTrue(near(Color.GREEN, tall.getPixel(5, 150)));
        assertTrue(near(Color.YELLOW, tall.getPixel(294, 150)));
    }

    @Test
    public void luxFromExifNeedsAllThreeTags() throws Exception {
        Uri full = photo("full.jpg", 64, 64, "1", true);
        // The current and legacy calculations agree at 1000 lux for 1/100 s, f/2 and ISO 100.
        assertEquals(1000f, activity.CalcLuxByExif(full), 1f);
        assertEquals(1000f, activity.CalcLuxByExif_Legacy(full), 1f);
        Uri noIso = photo("noiso.jpg", 64, 64, "1", false);
        // Without ISO both give 0 instead of a partial result.
        assertEquals(0f, activity.CalcLuxByExif(noIso), 0f);
        assertEquals(0f, activity.CalcLuxByExif_Legacy(noIso), 0f);
    }
}
