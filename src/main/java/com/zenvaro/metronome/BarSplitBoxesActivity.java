/*
 * Lets the user break the current bar into groups of beats, each from 1 to 4, drawn as boxes
 * joined by plus signs, with up and down arrows. onResume copies the split and bar length from
 * TickManager, fills in a default grouping when the split has a single group, and builds the
 * views. Each arrow tap changes one group, lets splitLogic rebalance the array toward the bar
 * length, and rebuilds every view. Approve writes the split back to TickManager after checking
 * that barSum still matches its bar length; back, a tap on the enclosing layout, or the activity
 * stopping closes it without saving.
 */
package com.zenvaro.metronome;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

//activity for choose bar split
public class BarSplitBoxesActivity extends Activity {
  /**
   * Largest group size: the up arrow hides at this value, and splitLogic caps a group here and
   * moves the excess into a new last group.
   */
  private static final int MAXBOUND = 4;
  /**
   * Smallest group size; the down arrow hides at or below it, so a group is not lowered to 0 by
   * its own arrow.
   */
  private static final int MINBOUND = 1;
  /**
   * Working group sizes, left to right; calcSplit and splitLogic replace the whole array, so the
   * click handlers always index the current one.
   */
  int[] currentSplit;
  /**
   * Beats in the bar, read from TickManager on resume; splitLogic steers the sum of currentSplit
   * toward it.
   */
  int barSum;

