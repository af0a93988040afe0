/*
 * Runs a price-comparison screen for up to three offers, each entered as a quantity and a price
 * through an on-screen keypad instead of the soft keyboard. The user picks one row's quantity or
 * price with a radio button. Every other complete row is then scaled to that same quantity or
 * price, with VAT added first if that option is on. Smiley images mark the lowest scaled price or
 * the largest scaled quantity. Settings are read from the default SharedPreferences into the
 * static cfg fields on G, and returning from the settings screen refreshes only the labels whose
 * values changed. The parallel arrays editTexts and radioButtons share one index order, and each
 * radio tag encodes its row and field.
 */
package net.solvolin.sweet_baked_pie.BargainCalc;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DecimalFormat;

import org.javia.arity.Symbols;
import org.javia.arity.SyntaxException;

public class ActivityMain extends Activity {

	/**
	 * Passed to startActivityForResult for the settings screen and matched again in
	 * onActivityResult.
	 */
	static final int		REQ_CODE_CFG=101;			// 設定
	/**
	 * Id used with showDialog, removeDialog and onCreateDialog for the clear-all choice list.
	 */
	static final int		DIALOG_CLR  =201;
	/**
	 * Always shows two decimals, so 1.5 becomes "1.50"; values reach it already rounded by round3.
	 */
	static final DecimalFormat df12 = new DecimalFormat("0.00");

	/**
	 * The three included row layouts reuse the same child ids, so every child lookup must go
	 * through the matching include view rather than the activity.
	 */
	private	View		  include1 = null;
	private	View		  include2 = null;
	private	View		  include3 = null;

	private	EditText	    editText1Q = null;
	private	EditText	    editText1P = null;
	private	EditText	    editText2Q = null;
	private	EditText	    editText2P = null;
	private	EditText	    editText3Q = null;
	private	EditText	    editText3P = null;
	/**
	 * Ordered row by row, quantity before price; this order sets the Prev/Next cycle and matches
	 * radioButtons index for index.
	 */
	private	EditText[]	  editTexts  = null;

	/**
	 * One adapter serves all three spinners, so refilling it in changeVat updates every row's VAT
	 * choices at once.
	 */
	private	ArrayAdapter<String>	adapterVat = null;
	private	Spinner		 		spinner1 = null;
	private	Spinner		 		spinner2 = null;
	private	Spinner		 		spinner3 = null;

	private	TextView		    textView1Q = null;	// 結果表示用1(数量)
	private	TextView		    textView1P = null;	// 結果表示用1(価格)
	private	TextView		    textView2Q = null;	// 結果表示用2(数量)
	private	TextView		    textView2P = null;	// 結果表示用2(価格)
	private	TextView		    textView3Q = null;	// 結果表示用3(数量)
	private	TextView		    textView3P = null;	// 結果表示用3(価格)

	private	RadioButton		  radio1Q = null;		// 結果指定用1(数量)
	private	RadioButton		  radio1P = null;		// 結果指定用1(価格)
	private	RadioButton		  radio2Q = null;		// 結果指定用2(数量)
	private	RadioButton		  radio2P = null;		// 結果指定用2(価格)
	private	RadioButton		  radio3Q = null;		// 結果指定用3(数量)
	private	RadioButton		  radio3P = null;		// 結果指定用3(価格)
	/**
	 * Same index order as editTexts, which editText2radioButton relies on.
	 */
	private	RadioButton[]	radioButtons = null;

	private	ImageView		  smile1Q = null;		// 結果画像1(数量)
	private	ImageView		  smile1P = null;		// 結果画像1(価格)
	private	ImageView		  smile2Q = null;		// 結果画像2(数量)
	private	ImageView		  smile2P = null;		// 結果画像2(価格)
	private	ImageView		  smile3Q = null;		// 結果画像3(数量)
	private	ImageView		  smile3P = null;		// 結果画像3(価格)

	/**
	 * Fade-in played on all six result texts after each recalculation.
	 */
	private	Animation		  animRedraw = null;

	AdView adView = null;
	AdRequest adRequest = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String a = "onCreate";
		super.onCreate(savedInstanceState);
		// The bundle only affects logging here; field values are put back later by
		// onRestoreInstanceState.
		if (savedInstanceState == null) {
			debug(a+"(null)");
		} else {
			debug(a+"(savedInstanceState)");
		}

		// The soft keyboard stays hidden; input comes from the in-app keypad.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		MyUty.lockScreenAsPortrait(this);
        setContentView(R.layout.layout_main);

		//---- config
		//
        loadConfig();

		//---- inflated
		//
		include1 = findViewById(R.id.include1);
		include2 = findViewById(R.id.include2);
		include3 = findViewById(R.id.include3);

		// Both need include1 to include3, assigned just above.
		changeCurrency();
		changeUnit();

