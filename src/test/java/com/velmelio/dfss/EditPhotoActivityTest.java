package com.velmelio.dfss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditPhotoActivityTest {

    @Test
    public void theEditedPhotoIsSharedToWeiboAndReportedDone() {
        final HashMap<String, Object> shared = new HashMap<String, Object>();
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
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_edit_xinlang).performClick();
        assertTrue(shared.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("行安科技为您保驾护航", shared.get("text"));
        assertTrue(new File((String) shared.get("imagePath")).length() > 0);
    }
}
