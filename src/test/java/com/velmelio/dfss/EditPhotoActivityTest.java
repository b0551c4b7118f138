/*
 * Drives EditPhotoActivity through sharing to Weibo, saving a filtered photo and confirming a
 * brightness adjustment. Sharing is observed through a ShareSDK platform listener set before the
 * screen opens. The image tests run in native graphics mode, so captured and saved pixels are real
 * and can be compared. Each test presses the screen's own buttons and list rows, then idles the
 * main looper so posted work finishes.
 */
package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.io.File;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditPhotoActivityTest {

    @Test
    public void theEditedPhotoIsSharedToWeiboAndReportedDone() {
        final HashMap<String, Object> shared = new HashMap<String, Object>();
        // Set before the screen is built, so the share's result lands in shared.
        ShareSDK.getPlatform(SinaWeibo.NAME).setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                shared.putAll(res);
            }

            public void onError(Platform platform, int action, Throwable t) {
            }

            public void onCancel(Platform platform, int action) {
            }
        });
        EditPhotoActivity activity = Robolectric.buildActivity(EditPhotoActivity.class).setup().get();

        activity.findViewById(R.id.btn_edit_share).performClick();
        // The share choices open in a popup window, reached as the application's latest one.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_edit_xinlang).performClick();
        // Nothing is reported before the main looper runs, so the share completes through posted
        // work, not inside the click.
        assertTrue(shared.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("行安科技为您保驾护航", shared.get("text"));
        // The shared image must be a file that was actually written.
        assertTrue(new File((String) shared.get("imagePath")).length() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBlackAndWhiteFilteredPhotoIsSavedToTheAlbum() {
        EditPhotoActivity activity = Robolectric.buildActivity(EditPhotoActivity.class).setup().get();

        shadowOf((ListView) activity.findViewById(R.id.editlist)).performItemClick(2); // 滤镜
        shadowOf((ListView) activity.findViewById(R.id.edit_filter_list)).performItemClick(2); // 黑白
        activity.findViewById(R.id.btn_edit_filter_ok).performClick();
        activity.findViewById(R.id.btn_edit_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // Exactly one file is expected in the app's album folder under Pictures.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "看路").listFiles();
        assertEquals(1, saved.length);
        int pixel = BitmapFactory.decodeFile(saved[0].getPath()).getPixel(160, 120);
        // In grey, red and blue are nearly equal, and a margin of 4 leaves room for small rounding
        // differences.
        assertTrue("grey: " + Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.blue(pixel)) < 4);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aConfirmedAdjustmentIsBakedInOnceAndItsPanelCloses() throws Exception {
        EditPhotoActivity activity = Robolectric.buildActivity(EditPhotoActivity.class).setup().get();
        GPUImageView photo = (GPUImageView) activity.findViewById(R.id.gpuimage);
        View bar = activity.findViewById(R.id.edit_adjust_seekbar);

        shadowOf((ListView) activity.findViewById(R.id.editlist)).performItemClick(1); // 调整
        shadowOf((ListView) activity.findViewById(R.id.edit_adjust_list)).performItemClick(0); // 亮度
        long now = SystemClock.uptimeMillis();
        // An up event at 60% of the bar's width sets the adjustment from that position.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() * 0.6f, 1, 0));
        // Captured before OK is pressed, to compare with what remains afterwards.
        Bitmap adjusted = photo.capture();
        activity.findViewById(R.id.btn_edit_adjust_ok).performClick();

        assertEquals(View.GONE, activity.findViewById(R.id.child_adjust_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.child_first_layout).getVisibility());
        Bitmap baked = photo.capture();
        // The adjusted pixel must differ from the same pixel of the test image, so the adjustment
        // changed something.
        assertTrue(adjusted.getPixel(160, 120) != BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.test_camera_image).getPixel(160, 120));
        // Equal pixels before and after OK show that the adjustment was applied only once; a
        // second application on top would move the pixel again.
        assertEquals(Integer.toHexString(adjusted.getPixel(160, 120)), Integer.toHexString(baked.getPixel(160, 120)));
    }
}
