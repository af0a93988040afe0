package net.solvolin.sweet_baked_pie.BargainCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
  private ActivityMain activity;

  @Before
  public void start() {
    activity = Robolectric.setupActivity(ActivityMain.class);
  }

  private View row(int n) {
    return activity.findViewById(new int[] {R.id.include1, R.id.include2, R.id.include3}[n - 1]);
  }

  private TextView text(int row, int id) {
    return (TextView) row(row).findViewById(id);
  }

  @Test
  public void startShowsThreeRowsKeypadAndActionBar() {
    for (int n = 1; n <= 3; n++) {
      assertTrue(text(n, R.id.editTextQuant).isShown());
      assertTrue(text(n, R.id.editTextPrice).isShown());
      assertTrue(row(n).findViewById(R.id.spinnerVat).isShown());
      assertEquals("g", text(n, R.id.textViewUnit).getText().toString());
      assertEquals("¥", text(n, R.id.textViewSym1).getText().toString());
      assertTrue(text(n, R.id.textViewSym1).isShown());
    }
    assertTrue(text(1, R.id.editTextQuant).isFocused());
    assertTrue(activity.findViewById(R.id.linearLayoutKeypad).isShown());
    assertTrue(activity.findViewById(R.id.adView).isShown());
    assertNotNull(activity.getActionBar());
  }
}
