/*
 * Tests the bar-split editor, which shows the bar's beats as groups, each a box between an up and
 * a down arrow. The helpers read the editor's layout by position: group i is child 2*i of the
 * container, holding arrow, box and arrow, and one other child sits between each pair of groups.
 * open seeds TickManager's split before the activity is built, so each test starts from a known
 * grouping. The tests check that arrows keep the bar total, that approve stores the edit, and that
 * leaving any other way drops it.
 */
package com.zenvaro.metronome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BarSplitTest extends AppTest {

    static BarSplitBoxesActivity open(int[] split) {
        TickManager.GetInstance().SetBarSplit(split);
        return Robolectric.buildActivity(BarSplitBoxesActivity.class).setup().get();
    }

    /** The group sizes shown, each box between its up and down arrow. */
    static int[] groups(BarSplitBoxesActivity split) {
        ViewGroup container = split.findViewById(R.id.barsplit_choose_container);
        // (count + 1) / 2 recovers the group count from the 2n - 1 children; for example, 5
        // children give 3 groups.
        int[] shown = new int[(container.getChildCount() + 1) / 2];
        for (int i = 0; i < shown.length; i++) {
            TextView box = (TextView) ((LinearLayout) container.getChildAt(2 * i)).getChildAt(1);
            shown[i] = Integer.parseInt(box.getText().toString());
        }
        return shown;
    }

    /** Presses group i's up (0) or down (2) arrow. */
    static void arrow(BarSplitBoxesActivity split, int group, int which) {
        ViewGroup container = split.findViewById(R.id.barsplit_choose_container);
        View button = ((LinearLayout) container.getChildAt(2 * group)).getChildAt(which);
        // The assert keeps a test from pressing an arrow that is hidden for its group, which a
        // direct performClick would otherwise allow.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    @Test
    public void barDivisionOpensTheSplitAndApproveStoresIt() {
        MetronomeActivity main = startMain();
        // Position 4 of the upper spinner gives a bar of five beats, which the default grouping 3,
        // 2 then splits.
        MetreTest.pick(main, R.id.spinnerMetrumUpper, 4);
        click(main, R.id.barDivision);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric only records the started intent, so it is replayed into a new editor
        // activity here.
        BarSplitBoxesActivity split = Robolectric.buildActivity(BarSplitBoxesActivity.class, intent).setup().get();
        // A single group gets the default grouping.
        assertArrayEquals(new int[]{3, 2}, groups(split));
        // Up on group 0 takes a beat from the last group: 3, 2 becomes 4, 1, and the total stays
        // 5.
        arrow(split, 0, 0);
        assertArrayEquals(new int[]{4, 1}, groups(split));
        split.findViewById(R.id.split_approve).performClick();
        assertTrue(split.isFinishing());
        assertEquals(split.getString(R.string.toast_barsplit_ok), ShadowToast.getTextOfLatestToast());
        // The approved grouping is the one now stored in TickManager, not the default it started
        // from.
        assertArrayEquals(new int[]{4, 1}, TickManager.GetInstance().GetBarSplit());
    }

    @Test
    public void outsideTapAndBackDiscardTheEdit() {
        BarSplitBoxesActivity split = open(new int[]{3, 3});
        arrow(split, 0, 2);
        // A tap on the enclosing layout, outside the boxes, closes the editor.
        split.findViewById(R.id.barsplit_choose_enclosingLayout).performClick();
        assertTrue(split.isFinishing());
        // The down press changed only the editor's copy; TickManager still holds 3, 3.
        assertArrayEquals(new int[]{3, 3}, TickManager.GetInstance().GetBarSplit());

        split = open(new int[]{3, 3});
        arrow(split, 0, 2);
        split.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(split.isFinishing());
        assertArrayEquals(new int[]{3, 3}, TickManager.GetInstance().GetBarSplit());
    }

    @Test
    public void arrowsKeepTheBarTotal() {
        BarSplitBoxesActivity split = open(new int[]{2, 4});
        // Lowering a group before the last gives the beat to the last; past 4 it splits off.
        arrow(split, 0, 2);
        // Trace: down on group 0 of 2, 4 gives it 1 and passes the beat to the last group, making
        // 5; that is over 4, so it splits into 4 and 1, giving 1, 4, 1.
        assertArrayEquals(new int[]{1, 4, 1}, groups(split));
        // Lowering the last group adds a group of 1; raising it takes a beat from the group
        // before, which goes when it reaches 0.
        split = open(new int[]{3, 2});
        arrow(split, 1, 2);
        assertArrayEquals(new int[]{3, 1, 1}, groups(split));
        // Up on the new last group makes it 2 and takes the middle group from 1 to 0, so that
        // group goes and 3, 2 returns.
        arrow(split, 2, 0);
        assertArrayEquals(new int[]{3, 2}, groups(split));
        // A group of 1 has no down arrow, a group of 4 no up arrow.
        arrow(split, 0, 0);
        // After up on group 0, 3, 2 is 4, 1: the first group holds 4, so its up arrow (child 0) is
        // hidden, and the last holds 1, so its down arrow (child 2) is hidden.
        ViewGroup first = (ViewGroup) ((ViewGroup) split.findViewById(R.id.barsplit_choose_container)).getChildAt(0);
        assertEquals(View.INVISIBLE, first.getChildAt(0).getVisibility());
        ViewGroup last = (ViewGroup) ((ViewGroup) split.findViewById(R.id.barsplit_choose_container)).getChildAt(2);
        assertEquals(View.INVISIBLE, last.getChildAt(2).getVisibility());
    }
}
