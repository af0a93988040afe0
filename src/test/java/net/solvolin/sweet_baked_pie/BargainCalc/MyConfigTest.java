/*
 * Checks the settings screen MyConfig and how the main screen reacts to it. Each test opens it as
 * the user would, from ActivityMain's menu, and builds MyConfig from the very intent that click
 * started. Preferences are clicked through the settings ListView and edited through their own
 * dialogs. The main screen is then handed the result with receiveResult and inspected for the new
 * currency, unit, VAT rates and spinner visibility.
 */
package net.solvolin.sweet_baked_pie.BargainCalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyConfigTest {
  private ActivityMain main;
  private Intent request;
  private MyConfig config;

  /** Opens MyConfig the way the user does: the main screen's settings menu item. */
  @Before
  public void openSettings() {
    main = Robolectric.setupActivity(ActivityMain.class);
    shadowOf(main).clickMenuItem(R.id.menu_config);
    // The menu item must start MyConfig for a result under REQ_CODE_CFG; the captured intent is
    // reused later to deliver the result back.
    ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
    request = started.intent;
    assertEquals(ActivityMain.REQ_CODE_CFG, started.requestCode);
    config = Robolectric.buildActivity(MyConfig.class, request).setup().get();
    // Drains tasks posted during setup before any test touches the preference list.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Finds the list position whose item is the same Preference object as key, clicks it and drains
   * the looper. A key with no list entry is silently skipped, so a later cast or dialog read fails
   * instead.
   */
  private void click(String key) {
    ListView list = config.getListView();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (list.getAdapter().getItem(i) == config.findPreference(key)) {
        list.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
  }

  /** Types a value into an EditTextPreference's dialog and presses OK. */
  private EditTextPreference edit(String key, String value) {
    click(key);
    EditTextPreference pref = (EditTextPreference) config.findPreference(key);
    // Relies on the dialog that click opened still showing; pressing OK commits the text through
    // the preference's own save path.
    pref.getEditText().setText(value);
    ((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return pref;
  }

  private TextView rowText(int id) {
    return (TextView) main.findViewById(R.id.include1).findViewById(id);
  }

  @Test
  public void settingsShowEveryItemAndUpCloses() {
    for (String key : new String[] {"cfgCurrency", "cfgSymAfter", "cfgQuanUnit", "cfgMixedVat"}) {
      assertTrue(config.findPreference(key).isEnabled());
    }
    // Summaries show the stored rate with a percent sign, and 8% is the first rate's default.
    assertEquals("8%", config.findPreference("cfgVatPerc1").getSummary().toString());
    assertEquals("5%", edit("cfgVatPerc2", "5").getSummary().toString());
    assertEquals("5", PreferenceManager.getDefaultSharedPreferences(config)
        .getString("cfgVatPerc2", null));
    // android.R.id.home is the action bar's up item, and choosing it finishes the settings screen.
    shadowOf(config).clickMenuItem(android.R.id.home);
    assertTrue(config.isFinishing());
  }

  @Test
  public void rateOutsideRangeOrNotANumberIsStoredAsZero() {
    for (String value : new String[] {"100", "x"}) {
      // 100 is outside the accepted range and x is not a number; both are saved as "0" and
      // summarised as 0%.
      assertEquals("0%", edit("cfgVatPerc1", value).getSummary().toString());
      assertEquals("0", PreferenceManager.getDefaultSharedPreferences(config)
          .getString("cfgVatPerc1", null));
    }
  }

  @Test
  public void changedSettingsShowOnTheMainScreenAndClearOldResults() {
    // Text is set directly rather than typed, and clicking the radio still computes a result; a
    // lone reference row shows its own price unchanged.
    rowText(R.id.editTextQuant).setText("500");
    rowText(R.id.editTextPrice).setText("300");
    rowText(R.id.radioQuant).performClick();
    assertEquals("¥300.00", rowText(R.id.textViewPrice).getText().toString());

    edit("cfgCurrency", "EUR");
    click("cfgSymAfter");
    edit("cfgQuanUnit", "kg");
    edit("cfgVatPerc1", "5");
    shadowOf(config).clickMenuItem(android.R.id.home);
    // Even with RESULT_CANCELED, the main screen applies the new settings.
    shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);

    // With the symbol set to follow the amount, the leading symbol view is gone and the trailing
    // one shows EUR. The first spinner rate reads +5%, and the earlier ¥300.00 result is blanked.
    assertEquals(View.GONE, rowText(R.id.textViewSym1).getVisibility());
    assertEquals(View.VISIBLE, rowText(R.id.textViewSym2).getVisibility());
    assertEquals("EUR", rowText(R.id.textViewSym2).getText().toString());
    assertEquals("kg", rowText(R.id.textViewUnit).getText().toString());
    Spinner spinner = (Spinner) main.findViewById(R.id.include1).findViewById(R.id.spinnerVat);
    assertEquals("+5%", spinner.getAdapter().getItem(1));
    assertEquals("", rowText(R.id.textViewPrice).getText().toString());

    // The spinners were visible before, so this click turns mixed VAT off, and the next result
    // hides them.
    click("cfgMixedVat");
    shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
    assertEquals(View.GONE, spinner.getVisibility());
  }

  @Test
  public void licenceAndPrivacyDialogsShowFormattedTextAndClose() {
    for (String key : new String[] {"cfgOpenSrcL", "cfgPrivacyP"}) {
      click(key);
      AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      assertTrue(dialog.isShowing());
      CharSequence text = ((TextView) dialog.findViewById(R.id.textViewPrivacy)).getText();
      // No raw [b] markup remains: the tag becomes exactly one StyleSpan in the shown text, and
      // both documents use the same textViewPrivacy view.
      assertFalse(text.toString().contains("[b]"));
      assertEquals(1, ((Spanned) text).getSpans(0, text.length(), StyleSpan.class).length);
      // The negative button closes the dialog once the looper has run.
      dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(dialog.isShowing());
    }
  }
}