  //Kill this activity when this is close
  protected void onStop() {
    super.onStop();
    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // Back closes without saving the split.
        quitSection(false);
        break;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.barsplit_choose);
    // A tap on the surrounding area dismisses without saving; only the approve button saves.
    findViewById(R.id.barsplit_choose_enclosingLayout).setOnClickListener(view -> quitSection(false));
    findViewById(R.id.split_approve).setOnClickListener(view -> quitSection(true));
  }

  @Override
  protected void onResume() {
    // The split and the bar length are read again on every resume. The split is a copy, so that
    // only approve changes TickManager's. A single-group split then gets a default grouping.
    currentSplit = TickManager.GetInstance().GetBarSplit().clone();
    barSum = TickManager.GetInstance().GetMetrumLength();
    calcSplit();
    refreshView();
    super.onResume();
  }

  /**
   * Only a single-group split is replaced. For bar lengths 1 to 21 the switch picks groups of 4, 3
   * and 2 that add up to barSum, e.g. 7 becomes {4, 3} and 16 becomes {4, 4, 3, 3, 2}; lengths 1
   * to 3 stay one group.
   */
  private void calcSplit() {
    //nothin to change now
    if (currentSplit.length > 1) return;

    //set a default
    switch (barSum) {
      case 1:
        currentSplit = new int[]{1};
        break;
      case 2:
        currentSplit = new int[]{2};
        break;
      case 3:
        currentSplit = new int[]{3};
        break;
      case 4:
        currentSplit = new int[]{2, 2};
        break;
      case 5:
        currentSplit = new int[]{3, 2};
        break;
      case 6:
        currentSplit = new int[]{3, 3};
        break;
      case 7:
        currentSplit = new int[]{4, 3};
        break;
      case 8:
        currentSplit = new int[]{3, 3, 2};
        break;
      case 9:
        currentSplit = new int[]{3, 3, 3};
        break;
      case 10:
        currentSplit = new int[]{4, 3, 3};
        break;
      case 11:
        currentSplit = new int[]{4, 4, 3};
        break;
      case 12:
        currentSplit = new int[]{3, 3, 3, 3};
        break;
      case 13:
        currentSplit = new int[]{4, 3, 3, 3};
        break;
      case 14:
        currentSplit = new int[]{4, 4, 3, 3};
        break;
      case 15:
        currentSplit = new int[]{4, 4, 4, 3};
        break;
      case 16:
        currentSplit = new int[]{4, 4, 3, 3, 2};
        break;
      case 17:
        currentSplit = new int[]{4, 4, 3, 3, 3};
        break;
      case 18:
        currentSplit = new int[]{4, 4, 4, 3, 3};
        break;
      case 19:
        currentSplit = new int[]{4, 4, 4, 4, 3};
        break;
      case 20:
        currentSplit = new int[]{4, 4, 4, 3, 3, 2};
        break;
      case 21:
        currentSplit = new int[]{4, 4, 4, 3, 3, 3};
        break;
      // Lengths outside 1 to 21 keep the single group as it was read.
      default:
        break;
    }
  }

  //when you want to close this section
  private void quitSection(boolean approve) {
    // With approve false the screen just closes. With approve true, a barSum that no longer
    // matches TickManager's bar length shows a toast, chosen by whether barSum exceeds 21, and
    // keeps the screen open.
    if (approve) {
      //check if al is ok
      if (barSum != TickManager.GetInstance().GetMetrumLength()) {
        if (barSum > 21) {
          Toast.makeText(this, R.string.toast_barsplit_bigger, Toast.LENGTH_LONG).show();
        } else {
          Toast.makeText(this, R.string.toast_barsplit_miss, Toast.LENGTH_LONG).show();
        }
        return;
      }

      //set a new split
      TickManager.GetInstance().SetBarSplit(currentSplit);
      Toast.makeText(this, R.string.toast_barsplit_ok, Toast.LENGTH_LONG).show();
      finish();
    } else {
      finish();
    }
  }

  /**
   * Runs after a click has already moved one group by one beat, to bring the total back to barSum.
   * lastBox tells whether that group was the last one: the last group is balanced by changing the
   * group before it or by appending a group, while any other group is balanced by changing the
   * last group.
   */
  private void splitLogic(Boolean lastBox) {
    int[] newSplit = null;

    if (lastBox) {
      int sum = 0;
      for (int i = 0; i < currentSplit.length; i++) sum = sum + currentSplit[i];

      if (sum > barSum) {
        int index;
        // On its first pass this takes a beat from the second-to-last group when that group is
        // positive, e.g. up on the last of {3, 1, 2} with barSum 6 gives {3, 1, 3}, then {3, 0,
        // 3}, and the zero is dropped below to leave {3, 3}.
        for (index = currentSplit.length - 2; index >= 0; index++) {
          if (currentSplit[index] > 0) {
            currentSplit[index]--;
            break;
          }
        }

        int hits = 0;
        for (int i = 0; i < currentSplit.length; i++) {
          if (currentSplit[i] <= 0) hits++;
        }

        // The rebuilt array leaves out every group that reached 0.
        newSplit = new int[currentSplit.length - hits];

        int inc = 0;
        for (int i = 0; i < currentSplit.length; i++) {
          if (currentSplit[i] != 0) {
            newSplit[inc] = currentSplit[i];
            inc++;
          }
        }

      } else if (sum < barSum) {
        // Lowering the last group leaves the bar one beat short, so a group of 1 is appended, e.g.
        // {3, 3, 2} down on the last gives {3, 3, 1}, then {3, 3, 1, 1}.
        newSplit = new int[currentSplit.length + 1];
        for (int i = 0; i < currentSplit.length; i++) {
          newSplit[i] = currentSplit[i];
        }

        newSplit[newSplit.length - 1] = 1;
      } else {
        Log.d("?", "How I get fired?");

      }
    } else {
      int sum = 0;
      for (int i = 0; i < currentSplit.length; i++) sum = sum + currentSplit[i];

      // A change to an earlier group is undone on the last group, e.g. up on the first of {4, 3,
      // 1} with barSum 8 gives {4, 4, 1}, then {4, 4, 0}, which shrinks to {4, 4}.
      if (sum > barSum) {
        currentSplit[currentSplit.length - 1]--;
      } else if (sum < barSum) {
        currentSplit[currentSplit.length - 1]++;
      } else {
        Log.d("?", "How I get fired?");
      }

      int hits = 0;
      int toExpand = 0;

      for (int i = 0; i < currentSplit.length; i++) {
        if (currentSplit[i] == 0) hits++;
        if (currentSplit[i] > MAXBOUND) toExpand++;
      }

      // Zero groups are dropped and each group above MAXBOUND adds one slot, e.g. down on the
      // first of {4, 4} with barSum 8 gives {3, 4}, then {3, 5}, which becomes {3, 4, 1}.
      newSplit = new int[currentSplit.length - hits + toExpand];

      int inc = 0;
      for (int i = 0; i < currentSplit.length; i++) {
        if (currentSplit[i] != 0) {
          if (currentSplit[i] > MAXBOUND) {
            newSplit[inc] = MAXBOUND;
            // The excess above MAXBOUND goes into the final slot of the new array, while MAXBOUND
            // stays in the group's own place.
            newSplit[newSplit.length - 1] = currentSplit[i] - MAXBOUND;
            inc++;
          } else {
            newSplit[inc] = currentSplit[i];
            inc++;
          }
        }
      }
    }
    currentSplit = newSplit;
  }

  /**
   * Rebuilds the whole row from currentSplit on each call: one vertical column per group with an
   * up arrow, a value box and a down arrow. All sizes are raw pixel values passed to LayoutParams.
   */
  private void refreshView() {
    LinearLayout visualContainer = findViewById(R.id.barsplit_choose_container);
    LinearLayout.LayoutParams boxShape = new LinearLayout.LayoutParams(40, 30);
    LinearLayout.LayoutParams signShape = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    signShape.gravity = Gravity.CENTER_VERTICAL;

    visualContainer.removeAllViews();
    for (int i = 0; i < currentSplit.length; i++) {
      LinearLayout layout = new LinearLayout(this);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setLayoutParams(new LinearLayout.LayoutParams(70, 160));
      layout.setGravity(Gravity.CENTER);

      Button valueUp = new Button(this);
      valueUp.setLayoutParams(boxShape);
      valueUp.setText("");
      valueUp.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
      valueUp.setBackgroundResource(R.drawable.split_uparrow_background);
      valueUp.setTextColor(Color.BLACK);
      valueUp.setTextSize(15);
      // Up also hides when there is only one group, because raising it would leave splitLogic no
      // earlier group to take the beat from.
      if (currentSplit[i] >= MAXBOUND || currentSplit.length == 1) {
        valueUp.setVisibility(Button.INVISIBLE);
      } else {
        valueUp.setVisibility(Button.VISIBLE);
      }

      Button valueDown = new Button(this);
      valueDown.setLayoutParams(boxShape);
      valueDown.setText("");
      valueDown.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
      valueDown.setBackgroundResource(R.drawable.split_downarrow_background);
      valueDown.setTextColor(Color.BLACK);
      valueDown.setTextSize(15);
      if (currentSplit[i] <= MINBOUND) {
        valueDown.setVisibility(Button.INVISIBLE);
      } else {
        valueDown.setVisibility(Button.VISIBLE);
      }

      LinearLayout.LayoutParams paramsBox = new LinearLayout.LayoutParams(50, 40);
      paramsBox.topMargin = 5;
      paramsBox.bottomMargin = 5;
      TextView box = new TextView(this);
      box.setLayoutParams(paramsBox);
      box.setBackgroundResource(R.drawable.simple_time_numer);
      box.setText("" + currentSplit[i]);
      box.setGravity(Gravity.CENTER);
      box.setTextColor(Color.BLACK);
      box.setTextSize(20);

      //save data in button for use in click listeners
      ViewHolder vh = new ViewHolder();
      vh.id = i;
      vh.value = box;
      vh.valueDown = valueDown;
      vh.valueUp = valueUp;
      valueUp.setTag(vh);
      valueDown.setTag(vh);
      valueUp.setOnClickListener(v -> {
        ViewHolder sh = (ViewHolder) v.getTag();
        // The order is change the group, rebalance, then redraw, so the arrows shown always match
        // the rebalanced array.
        currentSplit[sh.id]++;
        splitLogic(sh.id + 1 == currentSplit.length);
        refreshView();
      });
      valueDown.setOnClickListener(v -> {
        ViewHolder sh = (ViewHolder) v.getTag();
        currentSplit[sh.id]--;
        splitLogic(sh.id + 1 == currentSplit.length);
        refreshView();
      });

      visualContainer.addView(layout);
      layout.addView(valueUp);
      layout.addView(box);
      layout.addView(valueDown);

      // A plus sign goes only between columns, never after the last one.
      if (i + 1 < currentSplit.length) {
        TextView sign = new TextView(this);
        sign.setLayoutParams(signShape);
        sign.setText("+");
        visualContainer.addView(sign);
      }
    }
  }

  /**
   * Links a column's group index to its value box and arrows, stored as the tag of both arrows.
   */
  private static class ViewHolder {
    int id;
    TextView value;
    Button valueUp;
    Button valueDown;
  }
}