		//---- editText
		//
	    editText1Q = (EditText)include1.findViewById(R.id.editTextQuant);
	    editText1P = (EditText)include1.findViewById(R.id.editTextPrice);
	    editText2Q = (EditText)include2.findViewById(R.id.editTextQuant);
	    editText2P = (EditText)include2.findViewById(R.id.editTextPrice);
	    editText3Q = (EditText)include3.findViewById(R.id.editTextQuant);
	    editText3P = (EditText)include3.findViewById(R.id.editTextPrice);

	    editTexts = new EditText[] {
	      editText1Q, editText1P,
	      editText2Q, editText2P,
	      editText3Q, editText3P
	      };

	    // Needs the editTexts array built just above.
	    setupEditTexts();
		editText1Q.requestFocus();

		//---- spinner
		//
		adapterVat = new ArrayAdapter<String>(this, R.layout.spinner_vat);
		adapterVat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner1 = (Spinner)include1.findViewById(R.id.spinnerVat);
		spinner2 = (Spinner)include2.findViewById(R.id.spinnerVat);
		spinner3 = (Spinner)include3.findViewById(R.id.spinnerVat);

	    spinner1.setAdapter(adapterVat);
	    spinner2.setAdapter(adapterVat);
	    spinner3.setAdapter(adapterVat);

	    // Any selection, including one made by setSelection during restore or clear-all,
	    // recalculates through updateResult.
	    spinner1.setOnItemSelectedListener(spinHdr);
	    spinner2.setOnItemSelectedListener(spinHdr);
	    spinner3.setOnItemSelectedListener(spinHdr);
		// Also hides the spinners when mixed VAT is off.
		changeVat();

		//---- result
		//
	    textView1Q = (TextView)include1.findViewById(R.id.textViewQuant);
	    textView1P = (TextView)include1.findViewById(R.id.textViewPrice);
	    textView2Q = (TextView)include2.findViewById(R.id.textViewQuant);
	    textView2P = (TextView)include2.findViewById(R.id.textViewPrice);
	    textView3Q = (TextView)include3.findViewById(R.id.textViewQuant);
	    textView3P = (TextView)include3.findViewById(R.id.textViewPrice);

		smile1Q = (ImageView)include1.findViewById(R.id.imageViewSmileQ);
		smile1P = (ImageView)include1.findViewById(R.id.imageViewSmileP);
		smile2Q = (ImageView)include2.findViewById(R.id.imageViewSmileQ);
		smile2P = (ImageView)include2.findViewById(R.id.imageViewSmileP);
		smile3Q = (ImageView)include3.findViewById(R.id.imageViewSmileQ);
		smile3P = (ImageView)include3.findViewById(R.id.imageViewSmileP);

		// Needs the result texts and smiles looked up first; the screen starts with blank results
		// and hidden smiles.
		clearResult();

	    //---- radio
		//
	    radio1Q = (RadioButton)include1.findViewById(R.id.radioQuant);
	    radio1P = (RadioButton)include1.findViewById(R.id.radioPrice);
	    radio2Q = (RadioButton)include2.findViewById(R.id.radioQuant);
	    radio2P = (RadioButton)include2.findViewById(R.id.radioPrice);
	    radio3Q = (RadioButton)include3.findViewById(R.id.radioQuant);
	    radio3P = (RadioButton)include3.findViewById(R.id.radioPrice);

	    // Tag is row times ten plus field, with 0 for quantity and 1 for price; for example, 21 is
	    // row 2 price. updateResultByRadio switches on these values.
	    radio1Q.setTag(10);
	    radio1P.setTag(11);
	    radio2Q.setTag(20);
	    radio2P.setTag(21);
	    radio3Q.setTag(30);
	    radio3P.setTag(31);

	    MyUty.enlargeHitRectGrand(radio1Q,R.dimen.radio_width,R.dimen.radio_height);
		MyUty.enlargeHitRectGrand(radio1P,R.dimen.radio_width,R.dimen.radio_height);
		MyUty.enlargeHitRectGrand(radio2Q,R.dimen.radio_width,R.dimen.radio_height);
		MyUty.enlargeHitRectGrand(radio2P,R.dimen.radio_width,R.dimen.radio_height);
		MyUty.enlargeHitRectGrand(radio3Q,R.dimen.radio_width,R.dimen.radio_height);
		MyUty.enlargeHitRectGrand(radio3P,R.dimen.radio_width,R.dimen.radio_height);

	    radio1Q.setOnClickListener(radioHdr);
	    radio1P.setOnClickListener(radioHdr);
	    radio2Q.setOnClickListener(radioHdr);
	    radio2P.setOnClickListener(radioHdr);
	    radio3Q.setOnClickListener(radioHdr);
	    radio3P.setOnClickListener(radioHdr);

