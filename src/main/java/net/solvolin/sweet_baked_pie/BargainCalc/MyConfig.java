/*
 * Shows the settings screen built from the pref XML and keeps its tax-rate summaries in step with
 * the stored values. onCreate loads the preferences, turns on the action bar up button and
 * subtitle, writes both tax-rate summaries, and hooks the license and privacy entries to one click
 * handler. Between onResume and onPause a shared-preference listener rewrites a tax-rate summary
 * whenever that key changes. A click on license or privacy calls showDialog, which goes through
 * onCreateDialog to dialogPrivacy to build a dialog showing HTML text. The up button finishes the
 * activity.
 */
package net.solvolin.sweet_baked_pie.BargainCalc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

///////////////////////////////////////////////////////////////////
/////<ボタンの動作>
 /////<リスナは値に変更が加えられたときのみ起動される>
 /////<保存/復元は自前実装ではなく、自動>
 // ?cfgCurrency   EditTextPreference  設定時反映OK 復元時(onResume)反映OK 通貨記号
 // ?cfgMixedVat   CheckBoxPreference  設定時反映OK 復元時(onResume)反映OK 内税設定
 // ?cfgVatPerc1   EditTextPreference  設定時反映OK 復元時(onResume)反映OK 消費税(1)の税率
 // ?cfgSymAfter   CheckBoxPreference  設定時反映OK 復元時(onResume)反映OK 通貨記号を値の後に配置
 // ?cfgQuanUnit   EditTextPreference  設定時反映OK 復元時(onResume)反映OK 数量の単位
 // ?cfgOpenSrcL   Preference          設定時反映OK 復元時(onResume)反映OK ライセンス色々
///////////////////////////////////////////////////////////////////

public class MyConfig
extends PreferenceActivity
{
  //ダイアログボックスの対象を分ける
  static final int DIALOG_LICE = 611;
  /**
   * Paired with DIALOG_LICE as the ids passed to showDialog and switched on in onCreateDialog, so
   * the two values must differ.
   */
  static final int DIALOG_PRIV = 612;
  //
  static final String[] EDITTEXT_KEY = {"cfgVatPerc1", "cfgVatPerc2"};


///////////////////////////////////////////////////////////////////
/////<リスナ>
///////////////////////////////////////////////////////////////////
  private SharedPreferences.OnSharedPreferenceChangeListener chgHdr
  = new SharedPreferences.OnSharedPreferenceChangeListener() {

    // Runs for each changed key while registered; only keys listed in EDITTEXT_KEY get their
    // summary refreshed, and a null key is skipped.
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
      debug("onSharedPreferenceChanged key=" + key);
      if (key != null) {
        for (String s : EDITTEXT_KEY) {
          if (key.equals(s)) {
            //EditTextPreferenceのsummaryに入力値を反映
            setSummaryPreference(key);
            break;
          }
        }
      }
    }
  };

  ///////////////////////////////////////////////////////////////////
  //モーダルダイアログボックスの押下時(選択したkeyを渡す)
  private Preference.OnPreferenceClickListener privacyHdr = new Preference.OnPreferenceClickListener() {
    public boolean onPreferenceClick(Preference preference) {
      String k = preference.getKey();
      if (k != null) {
        if (k.equals("cfgOpenSrcL")) {
          showDialog(DIALOG_LICE);
        }
        else
        if (k.equals("cfgPrivacyP")) {
          showDialog(DIALOG_PRIV);
        }
      }
      // Returning true marks the click as handled, for any key, including keys other than the two
      // dialog entries.
      return true;
    }
  };



///////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.pref);

    //ActionBarのUP有効化
    MyUty.setHomeButtonEnabled(this, true);
    MyUty.setDisplayHomeAsUpEnabled(this, true);
    MyUty.setSubTitle(this, R.string.menu_config);

    //EditTextPreferenceの編集後のsummary書き換え
    for (String s : EDITTEXT_KEY) {
      // Sets the first summaries here, because the change listener only fires after a value is
      // edited and is not registered until onResume.
      setSummaryPreference(s);
    }

    //ダイアログボックス起動
    Preference prefL = findPreference("cfgOpenSrcL");
    Preference prefP = findPreference("cfgPrivacyP");
    // Either entry may be absent from the XML, so each is checked before the handler is attached.
    if (prefL != null)
    prefL.setOnPreferenceClickListener(privacyHdr);
    if (prefP != null)
    prefP.setOnPreferenceClickListener(privacyHdr);
  }//onCreate


