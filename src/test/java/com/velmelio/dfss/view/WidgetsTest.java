/*
 * Places TwoWaysSeekBar and SideBar in a FrameLayout of a plain Activity at fixed sizes, feeds
 * them synthetic touches and records what their listeners report in heard, which the tests compare
 * as text.
 */
package com.velmelio.dfss.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The touch rules of the app's own widgets, each placed in a screen as a layout would (DeviceSetActivityTest taps the switch). */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own activity and an empty
     * list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> heard = new ArrayList<String>();

    /**
     * Lays the view out by hand at 0,0, so its size is exactly the given width and height without
     * waiting for a layout pass.
     */
    private <V extends View> V place(V view, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        view.layout(0, 0, width, height);
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        // Both times are 0 and the event is recycled once dispatched, since obtained events come
        // from a pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theTwoWayBarReadsMinus100To100FromTheTouchWithZeroInTheMiddle() {
        // 240 wide, 40 high: the thumb's radius (20) is kept clear at each end.
        TwoWaysSeekBar bar = place(new TwoWaysSeekBar(activity, null), 240, 40);
        bar.setOnSeekBarChangeListener(new TwoWaysSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(TwoWaysSeekBar seekBar, double progress) {
                heard.add(String.valueOf(Math.round(progress)));
            }

            @Override
            public void onProgressBefore() {
                heard.add("before");
            }

            @Override
            public void onProgressAfter() {
                heard.add("after");
            }
        });
        // With 20 px kept clear at each end, the track runs from 20 to 220, centred at 120. x 120
        // reads 0, 170 reads (170 - 120) / 100 × 100 = 50, x 0 lies left of the track and reads
        // -100, and 239 reads 100. DOWN also reports "before", and UP reports "after" after its
        // value.
        touch(bar, MotionEvent.ACTION_DOWN, 120, 20);
        touch(bar, MotionEvent.ACTION_MOVE, 170, 20);
        touch(bar, MotionEvent.ACTION_MOVE, 0, 20);
        touch(bar, MotionEvent.ACTION_UP, 239, 20);
        assertEquals("[before, 0, 50, -100, 100, after]", heard.toString());
    }

    @Test
    public void theLetterBarReportsAndShowsTheTouchedLetterUntilTheFingerLifts() {
        // 27 rows (A..Z and #) of 10 px.
        SideBar bar = place(new SideBar(activity, null), 20, 270);
        TextView dialog = new TextView(activity);
        bar.setTextView(dialog);
        bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                heard.add(s);
            }
        });
        // Each row is 270 / 27 = 10 px high, so y 25 falls in row 2 (C) and y 265 in row 26 (#).
        touch(bar, MotionEvent.ACTION_DOWN, 10, 25);
        touch(bar, MotionEvent.ACTION_MOVE, 10, 265);
        assertEquals("[C, #]", heard.toString());
        assertEquals("#", dialog.getText().toString());
        assertEquals(View.VISIBLE, dialog.getVisibility());
        // The dialog shows the last letter while the finger is down and turns invisible on UP.
        touch(bar, MotionEvent.ACTION_UP, 10, 265);
        assertEquals(View.INVISIBLE, dialog.getVisibility());
    }
}