	    // radioHdr and the Here key uncheck all six before checking one, so only one radio is
	    // checked across all rows.
	    radioButtons = new RadioButton[] {
	      radio1Q, radio1P,
	      radio2Q, radio2P,
	      radio3Q, radio3P
	      };

	    //---- keypad
	    //
		ViewGroup layoutKeypad = (ViewGroup)findViewById(R.id.linearLayoutKeypad);
		setupCustomButtons(layoutKeypad);
		
		//---- etc
		//
		animRedraw = new AlphaAnimation(0.0f,1.0f);
		animRedraw.setDuration(250);

		//---- ad class
		try {
			adView = (AdView)findViewById(R.id.adView);
			adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} catch (Exception excp) {
		}
		
	    debug("- main -");
	    
	    //---- end of onCreate
    }

	//----------------
	//
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupEditTexts() {
		// TYPE_NULL keeps the soft keyboard from opening for these fields, while the raw input
		// type keeps them plain text with no suggestions. From Honeycomb on, the text is also made
		// selectable.
		for (EditText et: editTexts) {
			et.setInputType(InputType.TYPE_NULL);
			et.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				et.setTextIsSelectable(true);
			}
		}
	}

	/**
	 * Recurses into nested groups and attaches listeners only to non-group views; both handlers
	 * cast the view to ViewButton, so every leaf in the keypad must be one.
	 */
	private void setupCustomButtons(ViewGroup layout) {
		int i;
		View child;
	    for (i=0; i<layout.getChildCount(); i++) {
			child = layout.getChildAt(i);
			if (child instanceof ViewGroup) {
				setupCustomButtons((ViewGroup)child);
			} else {
				child.setOnClickListener(clickHdr);
				child.setOnLongClickListener(longHdr);
			}
		}
	}

	//----------------
	//
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		// Saves the six input strings, the six radio states and the three spinner positions; the
		// result texts and smiles are not saved.
		super.onSaveInstanceState(outState);

		debug("onSaveInstanceState");
		outState.putString("editText1Q",editText1Q.getText().toString());
		outState.putString("editText1P",editText1P.getText().toString());
		outState.putString("editText2Q",editText2Q.getText().toString());
		outState.putString("editText2P",editText2P.getText().toString());
		outState.putString("editText3Q",editText3Q.getText().toString());
		outState.putString("editText3P",editText3P.getText().toString());

		outState.putBoolean("radio1Q",radio1Q.isChecked());
		outState.putBoolean("radio1P",radio1P.isChecked());
		outState.putBoolean("radio2Q",radio2Q.isChecked());
		outState.putBoolean("radio2P",radio2P.isChecked());
		outState.putBoolean("radio3Q",radio3Q.isChecked());
		outState.putBoolean("radio3P",radio3P.isChecked());

		outState.putInt("spinner1",spinner1.getSelectedItemPosition());
		outState.putInt("spinner2",spinner2.getSelectedItemPosition());
		outState.putInt("spinner3",spinner3.getSelectedItemPosition());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Called after onCreate has looked up every view, so all fields used here are set; a
		// missing key yields null, which setText shows as empty.
		super.onRestoreInstanceState(savedInstanceState);

		debug("onRestoreInstanceState");
		editText1Q.setText(savedInstanceState.getString("editText1Q"));
		editText1P.setText(savedInstanceState.getString("editText1P"));
		editText2Q.setText(savedInstanceState.getString("editText2Q"));
		editText2P.setText(savedInstanceState.getString("editText2P"));
		editText3Q.setText(savedInstanceState.getString("editText3Q"));
		editText3P.setText(savedInstanceState.getString("editText3P"));

		radio1Q.setChecked(savedInstanceState.getBoolean("radio1Q",false));
		radio1P.setChecked(savedInstanceState.getBoolean("radio1P",false));
		radio2Q.setChecked(savedInstanceState.getBoolean("radio2Q",false));
		radio2P.setChecked(savedInstanceState.getBoolean("radio2P",false));
		radio3Q.setChecked(savedInstanceState.getBoolean("radio3Q",false));
		radio3P.setChecked(savedInstanceState.getBoolean("radio3P",false));

		spinner1.setSelection(savedInstanceState.getInt("spinner1", 0));
		spinner2.setSelection(savedInstanceState.getInt("spinner2", 0));
		spinner3.setSelection(savedInstanceState.getInt("spinner3", 0));
	}

	@Override
	protected void onPause() {
		// Drops the managed clear dialog so a later showDialog builds a fresh one through
		// onCreateDialog.
		super.onPause();
		debug("onPause");
		//---- dialog
		removeDialog(DIALOG_CLR);
	}

	//----------------
	//
	private void changeCurrency() {
		// Each row has one symbol label before the price and one after it; cfgSymAfter decides
		// which is shown, and both get the current currency text.
		TextView tv1a, tv1b, tv2a, tv2b, tv3a, tv3b;
		tv1a = (TextView)include1.findViewById(R.id.textViewSym1);
		tv1b = (TextView)include1.findViewById(R.id.textViewSym2);
		tv2a = (TextView)include2.findViewById(R.id.textViewSym1);
		tv2b = (TextView)include2.findViewById(R.id.textViewSym2);
		tv3a = (TextView)include3.findViewById(R.id.textViewSym1);
		tv3b = (TextView)include3.findViewById(R.id.textViewSym2);
		if (G.cfgSymAfter) {
			tv1a.setVisibility(View.GONE);
			tv2a.setVisibility(View.GONE);
			tv3a.setVisibility(View.GONE);
			tv1b.setVisibility(View.VISIBLE);
			tv2b.setVisibility(View.VISIBLE);
			tv3b.setVisibility(View.VISIBLE);
		} else {
			tv1a.setVisibility(View.VISIBLE);
			tv2a.setVisibility(View.VISIBLE);
			tv3a.setVisibility(View.VISIBLE);
			tv1b.setVisibility(View.GONE);
			tv2b.setVisibility(View.GONE);
			tv3b.setVisibility(View.GONE);
		}
		tv1a.setText(G.cfgCurrency);
		tv1b.setText(G.cfgCurrency);
		tv2a.setText(G.cfgCurrency);
		tv2b.setText(G.cfgCurrency);
		tv3a.setText(G.cfgCurrency);
		tv3b.setText(G.cfgCurrency);
	}

	private void changeUnit() {
		TextView tv1,tv2,tv3;
		tv1 = (TextView)include1.findViewById(R.id.textViewUnit);
		tv2 = (TextView)include2.findViewById(R.id.textViewUnit);
		tv3 = (TextView)include3.findViewById(R.id.textViewUnit);
		// All three rows share the one unit string.
		tv1.setText(G.cfgQuanUnit);
		tv2.setText(G.cfgQuanUnit);
		tv3.setText(G.cfgQuanUnit);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void changeVat() {
		// Spinner positions are 0 for no VAT, 1 for cfgVatPerc1 and 2 for cfgVatPerc2, the same
		// mapping getVat uses. A rate of 0 shows the no-VAT label, and a rate of 8 formats
		// label_add_vat with 8.
		int vis = G.cfgMixedVat ? View.VISIBLE : View.GONE;
		spinner1.setVisibility(vis);
		spinner2.setVisibility(vis);
		spinner3.setVisibility(vis);

		String none_vat;
		none_vat = getString(R.string.label_no_vat);
		String vat1 = (G.cfgVatPerc1==0) ? none_vat : getString(R.string.label_add_vat,G.cfgVatPerc1);
		String vat2 = (G.cfgVatPerc2==0) ? none_vat : getString(R.string.label_add_vat,G.cfgVatPerc2);

		String[] arr = new String[]{ none_vat, vat1, vat2 };
		// Clears and refills the shared adapter, using addAll where the platform has it and single
		// adds on older versions.
		adapterVat.clear();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			adapterVat.addAll(arr);
		} else {
			for (String s: arr) {
				adapterVat.add(s);
			}
		}
	}

	private void clearResult() {
		// setText(null) shows empty text; INVISIBLE keeps the smiles' space in the layout.
		textView1Q.setText(null);
		textView1P.setText(null);
		textView2Q.setText(null);
		textView2P.setText(null);
		textView3Q.setText(null);
		textView3P.setText(null);

		smile1Q.setVisibility(View.INVISIBLE);
		smile1P.setVisibility(View.INVISIBLE);
		smile2Q.setVisibility(View.INVISIBLE);
		smile2P.setVisibility(View.INVISIBLE);
		smile3Q.setVisibility(View.INVISIBLE);
		smile3P.setVisibility(View.INVISIBLE);
	}

	private void clearRadio() {
		radio1Q.setChecked(false);
		radio1P.setChecked(false);
		radio2Q.setChecked(false);
		radio2P.setChecked(false);
		radio3Q.setChecked(false);
		radio3P.setChecked(false);
	}

	/**
	 * Returns null when no input field has focus; the keypad handlers then ignore the press.
	 */
	private EditText getFocusedEditText() {
		EditText ret=null;
		for (EditText et: editTexts) {
			if (et.isFocused()) {
				ret = et;
				break;
			}
		}
		return ret;
	}

	private EditText getPrevEditText() {
		int i,n,num;
		EditText ret = null;
		num = editTexts.length;
		for (i=0; i<num; i++) {
			if (editTexts[i].isFocused()) {
				// Wraps backward: from index 0 with six fields, (0-1+6)%6 = 5 selects the last
				// field.
				n = (i-1+num) % num;
				ret = editTexts[n];
				break;
			}
		}
		return ret;
	}

	private EditText getNextEditText() {
		int i,n,num;
		EditText ret = null;
		num = editTexts.length;
		for (i=0; i<num; i++) {
			if (editTexts[i].isFocused()) {
				// Wraps forward: from index 5, (5+1)%6 = 0 returns to the first field.
				n = (i+1) % num;
				ret = editTexts[n];
				break;
			}
		}
		return ret;
	}

	private RadioButton editText2radioButton() {
		int i,num;
		RadioButton ret = null;
		num = editTexts.length;
		for (i=0; i<num; i++) {
			if (editTexts[i].isFocused()) {
				// The same index maps a field to its radio; for example, editText2P at index 3
				// gives radio2P.
				ret = radioButtons[i];
				break;
			}
		}
		return ret;
	}
	
	/**
	 * The text is evaluated as an arity expression, so "2*500" yields 1000. Empty, blank,
	 * unparsable, NaN and infinite input all yield 0.0, which updateResultByRadio treats as no
	 * value.
	 */
	private double getEdit(EditText editText) {
		double ret = 0.0;
		String s = editText.getText().toString();
		if (s.length()==0) {
			// "" -> 0
			ret = 0.0;
		} else if (s.trim().length()==0) {
			// " " -> 0
			ret = 0.0;
		} else {
			// value -> double
			Symbols symbols = new Symbols();
			try {
				ret = symbols.eval(s);
				debug("value="+ret);
				if (Double.isNaN(ret))      { ret = 0.0; }
				if (Double.isInfinite(ret)) { ret = 0.0; }
			} catch (SyntaxException excp) {
				ret = 0.0;
			}
		}
		return ret;
	}

	private String addUnit(String s) {
		// Appends the unit after a space, such as "1.50 " followed by cfgQuanUnit.
		return s+" "+G.cfgQuanUnit;
	}

	private String addSymb(String s) {
		// With the symbol before, "$" and "1.50" give "$1.50"; with it after, they give "1.50 $".
		return G.cfgSymAfter ? (s+" "+G.cfgCurrency) : (G.cfgCurrency+s);
	}
	
	private void updateResult() {
		// Uses the tag of the first checked radio; if none is checked, tag stays 0 and nothing is
		// recalculated.
		int tag = 0;
		for (RadioButton radio: radioButtons) {
			if (radio.isChecked()) {
				tag = (Integer)radio.getTag();
				break;
			}
		}
		if (tag>0) {
			updateResultByRadio(tag);
		}
	}	

	private void updateResultByRadio(int tag) {
		// Reads all six inputs, optionally adds VAT, takes the reference quantity Q and price P
		// from the tagged row, then rescales every other complete row to match.
		double q1,p1,q2,p2,q3,p3,Q,P;
		boolean quant_flg;

		q1 = getEdit(editText1Q);
		p1 = getEdit(editText1P);
		q2 = getEdit(editText2Q);
		p2 = getEdit(editText2P);
		q3 = getEdit(editText3Q);
		p3 = getEdit(editText3P);
		debug("quant1="+q1);
		debug("price1="+p1);
		debug("quant2="+q2);
		debug("price2="+p2);
		debug("quant3="+q3);
		debug("price3="+p3);

		// Adds VAT on top of each price; for example, p1 = 200 with a 10% rate gives 200 + 20 =
		// 220. loadConfig already forces both rates to 0 when mixed VAT is off.
		if (G.cfgMixedVat) {
			int vat1=0, vat2=0, vat3=0;
			vat1 = getVat(spinner1);
			vat2 = getVat(spinner2);
			vat3 = getVat(spinner3);

			// 内税額を足し込む
			if (vat1>0) { p1 += (p1*(vat1/100.0)); }
			if (vat2>0) { p2 += (p2*(vat2/100.0)); }
			if (vat3>0) { p3 += (p3*(vat3/100.0)); }
		}

		// recalc
		clearResult();
		Q=0.0;
		P=0.0;
		switch (tag) {
		case 10: case 11: { Q=q1; P=p1; break; }
		case 20: case 21: { Q=q2; P=p2; break; }
		case 30: case 31: { Q=q3; P=p3; break; }
		default:
		debug("unknown tag");
		}

		if (Q==0.0 || P==0.0) {
			return;
		}

		// Tags ending in 0 scale rows to the reference quantity and compare prices; tags ending in
		// 1 scale rows to the reference price and compare quantities.
		switch (tag) {
		case 10: case 20: case 30:
			quant_flg = true;  break;
		default:
			quant_flg = false; break;
		}

		// Rows need both values above zero. In quantity mode with Q = 500, a row with q1 = 300 and
		// p1 = 240 becomes p1 = 240 × 500/300 = 400 and q1 = 500. The reference row scales by a
		// factor of 1.
		if ((q1>0.0) && (p1>0.0)) {
			if (quant_flg) {
				p1 *= (Q/q1);
				q1 = Q;
			} else {
				// In price mode with P = 300, a row with q1 = 250 and p1 = 500 becomes q1 = 250 ×
				// 300/500 = 150 and p1 = 300.
				q1 *= (P/p1);
				p1 = P;
			}
			// Rounding to hundredths before display and comparison lets values that differ only
			// past two decimals tie exactly.
			q1=round3(q1);
			p1=round3(p1);
			textView1Q.setText(addUnit(df12.format(q1)));
			textView1P.setText(addSymb(df12.format(p1)));
		} else {
			// Incomplete rows are zeroed so the comparison below skips them; their result texts
			// stay blank.
			q1=0.0;
			p1=0.0;
		}

		if ((q2>0.0) && (p2>0.0)) {
			if (quant_flg) {
				p2 *= (Q/q2);
				q2 = Q;
			} else {
				q2 *= (P/p2);
				p2 = P;
			}
			q2=round3(q2);
			p2=round3(p2);
			textView2Q.setText(addUnit(df12.format(q2)));
			textView2P.setText(addSymb(df12.format(p2)));
		} else {
			q2=0.0;
			p2=0.0;
		}

		if ((q3>0.0) && (p3>0.0)) {
			if (quant_flg) {
				p3 *= (Q/q3);
				q3 = Q;
			} else {
				q3 *= (P/p3);
				p3 = P;
			}
			q3=round3(q3);
			p3=round3(p3);
			textView3Q.setText(addUnit(df12.format(q3)));
			textView3P.setText(addSymb(df12.format(p3)));
		} else {
			q3=0.0;
			p3=0.0;
		}

		// 安価を決める
		//
		if (quant_flg) {
			double min = 0.0;
			if (p1>0.0) { if ((min==0.0) || (p1<min)) { min=p1; } }
			if (p2>0.0) { if ((min==0.0) || (p2<min)) { min=p2; } }
			if (p3>0.0) { if ((min==0.0) || (p3<min)) { min=p3; } }
			if (min>0.0) {
				if (p1==min) { smile1P.setVisibility(View.VISIBLE); }
				if (p2==min) { smile2P.setVisibility(View.VISIBLE); }
				if (p3==min) { smile3P.setVisibility(View.VISIBLE); }
			}
		} else {
			// Zeroed rows can never equal a positive maximum, so only complete rows can be marked.
			double max = 0.0;
			if (q1>max) { max=q1; }
			if (q2>max) { max=q2; }
			if (q3>max) { max=q3; }
			if (max>0.0) {
				if (q1==max) { smile1Q.setVisibility(View.VISIBLE); }
				if (q2==max) { smile2Q.setVisibility(View.VISIBLE); }
				if (q3==max) { smile3Q.setVisibility(View.VISIBLE); }
			}
		}
		
		// Every result text fades in, including blank ones.
		textView1Q.startAnimation(animRedraw);
		textView1P.startAnimation(animRedraw);
		textView2Q.startAnimation(animRedraw);
		textView2P.startAnimation(animRedraw);
		textView3Q.startAnimation(animRedraw);
		textView3P.startAnimation(animRedraw);
	}

	private int getVat(Spinner spinner) {
		// Maps position by position as changeVat fills the list; any other position, such as one
		// reported when nothing is selected, gives 0.
		int pos = spinner.getSelectedItemPosition();
		int ret;
		switch (pos) {
		case 0: { ret=0;             break; }
		case 1: { ret=G.cfgVatPerc1; break; }
		case 2: { ret=G.cfgVatPerc2; break; }
		default:
			debug("illegal position="+pos);
			ret=0;
			break;
		}
		return ret;
	}

	/**
	 * Adds 0.5 to the value in hundredths and floors it; for example, 1.237 gives 123.7 + 0.5 =
	 * 124.2, then 124, then 1.24.
	 */
	private double round3(double x) {
		double x100 = x*100.0;
		x100 += 0.5;
		return  Math.floor(x100) / 100.0;
	}

	//----------------
	//
	@Override
	protected AlertDialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		String a = "onCreateDialog";
		debug(a+" id="+id);

		AlertDialog ad=null;
		// Only DIALOG_CLR builds a dialog; any other id returns null.
		switch (id){
		case DIALOG_CLR: { ad=dialogClear(); break; }
		default: break;
		}
		return ad;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		String a = "onPrepareDialog";
		debug(a+" id="+id);
	}

	//========================================================
	//
	@SuppressLint("InflateParams")
	private AlertDialog dialogClear() {
		// Wraps the activity in the dialog theme for the builder.
		ContextThemeWrapper ctx = new ContextThemeWrapper(this,R.style.DiaTheme);
		
		final DialogInterface.OnClickListener clickHdr = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 empties all six inputs, resets the VAT choices to none, blanks results,
				// unchecks all radios and puts focus back on the first field. Any other item only
				// closes the list.
				switch (which) {
				case 0:{
					editText1Q.setText(null);
					editText1P.setText(null);
					editText2Q.setText(null);
					editText2P.setText(null);
					editText3Q.setText(null);
					editText3P.setText(null);
					spinner1.setSelection(0);
					spinner2.setSelection(0);
					spinner3.setSelection(0);
					clearResult();
					clearRadio();
					editText1Q.requestFocus();
					break;
				}
				default: {
					break;
				}}
			}
		};

		// The list comes from the context_clr array resource; only its first entry has an action.
		String[] items = getResources().getStringArray(R.array.context_clr);
		AlertDialog.Builder adb = new AlertDialog.Builder(ctx);
		adb.setItems(items,clickHdr);
		return adb.create();
	}

	//========================================================
	//
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_config,menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_config: {
			// 設定
			Intent itConfig   = new Intent(this, MyConfig.class);
			// The result code is not checked, so onActivityResult reloads settings whenever this
			// screen returns.
			startActivityForResult (itConfig, REQ_CODE_CFG);
			break;
		}
		case R.id.menu_clear: {
			// 全クリア
			showDialog(DIALOG_CLR);
			break;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		super.onActivityResult(requestCode, resultCode, it);
		String a = "onActivityResult";
		debug(a+" req="+requestCode+" result="+resultCode);

		switch (requestCode) {
		case REQ_CODE_CFG: {
			// Snapshots the current values before loadConfig overwrites them, so only the changed
			// parts are redrawn.
			boolean oldSymAfter  = G.cfgSymAfter;
			String  oldCurrency = G.cfgCurrency;
			String  oldQuanUnit = G.cfgQuanUnit;
			boolean oldMixedVat = G.cfgMixedVat;
			int     oldVatPerc1 = G.cfgVatPerc1;
			int     oldVatPerc2 = G.cfgVatPerc2;
			
			loadConfig();
			
			boolean curr_flg=false;
			boolean unit_flg=false;
			boolean vat_flg=false;

			if (G.cfgSymAfter != oldSymAfter) { curr_flg=true; }
			// TextUtils.equals also handles null on either side.
			if (!TextUtils.equals(G.cfgCurrency,oldCurrency)) { curr_flg=true; }
			if (!TextUtils.equals(G.cfgQuanUnit,oldQuanUnit)) { unit_flg=true; }
			if (curr_flg) { changeCurrency(); }
			if (unit_flg) { changeUnit();     }

			if (G.cfgMixedVat != oldMixedVat) { vat_flg=true; }
			if (G.cfgVatPerc1 != oldVatPerc1) { vat_flg=true; }
			if (G.cfgVatPerc2 != oldVatPerc2) { vat_flg=true; }
			if (vat_flg) { changeVat(); }

			// Any change blanks the results because they were drawn with the old labels or rates.
			// Radios stay checked, and results reappear on the next radio tap, Here key or VAT
			// selection.
			if (curr_flg || unit_flg || vat_flg) {
				clearResult();
			}
		}}
	}

	//----------------
	//
	private void loadConfig() {
		// Missing currency or unit strings fall back to resources. VAT rates are stored as strings
		// and parsed with str2int; a value outside 0 to 99, such as "150", becomes 0. Turning
		// mixed VAT off forces both rates to 0.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		G.cfgSymAfter  = pref.getBoolean("cfgSymAfter",false);
		G.cfgCurrency = pref.getString("cfgCurrency",null);
		G.cfgQuanUnit = pref.getString("cfgQuanUnit",null);
		if (G.cfgCurrency==null) { G.cfgCurrency=getString(R.string.default_currency); }
		if (G.cfgQuanUnit==null) { G.cfgQuanUnit=getString(R.string.default_quanunit); }

		// Mixed VAT defaults to on when never set.
		G.cfgMixedVat = pref.getBoolean("cfgMixedVat",true);
		G.cfgVatPerc1 = str2int(pref.getString("cfgVatPerc1",null),G.DEFAULT_VATPERC1);
		G.cfgVatPerc2 = str2int(pref.getString("cfgVatPerc2",null),G.DEFAULT_VATPERC2);
		if (G.cfgVatPerc1 < 0) { G.cfgVatPerc1=0; }
		if (G.cfgVatPerc1 >= 100) { G.cfgVatPerc1=0; }
		if (G.cfgVatPerc2 < 0) { G.cfgVatPerc2=0; }
		if (G.cfgVatPerc2 >= 100) { G.cfgVatPerc2=0; }
		if (!G.cfgMixedVat) { G.cfgVatPerc1=0; }
		if (!G.cfgMixedVat) { G.cfgVatPerc2=0; }
	}

	private int str2int(String s, int def_val) {
		int i;
		// Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
		// so both return def_val.
		try {
			i = Integer.parseInt(s);
		} catch (NumberFormatException excp) {
			i = def_val;
		}
		return i;
	}

	/**
	 * Has an empty body, so every debug message is dropped.
	 */
	private void debug(String msg) {
	}

	//========================================================
	// onClick
	//
    private	OnClickListener  radioHdr = new OnClickListener( ) {
		@Override
		public void onClick(View v) {
			clearRadio();
			((RadioButton)v).setChecked(true);
			int tag = (Integer)v.getTag();
			updateResultByRadio(tag);
		}
	};

	/**
	 * Any VAT choice recalculates with whichever radio is checked.
	 */
	private	OnItemSelectedListener spinHdr = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			updateResult();
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
    };

    /**
     * Acts on the focused field. Here checks that field's radio; Prev and Next move focus in a
     * cycle; the cursor keys move by one; backspace deletes one character. Any other key inserts
     * its text at the selection start.
     */
    private	OnClickListener clickHdr = new OnClickListener () {
		@Override
		public void onClick(View v) {
			EditText editTextExe = getFocusedEditText();
			if (editTextExe==null) { return; }
			
			CharSequence face = ((ViewButton) v).getText().toString();
			if (face == null) { return; }
			int start;
			
			start = editTextExe.getSelectionStart();
			switch (v.getId()) {
			case R.id.buttonHere: {
				RadioButton radio = editText2radioButton();
				if (radio!=null) {
					clearRadio();
					radio.setChecked(true);
					updateResult();
				}
				break;
			}
			case R.id.buttonPrev: {
				EditText et = getPrevEditText();
				if (et!=null) { et.requestFocus(); }
				break;
			}
			case R.id.buttonNext: {
				EditText et = getNextEditText();
				if (et!=null) { et.requestFocus(); }
				break;
			}
			case R.id.buttonBackspace: {
				int len = editTextExe.getText().length();
				// start > 0 keeps delete from being called with a negative start.
				if (len>0 && start>0) {
					editTextExe.getText().delete(start-1, start);
				}
				break;
			}
			case R.id.buttonCursorL: {
				int len = editTextExe.getText().length();
				if (len>0 && start>0) {
					editTextExe.setSelection(start-1);
				}
				break;
			}
			case R.id.buttonCursorR: {
				int len = editTextExe.getText().length();
				if (len>0 && start<len) {
					editTextExe.setSelection(start+1);
				}
				break;
			}
			default: {
				editTextExe.getText().insert(start, face);
				break;
			}}
		} //onClick
	};

	/**
	 * Long presses give keys second roles: digits 1, 2 and 3 act as Prev, Here and Next; backspace
	 * empties the field; the cursor keys jump to the start or end; other keys insert their label.
	 * Returning true consumes the press, so no click follows.
	 */
	private	OnLongClickListener longHdr = new OnLongClickListener () {
		@Override
		public boolean onLongClick(View v) {
			EditText editTextExe = getFocusedEditText();
			// With no focused field, the press is consumed and nothing happens; a null label
			// returns false, so normal click handling follows.
			if (editTextExe==null) { return true; }
			
			String face = ((ViewButton) v).getLabel();
			if (face == null) { return false; }

			switch (v.getId()) {
			case R.id.buttonDigit1: {
				EditText et = getPrevEditText();
				if (et!=null) { et.requestFocus(); }
				break;
			}
			case R.id.buttonDigit2: {
				RadioButton radio = editText2radioButton();
				if (radio!=null) {
					clearRadio();
					radio.setChecked(true);
					updateResult();
				}
				break;
			}
			case R.id.buttonDigit3: {
				EditText et = getNextEditText();
				if (et!=null) { et.requestFocus(); }
				break;
			}
			case R.id.buttonBackspace: {
				editTextExe.setText(null);
				break;
			}
			case R.id.buttonCursorL: {
				int len = editTextExe.getText().length();
				int start = editTextExe.getSelectionStart();
				if (len>0 && start>0) {
					editTextExe.setSelection(0);
				}
				break;
			}
			case R.id.buttonCursorR: {
				int len = editTextExe.getText().length();
				int start = editTextExe.getSelectionStart();
				if (len>0 && start<len) {
					editTextExe.setSelection(len);
				}
				break;
			}
			default: {
				int start = editTextExe.getSelectionStart();
				editTextExe.getText().insert(start, face);
				break;
			}}
			
			// Reached only after a handled long press; the early returns above skip the sound.
			editTextExe.playSoundEffect(android.view.SoundEffectConstants.CLICK);
			return true;
		}
	};
	
}