///////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////
  private void setSummaryPreference(String k) {
    // Reads the stored text, forces it to an integer from 0 to 99, writes that back as the stored
    // value, and shows it with a percent sign.
    Preference pref = findPreference(k);

    if ( (pref != null) && (pref instanceof EditTextPreference) ) {
      EditTextPreference ep = (EditTextPreference) pref;
      String sv = ep.getText();
      int vv = 0;
      if (sv != null && sv.length() != 0) {
        // A parse failure leaves vv at 0.
        try { vv = Integer.parseInt(sv); }
        catch (Exception e) { }
      }
      // For example, "10" stays 10 and shows "10%", while "150", "-3", "abc" or an empty entry all
      // become 0 and show "0%".
      if (vv < 0 || vv >= 100) vv = 0;
      sv = String.valueOf(vv);
      ep.setText(sv);
      ep.setSummary(sv + "%");
    }
  }


///////////////////////////////////////////////////////////////////
//
// ポーズ/復帰
//
///////////////////////////////////////////////////////////////////
  @Override
  protected void onResume() {
    super.onResume();
    // The listener is attached only while the screen is in front and is removed again in onPause,
    // so it is never left registered after the screen goes to the background.
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(chgHdr);
  }

  @Override
  protected void onPause() {
    super.onPause();
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(chgHdr);
  }


///////////////////////////////////////////////////////////////////
//
// ダイアログボックス
//
///////////////////////////////////////////////////////////////////
  @Override
  protected AlertDialog onCreateDialog(int id) {
    super.onCreateDialog(id);
    debug("onCreateDialog id=" + id);
    AlertDialog ad = null;
    // Unknown ids fall through to the default and return null.
    switch (id) {
      case DIALOG_LICE:
        ad = dialogPrivacy(R.string.itemOpenSrcL, R.string.label_licenses);
        break;
      case DIALOG_PRIV:
        ad = dialogPrivacy(R.string.itemPrivacyP, R.string.label_privacy);
        break;
      default: break;
    }
    return ad;
  }

  @Override
  protected void onPrepareDialog (int id, Dialog ad) {
    super.onPrepareDialog(id, ad);
    debug("onPrepareDialog id=" + id);
  }


  ///////////////////////////////////////////////////////////////////
  /** モーダルダイアログボックス(ライセンス/プライバシーポリシー)の表示 */
  @SuppressLint("InflateParams")
  private AlertDialog dialogPrivacy(int res1, int res2) {
    // Wraps this activity in DiaTheme so that the inflated layout and the dialog use that style;
    // res1 gives the title and res2 the body text.
    Context context = this;
    //テーマを設定
    context = new ContextThemeWrapper(context, R.style.DiaTheme);
    //レイアウトと文字列の準備
    LayoutInflater inflater = LayoutInflater.from(context);
    View layout = inflater.inflate(R.layout.dialog_privacy, null);
    String text = getString(res2);
    // The body resource writes HTML tags with square brackets, and they become angle brackets
    // before Html.fromHtml, so "[b]A[/b]" shows a bold A. Any literal bracket in the text is
    // converted too.
    text = text.replaceAll("\\[", "<");
    text = text.replaceAll("\\]", ">");
    //テキストをセット
    TextView tv = (TextView) layout.findViewById(R.id.textViewPrivacy);
    tv.setText(Html.fromHtml(text));
    //アラートダイアログの構築
    AlertDialog.Builder ad = new AlertDialog.Builder(context);
    ad.setTitle(res1);
    ad.setView(layout);
    // The close button has no listener, so it only dismisses the dialog.
    ad.setNegativeButton(R.string.face_close, null);

    return ad.create();
  }


///////////////////////////////////////////////////////////////////
//
// オプションメニュー
//
///////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////
  //アクションバー(機器のHOMEボタンを含む)
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case android.R.id.home:
        // Both the up arrow and the device home button leave settings by finishing this activity,
        // not by starting a parent activity.
        finish(); //設定画面を閉じる
        return true;
      default: break;
    }
    return super.onOptionsItemSelected(item);
  }


  ///////////////////////////////////////////////////////////////////
  private void debug(String msg) {
    // Logs at error level, and only when BuildConfig.DEBUG is true.
    if (BuildConfig.DEBUG) Log.e("MyConfig", msg);
  }

}
