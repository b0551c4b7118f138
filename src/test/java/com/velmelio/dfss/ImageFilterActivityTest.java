/*
 * Checks that ImageFilterActivity brightens a snapshot passed by path and saves it to the album. A
 * 16 by 16 PNG of plain grey 100 is written to the cache, the brightness bar is pressed at its
 * end, the change confirmed and the picture saved. Native graphics mode makes the saved file
 * decodable, so its centre pixel can be read.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.velmelio.dfss.view.TwoWaysSeekBar;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterActivityTest {

    @Test
    public void aBrightenedPictureIsSavedToTheAlbum() throws Exception {
        File snapshot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "snapshot.png");
        Bitmap grey = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        // Every channel starts at 100, so any brightening shows in the red channel alone.
        grey.eraseColor(Color.rgb(100, 100, 100));
        try (FileOutputStream out = new FileOutputStream(snapshot)) {
            grey.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageFilterActivity.class)
                .putExtra("imagePath", snapshot.getPath());
        ImageFilterActivity activity = Robolectric.buildActivity(ImageFilterActivity.class, intent).setup().get();

        shadowOf((ListView) activity.findViewById(R.id.filter_homelist)).performItemClick(1); // 调整
        shadowOf((ListView) activity.findViewById(R.id.filter_adjust_list)).performItemClick(0); // 亮度
        TwoWaysSeekBar bar = (TwoWaysSeekBar) activity.findViewById(R.id.filter_adjust_seekbar);
        long now = SystemClock.uptimeMillis();
        // A press at the bar's full width sets it at its right end, a change large enough to clear
        // the threshold checked below.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth(), 1, 0));
        activity.findViewById(R.id.btn_filter_adjust_ok).performClick();
        activity.findViewById(R.id.btn_filter_save).performClick();
        // Saving finishes in posted work, so the toast and the file appear only after the looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "看路").listFiles();
        assertEquals(1, saved.length);
        int pixel = BitmapFactory.decodeFile(saved[0].getPath()).getPixel(8, 8);
        // The centre pixel, (8, 8), must go from 100 to above 200 in red.
        assertTrue("brighter than 100: " + Color.red(pixel), Color.red(pixel) > 200);
    }
}
