package com.pelbelia.common.custom;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.pelbelia.common.custom.countdownview.CountdownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of the shared widgets: countdown display and end, label wrapping, password filling.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomWidgetTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs everything due in that time, so
        // countdown ticks happen without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void countdownShowsWholeSecondsLeftAndEndsOnce() {
        CountdownView cdv = new CountdownView(mContext);
        int[] ends = {0};
        cdv.setOnCountdownEndListener(cv -> ends[0]++);
        // 3,661,500 ms is 1 h 1 min 1.5 s, so with 2 days it shows 2天 01:01:02: the half second
        // left over rounds up to a whole second.
        cdv.start(2 * 24 * 3600_000L + 3_661_500L);
        assertEquals("2天 01:01:02", cdv.getText().toString());
        // Starting again replaces the running countdown; 61.5 s shows as 00:01:02.
        cdv.start(61_500);
        assertEquals("00:01:02", cdv.getText().toString());
        // After 500 ms exactly 61 s remain, shown as 00:01:01.
        idle(500);
        assertEquals("00:01:01", cdv.getText().toString());
        idle(60_000);
        assertEquals("00:00:01", cdv.getText().toString());
        assertEquals(0, ends[0]);
        // The last second reaches zero and fires the end listener once.
        idle(1_000);
        assertEquals("00:00:00", cdv.getText().toString());
        assertEquals(1, ends[0]);
        // Further time passing does not fire the end again.
        idle(5_000);
        assertEquals(1, ends[0]);
        // stop() keeps the display and never reports an end
        cdv.start(3_000);
        cdv.stop();
        idle(5_000);
        assertEquals("00:00:03", cdv.getText().toString());
        assertEquals(1, ends[0]);
    }

    @Test
    public void newLineLayoutWrapsLabelsThatDoNotFit() {
        NewLineLayout layout = new NewLineLayout(mContext);
        int[] widths = {40, 40, 40, 120, 40};
        List<Integer> indexes = new ArrayList<>();
        // Every line is 100 wide.
        layout.init(100);
        layout.setGetItemCount(() -> widths.length);
        // The callback gets each view with its item position and its index within its line. The
        // 5-pixel right margin it sets counts toward the line's width.
        layout.setAdd((view, position, index) -> {
            ((LinearLayout.LayoutParams) view.getLayoutParams()).rightMargin = 5;
            indexes.add(index);
        });
        layout.setGetView((context, position) -> {
            View view = new View(context);
            view.setLayoutParams(new LinearLayout.LayoutParams(widths[position], 10));
            return view;
        });
        layout.refresh();
        // 45 + 45 fit in 100, a third does not; a label wider than the line gets a line of its own
        int[] perLine = new int[layout.getChildCount()];
        for (int i = 0; i < perLine.length; i++) {
            perLine[i] = ((LinearLayout) layout.getChildAt(i)).getChildCount();
        }
        // Traced with margins, the widths are 45, 45, 45, 125 and 45. The first two share line
        // one. The third starts line two. 125 cannot join it and takes line three alone, and the
        // last 45 starts line four. The index restarts on each line, giving 0, 1, 0, 0, 0.
        assertEquals("[2, 1, 1, 1]", Arrays.toString(perLine));
        assertEquals(Arrays.asList(0, 1, 0, 0, 0), indexes);
        // refresh() rebuilds instead of adding
        layout.refresh();
        assertEquals(4, layout.getChildCount());
    }

    @Test
    public void payPwdTakesSixDigitsAndReportsWhenFull() {
        PayPwdEditText editText = new PayPwdEditText(mContext);
        List<String> full = new ArrayList<>();
        editText.setOnTextFull(full::add);
        // The non-digit is dropped as the text is set, leaving 1234, which is not yet full.
        editText.setText("12a34");
        assertEquals("1234", editText.getText().toString());
        assertEquals(0, full.size());
        // Appending stops at six digits, so 78 is discarded. The full callback gets 123456 exactly
        // once.
        editText.append("5678");
        assertEquals("123456", editText.getText().toString());
        assertEquals(Arrays.asList("123456"), full);
    }
}
