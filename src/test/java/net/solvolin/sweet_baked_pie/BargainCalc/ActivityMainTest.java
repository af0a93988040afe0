/*
 * Drives ActivityMain under Robolectric through its own widgets: the on-screen keypad, the three
 * included input rows, the menu and the VAT spinners. It then reads back the texts, focus, radio
 * checks and smile images that the activity sets. Helpers find a view inside row 1 to 3, and they
 * type by clicking the keypad button whose face matches each character, so input goes wherever
 * focus sits. Each test starts from a new activity built in start, and results are compared as the
 * formatted strings the rows display.
 */
package net.solvolin.sweet_baked_pie.BargainCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
  /**
   * Kept beside the activity so a test can call recreate on it; after recreate, the activity field
   * must be refreshed from it.
   */
  private ActivityController<ActivityMain> controller;
  private ActivityMain activity;

  @Before
  public void start() {
    // setup takes the activity through creation to the resumed state, so views, focus and the
    // action bar exist before any test body runs.
    controller = Robolectric.buildActivity(ActivityMain.class).setup();
    activity = controller.get();
  }

  /**
   * Maps 1, 2 and 3 to the included row layouts, and any other number throws
   * ArrayIndexOutOfBoundsException. Every lookup below goes through a row, so equal ids in
   * different rows stay apart.
   */
  private View row(int n) {
    return activity.findViewById(new int[] {R.id.include1, R.id.include2, R.id.include3}[n - 1]);
  }

  private TextView text(int row, int id) {
    return (TextView) row(row).findViewById(id);
  }

  private EditText field(int row, int id) {
    return (EditText) row(row).findViewById(id);
  }

  private String shown(int row, int id) {
    return text(row, id).getText().toString();
  }

  /**
   * True only for View.VISIBLE; an invisible smile and a gone smile both count as not shown.
   */
  private boolean smile(int row, int id) {
    return row(row).findViewById(id).getVisibility() == View.VISIBLE;
  }

  private Spinner spinner(int row) {
    return (Spinner) row(row).findViewById(R.id.spinnerVat);
  }

  /**
   * Searches the keypad depth first, in child order, and returns the first button whose text
   * equals face, or null if none does. Every leaf that is not a ViewGroup is cast to ViewButton,
   * so any other leaf type in the keypad would throw ClassCastException.
   */
  private ViewButton key(ViewGroup group, String face) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      ViewButton found = child instanceof ViewGroup ? key((ViewGroup) child, face)
          : face.equals(((ViewButton) child).getText().toString()) ? (ViewButton) child : null;
      if (found != null) return found;
    }
    return null;
  }

  private ViewButton key(String face) {
    return key((ViewGroup) activity.findViewById(R.id.linearLayoutKeypad), face);
  }

  private void press(int id) {
    activity.findViewById(id).performClick();
  }

  /** Types digits and dots on the keypad into the given field. */
  private void type(EditText into, String keys) {
    // Keypad buttons write into the focused field, so focus must move before the clicks; the
    // cursor stays where the last key left it.
    into.requestFocus();
    for (char c : keys.toCharArray()) key(String.valueOf(c)).performClick();
  }

  private void enter(int row, String quantity, String price) {
    type(field(row, R.id.editTextQuant), quantity);
    type(field(row, R.id.editTextPrice), price);
  }

  private void idle() {
    // Runs tasks posted to the main looper; the tests call it after a spinner selection or dialog
    // choice, before reading the results that choice causes.
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void startShowsThreeRowsKeypadAndActionBar() {
    for (int n = 1; n <= 3; n++) {
      assertTrue(field(n, R.id.editTextQuant).isShown());
      assertTrue(field(n, R.id.editTextPrice).isShown());
      assertTrue(spinner(n).isShown());
      assertEquals("g", shown(n, R.id.textViewUnit));
      assertEquals("¥", shown(n, R.id.textViewSym1));
      assertTrue(text(n, R.id.textViewSym1).isShown());
    }
    // Row 1 quantity holds focus at start, so keypad input goes there until focus moves.
    assertTrue(field(1, R.id.editTextQuant).isFocused());
    assertTrue(activity.findViewById(R.id.linearLayoutKeypad).isShown());
    assertNotNull(activity.getActionBar());
  }

  @Test
  public void keysTypeAtCursorAndLongPressTypesOneCharacterTag() {
    EditText q1 = field(1, R.id.editTextQuant);
    type(q1, "3100");
    // Three left moves from the end of "3100" leave the cursor after the 3, where the long-pressed
    // 6 inserts its one-character tag, "*".
    press(R.id.buttonCursorL);
    press(R.id.buttonCursorL);
    press(R.id.buttonCursorL);
    assertTrue(key("6").performLongClick());
    assertEquals("3*100", q1.getText().toString());
    // A long press on 7 reports unhandled and changes nothing.
    assertFalse(key("7").performLongClick());
    assertEquals("3*100", q1.getText().toString());

    type(field(1, R.id.editTextPrice), "600");
    enter(2, "100", "300");
    // Clicking row 1's quantity radio makes that row the reference. 3*100 evaluates to 300 g, so
    // row 2's 100 g for 300 is rescaled to 300 g at 300 × 300 / 100 = ¥900.00.
    text(1, R.id.radioQuant).performClick();
    assertEquals("300.00 g", shown(2, R.id.textViewQuant));
    assertEquals("¥900.00", shown(2, R.id.textViewPrice));
  }

  @Test
  public void backspaceAndCursorKeysEditAroundTheCursor() {
    EditText q1 = field(1, R.id.editTextQuant);
    type(q1, "1234");
    // Backspace deletes the character before the cursor: "1234" with the cursor at 4 becomes
    // "123". After one left move the cursor sits at 2, so the next backspace drops the "2" and
    // leaves the cursor at 1.
    press(R.id.buttonBackspace);
    assertEquals("123", q1.getText().toString());
    press(R.id.buttonCursorL);
    press(R.id.buttonBackspace);
    assertEquals("13", q1.getText().toString());
    assertEquals(1, q1.getSelectionStart());
    press(R.id.buttonCursorR);
    assertEquals(2, q1.getSelectionStart());
    // Long presses jump the cursor to the start or the end. Backspace at 0 has nothing before it
    // and leaves the text alone, and a long-pressed backspace empties the field.
    activity.findViewById(R.id.buttonCursorL).performLongClick();
    assertEquals(0, q1.getSelectionStart());
    press(R.id.buttonBackspace);
    assertEquals("13", q1.getText().toString());
    activity.findViewById(R.id.buttonCursorR).performLongClick();
    assertEquals(2, q1.getSelectionStart());
    activity.findViewById(R.id.buttonBackspace).performLongClick();
    assertEquals("", q1.getText().toString());
  }

  @Test
  public void prevAndNextWrapRoundTheSixFields() {
    int[] order = {R.id.editTextQuant, R.id.editTextPrice};
    for (int i = 1; i <= 6; i++) {
      press(R.id.buttonNext);
      // Fields are visited quantity then price, row 1 to row 3. i % 6 / 2 + 1 gives the row, and i
      // % 2 picks price for odd i: i = 1 is row 1 price, i = 2 is row 2 quantity, and i = 6 wraps
      // to row 1 quantity.
      assertTrue(field(i % 6 / 2 + 1, order[i % 2]).isFocused());
    }
    // Prev from row 1 quantity wraps backward to the last field, row 3 price.
    press(R.id.buttonPrev);
    assertTrue(field(3, R.id.editTextPrice).isFocused());
    // A long-pressed 3 steps forward from row 3 price and wraps to row 1 quantity; a long-pressed
    // 1 then steps back again.
    activity.findViewById(R.id.buttonDigit3).performLongClick();
    assertTrue(field(1, R.id.editTextQuant).isFocused());
    activity.findViewById(R.id.buttonDigit1).performLongClick();
    assertTrue(field(3, R.id.editTextPrice).isFocused());
  }

  @Test
  public void sameQuantityRescalesPricesAndSmilesOnCheapest() {
    enter(1, "500", "300");
    enter(2, "1000", "540");
    field(1, R.id.editTextQuant).requestFocus();
    // The here button marks the focused field's row and kind as the reference, so row 1's quantity
    // radio becomes checked.
    press(R.id.buttonHere);
    assertTrue(((RadioButton) row(1).findViewById(R.id.radioQuant)).isChecked());
    // Row 2 is rescaled to 500 g: 540 × 500 / 1000 = ¥270.00, which is below row 1's ¥300.00, so
    // the price smile goes to row 2. Row 3 has no input and shows nothing.
    assertEquals("500.00 g", shown(2, R.id.textViewQuant));
    assertEquals("¥270.00", shown(2, R.id.textViewPrice));
    assertEquals("¥300.00", shown(1, R.id.textViewPrice));
    assertTrue(smile(2, R.id.imageViewSmileP));
    assertFalse(smile(1, R.id.imageViewSmileP));
    assertEquals("", shown(3, R.id.textViewPrice));
  }

  @Test
  public void samePriceRescalesQuantitiesAndSmilesOnMost() {
    enter(1, "500", "300");
    enter(2, "1000", "540");
    field(1, R.id.editTextPrice).requestFocus();
    // A long-pressed 2 with row 1 price focused checks row 1's price radio, making price the
    // shared measure.
    activity.findViewById(R.id.buttonDigit2).performLongClick();
    assertTrue(((RadioButton) row(1).findViewById(R.id.radioPrice)).isChecked());
    // Row 2's quantity for ¥300 is 1000 × 300 / 540 = 555.555…, shown to two places as 555.56 g.
    // More quantity for the same price earns the quantity smile.
    assertEquals("555.56 g", shown(2, R.id.textViewQuant));
    assertEquals("¥300.00", shown(2, R.id.textViewPrice));
    assertTrue(smile(2, R.id.imageViewSmileQ));
    assertFalse(smile(1, R.id.imageViewSmileQ));
  }

  @Test
  public void vatChosenInARowRaisesItsPriceAtOnce() {
    enter(1, "500", "300");
    enter(2, "500", "280");
    text(1, R.id.radioQuant).performClick();
    assertTrue(smile(2, R.id.imageViewSmileP));
    // Item 2 of the spinner is +10%. Applying it gives 280 × 1.10 = ¥308.00, which now exceeds row
    // 1's ¥300.00, so the smile moves to row 1.
    assertEquals("+10%", spinner(2).getAdapter().getItem(2));
    spinner(2).setSelection(2);
    idle();
    assertEquals("¥308.00", shown(2, R.id.textViewPrice));
    assertTrue(smile(1, R.id.imageViewSmileP));
    assertFalse(smile(2, R.id.imageViewSmileP));
  }

  @Test
  public void mixedVatOffHidesTheSpinners() {
    // The preference is committed before a new activity is set up, and that new activity's
    // spinners are the ones checked; the activity built in start is not used here.
    PreferenceManager.getDefaultSharedPreferences(activity).edit()
        .putBoolean("cfgMixedVat", false).commit();
    activity = Robolectric.setupActivity(ActivityMain.class);
    for (int n = 1; n <= 3; n++) assertEquals(View.GONE, spinner(n).getVisibility());
  }

  @Test
  public void clearAllEmptiesEverythingAndCancelKeepsIt() {
    enter(1, "500", "300");
    // Spinner item 1 carries the first configured rate. With the default 8%, row 1 shows 300 ×
    // 1.08 = ¥324.00.
    spinner(1).setSelection(1);
    idle();
    text(1, R.id.radioQuant).performClick();

    shadowOf(activity).clickMenuItem(R.id.menu_clear);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // Item 1 of the clear dialog leaves inputs and results as they were. Item 0 below empties the
    // fields and results, resets the spinner to item 0, unchecks the radio and returns focus to
    // row 1 quantity.
    shadowOf(dialog).clickOnItem(1);
    assertEquals("500", shown(1, R.id.editTextQuant));
    assertEquals("¥324.00", shown(1, R.id.textViewPrice));

    shadowOf(activity).clickMenuItem(R.id.menu_clear);
    dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    shadowOf(dialog).clickOnItem(0);
    idle();
    assertEquals("", shown(1, R.id.editTextQuant));
    assertEquals("", shown(1, R.id.editTextPrice));
    assertEquals("", shown(1, R.id.textViewPrice));
    assertEquals(0, spinner(1).getSelectedItemPosition());
    assertFalse(((RadioButton) row(1).findViewById(R.id.radioQuant)).isChecked());
    assertTrue(field(1, R.id.editTextQuant).isFocused());
  }

  @Test
  public void recreationKeepsFieldsRadioAndVatAndRecomputes() {
    enter(1, "500", "300");
    enter(2, "1000", "540");
    spinner(2).setSelection(1);
    idle();
    text(1, R.id.radioQuant).performClick();

    // Recreation goes through the controller so the activity is torn down and rebuilt; the
    // activity field must be replaced with the new instance.
    activity = controller.recreate().get();
    idle();
    assertEquals("500", shown(1, R.id.editTextQuant));
    assertEquals("540", shown(2, R.id.editTextPrice));
    assertTrue(((RadioButton) row(1).findViewById(R.id.radioQuant)).isChecked());
    assertEquals(1, spinner(2).getSelectedItemPosition());
    assertEquals(0, spinner(1).getSelectedItemPosition());
    // The result is recomputed, not just restored: row 2's 540 with item 1 (8%) is 583.20, and
    // scaled to 500 g that gives 583.20 × 500 / 1000 = ¥291.60.
    assertEquals("¥291.60", shown(2, R.id.textViewPrice));
  }

  @Test
  public void adBannerTakesItsRequest() {
    // Reads the activity's adView and adRequest fields directly, which relies on this test sharing
    // ActivityMain's package.
    assertSame(activity.findViewById(R.id.adView), activity.adView);
    assertNotNull(activity.adRequest);
  }

  @Test
  public void rowsWithoutAUsableValueStayBlank() {
    enter(1, "500", "300");
    type(field(2, R.id.editTextQuant), "100");
    type(field(3, R.id.editTextQuant), "3.");
    // Row 3 quantity becomes "3.*", which does not evaluate, and row 2 has no price. Neither row
    // gets a result or a smile, which leaves row 1 alone as cheapest.
    key("6").performLongClick();
    type(field(3, R.id.editTextPrice), "90");
    text(1, R.id.radioQuant).performClick();
    assertEquals("3.*", shown(3, R.id.editTextQuant));
    for (int n = 2; n <= 3; n++) {
      assertEquals("", shown(n, R.id.textViewQuant));
      assertEquals("", shown(n, R.id.textViewPrice));
      assertFalse(smile(n, R.id.imageViewSmileP));
    }
    assertTrue(smile(1, R.id.imageViewSmileP));
  }

  @Test
  public void rowsThatTieAfterRoundingBothSmile() {
    // Scaled to 3, row 2 costs 2.00001 × 3 / 6 = 1.000005, which is shown as ¥1.00 like row 1, and
    // the two rows are treated as tied.
    enter(1, "3", "1");
    enter(2, "6", "2.00001");
    text(1, R.id.radioQuant).performClick();
    assertTrue(smile(1, R.id.imageViewSmileP));
    assertTrue(smile(2, R.id.imageViewSmileP));
  }

  @Test
  public void referenceRowWithoutValueLeavesEveryResultBlank() {
    // Rows 2 and 3 are filled, but the chosen reference, row 1, is empty. There is then no base to
    // rescale against, and no row shows a price or a smile.
    enter(2, "500", "300");
    enter(3, "1000", "540");
    text(1, R.id.radioQuant).performClick();
    for (int n = 1; n <= 3; n++) {
      assertEquals("", shown(n, R.id.textViewPrice));
      assertFalse(smile(n, R.id.imageViewSmileP));
    }
  }
}
