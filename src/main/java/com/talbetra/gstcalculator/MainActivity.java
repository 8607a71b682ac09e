/*
 * Runs a GST billing calculator screen. An on-screen keypad fills a quantity field and a rate
 * field, tax keys compute a per-line preview, and the next key records that line into a list with
 * a running subtotal, tax and total. updateTaxPreview fills the preview views. recordEntry reads
 * those views back and either appends a new item or replaces the one picked for editing, and edits
 * or deletes chosen through OptionsFragment adjust the totals by parsing the stored item text.
 * taxRate, taxMode and suppressInput are shared by the key handlers and the text watchers, so the
 * order in which they change matters. The keypad rows collapse and expand through chained
 * animations, in-app billing decides whether banner ads load, and SharedPreferences hold the
 * calculator mode, a first-open flag and the counter behind the upgrade and rating prompts.
 */
package com.talbetra.gstcalculator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talbetra.gstcalculator.BillItemAdapter.BillItem;
import com.talbetra.gstcalculator.billing.BillingHelper;
import com.talbetra.gstcalculator.billing.BillingResult;
import com.talbetra.gstcalculator.billing.Inventory;
import com.talbetra.gstcalculator.billing.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own click and touch listener for the keypad buttons, and receives the edit or delete
 * choice for a tapped list entry through onOptionSelected.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, OptionsFragment.OptionSelectedListener {

    Button buttonOne;
    Button buttonTwo;
    Button buttonThree;
    Button buttonFour;
    Button buttonFive;
    Button buttonSix;
    Button buttonSeven;
    Button buttonEight;
    Button buttonNine;
    Button buttonZero;
    Button buttonDot;
    Button buttonClear;
    Button buttonMode;
    Button buttonDelete;
    Button buttonPlus5;
    Button buttonPlus12;
    Button buttonPlus18;
    Button buttonPlus28;
    Button buttonMinus5;
    Button buttonMinus12;
    Button buttonMinus18;
    Button buttonMinus28;
    ImageButton buttonDown;
    ImageButton buttonNext;
    ListView itemsListView;
    BillItemAdapter itemAdapter;
    /**
     * Backing list of the adapter. Each item keeps its values as formatted text, and the running
     * totals are recovered from that text when an item is edited or removed.
     */
    ArrayList<BillItem> items;

    /**
     * The six keypad rows, which revealPanel and togglePanels slide in and out. A GONE visibility
     * on layouts[2] is used throughout as the test for a collapsed keypad.
     */
    LinearLayout[] layouts;
    LinearLayout calculationLayout;
    LinearLayout totalLayout;
    RelativeLayout adViewLayout;
    /**
     * These are captured from the views when the keypad collapses and reused when it expands. They
     * stay null until the first collapse, which is why every use is null-checked.
     */
    RelativeLayout.LayoutParams totalLayoutParams;
    RelativeLayout.LayoutParams listLayoutParams;
    RelativeLayout.LayoutParams adLayoutParams;
    BillingHelper billingHelper;

    EditText rateInput;
    EditText quantityInput;
    TextView resultView;
    TextView finalTotalView;
    TextView totalTaxView;
    TextView serialView;
    TextView subTotalView;
    TextView subResultView;
    TextView gstValueView;
    TextView taxRateView;
    TextView titleTaxView;

    /**
     * Running bill totals, kept in step with items. Each recorded line adds to them, an edited
     * line replaces its old share, and a deleted line subtracts it.
     */
    double totalAmount = 0.0;
    double subTotalAmount = 0.0;
    /**
     * Always the full tax of the bill, with both halves together, whichever split taxMode
     * displays.
     */
    double totalTaxAmount = 0.0;
    /**
     * List position from the last item tap. It stays -1 until the first tap and is read by the
     * edit and delete paths.
     */
    int selectedIndex = -1;
    String logTag = "MainActivity";
    private static int promptCount = 0;
    /**
     * Positive means the tax is added to the rate, negative means the typed rate already includes
     * that much tax, and 0 means no tax. resetInputs puts it back to 0 after each recorded line.
     */
    private double taxRate = 0.0;
    /**
     * Guard for the rate and quantity watchers. onClick clears it before each key unless a
     * tax-inclusive rate waits to be applied, and a watcher sets it before recomputing, so the
     * rate rewrite in the tax-inclusive branch does not re-enter the watcher.
     */
    private boolean suppressInput = false;
    /**
     * Static and true at start, so no ad loads until the inventory query reports that the
     * remove-ads item is not owned.
     */
    private static boolean adsRemoved = true;
    private AdView adView;
    /**
     * Static and assigned in onCreate, before any method that reads it runs.
     */
    private static SharedPreferences prefs;
    /**
     * 0 shows tax split into two equal CGST and SGST halves, and 1 shows a single IGST amount. The
     * stored item text follows the same form.
     */
    private int taxMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The input views, the item list and its adapter must exist before the buttons are wired
        // and before the adapter is attached below.
        bindInputViews();

        bindButtons();

        totalAmount = 0;

        itemsListView.setAdapter(itemAdapter);

        // The serial shows the number the next new line will receive. recordEntry treats any
        // serial above items.size() as a new line.
        serialView.setText(String.valueOf(items.size() + 1));

        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The index is kept for onOptionSelected, which OptionsFragment calls once the
                // user picks edit or delete.
                selectedIndex = i;
                new OptionsFragment().show(getSupportFragmentManager(), "Show Options");
            }
        });

        //Text Field value watcher
        rateInput.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
                // A single text change recomputes the preview once and then leaves the guard set,
                // so a rewrite of the inputs during that pass does not loop back here.
                if (!suppressInput) {
                    suppressInput = true;
                    updateTaxPreview();
                }
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
        });

        //Text Field value watcher
        quantityInput.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
                if (!suppressInput) {
                    suppressInput = true;
                    updateTaxPreview();
                }
            }
            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
        });

        rateInput.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Whatever the key, false is returned so the editor's default action handling
                // still runs.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER  || i == EditorInfo.IME_ACTION_DONE) {
                }

                return false;
            }
        });

        // Keeps the soft keyboard away from the input fields, since digits come from the on-screen
        // keypad.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));

        setupBilling();

        // This must run before checkFirstOpen and updateModeUi, because both read prefs.
        prefs = getSharedPreferences("engross_bill_calc_app_shared_prefs", Context.MODE_PRIVATE);

        checkFirstOpen();

        // Applies the stored calculator mode, which sets the quantity field, the hints, the focus
        // and the mode button label.
        updateModeUi();

    }

    private void checkFirstOpen() {
        // The flag is written before the dialog is shown, so the instructions appear only on the
        // first launch, even if the app is closed with the dialog open.
        boolean isFirstOpen = prefs.getBoolean("first_open", true);
        if (isFirstOpen) {
            prefs.edit().putBoolean("first_open", false).apply();
            showInstructions();
        }
    }

    private void bindInputViews() {

        titleTaxView = findViewById(R.id.title_tax_value);
        rateInput = findViewById(R.id.rate);
        quantityInput = findViewById(R.id.quantity);
        serialView = findViewById(R.id.current_serial_no);
        resultView = findViewById(R.id.result);
        finalTotalView = findViewById(R.id.final_total);
        subTotalView = findViewById(R.id.sub_total);
        subResultView = findViewById(R.id.sub_result);
        totalTaxView = findViewById(R.id.total_tax);
        gstValueView = findViewById(R.id.gst_value);
        taxRateView = findViewById(R.id.tax_rate);
        buttonDown = findViewById(R.id.btn_down);
        itemsListView = findViewById(R.id.items_listview);

        items = new ArrayList<>();
        itemAdapter = new BillItemAdapter(this, items);

        rateInput.setOnClickListener(this);
        quantityInput.setOnClickListener(this);

        // The focus listeners read layouts, which is filled further down in this method. That is
        // fine because they only run on later focus changes.
        quantityInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // Focusing either field expands the keypad, but only when it is collapsed.
                    if (!(layouts[2].getVisibility() == View.GONE)) {
                        //skip
                    }else {
                        revealPanel(layouts[0], 1);
                    }
                }
            }
        });

        rateInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (!(layouts[2].getVisibility() == View.GONE)) {
                        //skip
                    }else {
                        revealPanel(layouts[0], 1);
                    }
                }
            }
        });

        layouts = new LinearLayout[6];
        layouts[0] = this.findViewById(R.id.layout1);
        layouts[1] = this.findViewById(R.id.layout2);
        layouts[2] = this.findViewById(R.id.layout3);
        layouts[3] = this.findViewById(R.id.layout4);
        layouts[4] = this.findViewById(R.id.layout5);
        layouts[5] = this.findViewById(R.id.layout6);

        calculationLayout = this.findViewById(R.id.calculation_layout);
        totalLayout = this.findViewById(R.id.total_layout);
        adViewLayout = this.findViewById(R.id.adView_layout);
    }

    private void bindButtons() {
        //initiate buttons ***********************************************************************
        buttonOne = findViewById(R.id.one);
        buttonTwo = findViewById(R.id.two);
        buttonThree = findViewById(R.id.three);
        buttonFour = findViewById(R.id.four);
        buttonFive = findViewById(R.id.five);
        buttonSix = findViewById(R.id.six);
        buttonSeven = findViewById(R.id.seven);
        buttonEight = findViewById(R.id.eight);
        buttonNine = findViewById(R.id.nine);
        buttonZero = findViewById(R.id.zero);
        buttonDot = findViewById(R.id.dot);

        buttonNext = findViewById(R.id.nxt);

        buttonDelete = findViewById(R.id.del);
        buttonClear = findViewById(R.id.ac);
        buttonMode = findViewById(R.id.mode_change);

        buttonPlus5 = findViewById(R.id.plus5);
        buttonPlus12 = findViewById(R.id.plus12);
        buttonPlus18 = findViewById(R.id.plus18);
        buttonPlus28 = findViewById(R.id.plus28);
        buttonMinus5 = findViewById(R.id.minus5);
        buttonMinus12 = findViewById(R.id.minus12);
        buttonMinus18 = findViewById(R.id.minus18);
        buttonMinus28 = findViewById(R.id.minus28);


        // Every Button shares onTouch for the press tint. The two ImageButtons get
        // imageTouchListener instead, because onTouch casts its view to Button and an ImageButton
        // is not one.
        buttonOne.setOnTouchListener(this);
        buttonTwo.setOnTouchListener(this);
        buttonThree.setOnTouchListener(this);
        buttonFour.setOnTouchListener(this);
        buttonFive.setOnTouchListener(this);
        buttonSix.setOnTouchListener(this);
        buttonSeven.setOnTouchListener(this);
        buttonEight.setOnTouchListener(this);
        buttonNine.setOnTouchListener(this);
        buttonZero.setOnTouchListener(this);
        buttonDot.setOnTouchListener(this);
        buttonClear.setOnTouchListener(this);
        buttonMode.setOnTouchListener(this);
        buttonPlus5.setOnTouchListener(this);
        buttonPlus12.setOnTouchListener(this);
        buttonPlus18.setOnTouchListener(this);
        buttonPlus28.setOnTouchListener(this);
        buttonMinus5.setOnTouchListener(this);
        buttonMinus12.setOnTouchListener(this);
        buttonMinus18.setOnTouchListener(this);
        buttonMinus28.setOnTouchListener(this);
        buttonDown.setOnTouchListener(imageTouchListener);
        buttonDelete.setOnTouchListener(this);
        buttonNext.setOnTouchListener(imageTouchListener);


        //setOnClick Listener*****************************************************************

        buttonOne.setOnClickListener(this);
        buttonTwo.setOnClickListener(this);
        buttonThree.setOnClickListener(this);
        buttonFour.setOnClickListener(this);
        buttonFive.setOnClickListener(this);
        buttonSix.setOnClickListener(this);
        buttonSeven.setOnClickListener(this);
        buttonEight.setOnClickListener(this);
        buttonNine.setOnClickListener(this);
        buttonZero.setOnClickListener(this);
        buttonDot.setOnClickListener(this);
        buttonNext.setOnClickListener(this);
        buttonDelete.setOnClickListener(this);
        buttonClear.setOnClickListener(this);
        buttonDown.setOnClickListener(this);
        buttonMode.setOnClickListener(this);

        buttonPlus5.setOnClickListener(this);
        buttonPlus12.setOnClickListener(this);
        buttonPlus18.setOnClickListener(this);
        buttonPlus28.setOnClickListener(this);
        buttonMinus5.setOnClickListener(this);
        buttonMinus12.setOnClickListener(this);
        buttonMinus18.setOnClickListener(this);
        buttonMinus28.setOnClickListener(this);

        // A long press on a tax key applies that rate to the whole bill instead of the current
        // line.
        buttonPlus5.setOnLongClickListener(keyLongClickListener);
        buttonPlus12.setOnLongClickListener(keyLongClickListener);
        buttonPlus18.setOnLongClickListener(keyLongClickListener);
        buttonPlus28.setOnLongClickListener(keyLongClickListener);
        buttonMinus5.setOnLongClickListener(keyLongClickListener);
        buttonMinus12.setOnLongClickListener(keyLongClickListener);
        buttonMinus18.setOnLongClickListener(keyLongClickListener);
        buttonMinus28.setOnLongClickListener(keyLongClickListener);

        // A long press on delete clears the whole bill, meaning the items, the running totals and
        // the current inputs.
        buttonDelete.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The counter only grows when a non-empty bill is cleared. It is written with
                // commit so the value read back below already includes this clear.
                if (items.size() > 0) {
                prefs.edit().putInt("ac_count", prefs.getInt("ac_count", 0) + 1).commit();
            }
                items.clear();
                itemAdapter.notifyDataSetChanged();
                resetInputs();
                finalTotalView.setText("");
                totalTaxView.setText("");
                subTotalView.setText("");

                totalTaxAmount = 0.0;
                subTotalAmount = 0.0;
                totalAmount = 0.0;

                int count = prefs.getInt("ac_count", 0);
                // Prompts are tied to exact counter values. For example, the 9th clear of a
                // non-empty bill asks maybeShowPremiumPrompt, which still checks its own shown
                // flags, and the 14th may show the rating prompt.
                if (count == 9 || count == 19) {
                    maybeShowPremiumPrompt();
                }else if(count == 14 || count == 24) {
                    AppPrompts appPrompts = new AppPrompts(MainActivity.this);
                    appPrompts.showRatePromptIfDue();
                }

                return true;
            }
        });
    }



    /**
     * Commits the previewed line. result, subResult and gstValue come from the preview views, with
     * gstValue always the full tax. A new line is added to the totals and appended. An edited line
     * has the old item's stored values swapped out for the new ones.
     */
    private void recordEntry(double result, double subResult, double gstValue) {

        // With a zero result or an empty field nothing is recorded, and the inputs are left as
        // they are for correction.
        if (result == 0.0 || (rateInput.getText().toString().length()==0) || (quantityInput.getText().toString().length()==0)){
            return;
        }

        // The serial is items.size()+1 for a new line, or the counter of the item loaded by
        // loadItemForEdit.
        int serialNo = Integer.parseInt(serialView.getText().toString());
        if (!(serialNo <= items.size())) {

            // The totals are updated before addCurrentItem, and resetInputs runs last, because
            // addCurrentItem and updateItem read the same input fields and preview views that
            // resetInputs clears.
            totalAmount += result;
            subTotalAmount += subResult;
            totalTaxAmount += gstValue;
            String subTotalString = formatAmount(subTotalAmount);

            subTotalView.setText("SubTotal = " + subTotalString);
            if (taxMode == 0) {
                String taxValue1 = formatAmount(totalTaxAmount / 2);
                String totalTaxValue = formatAmount(totalTaxAmount);
                totalTaxView.setText("CGST = " + taxValue1 + " SGST = " + taxValue1 + " Total GST = " + totalTaxValue);
            } else {
                String taxValue1 = formatAmount(totalTaxAmount);
                totalTaxView.setText("IGST = " + taxValue1);
            }

            String totalAmountString = formatAmount(totalAmount);
            finalTotalView.setText("Total = " + totalAmountString);
            addCurrentItem();
        } else {
            // In C/SGST form the stored text is "half\nhalf" and in IGST form it is one number.
            // Taking the first line therefore gives the half tax in mode 0 and the full tax in
            // mode 1.
            double resultValue = Double.parseDouble(items.get(serialNo - 1).getGstValue().split("\n")[0]);
            if (taxMode == 0) {
                // For example, an old item stored as "9.0\n9.0" replaced by a line with gstValue
                // 36 changes the total tax by -18 + 36.
                totalTaxAmount = totalTaxAmount - 2 * resultValue + gstValue;
                String taxValue1 = formatAmount(totalTaxAmount / 2);
                String totalTaxValue = formatAmount(totalTaxAmount);
                totalTaxView.setText("CGST = " + taxValue1 + " SGST = " + taxValue1 + " Total GST = " + totalTaxValue);
            } else {
                totalTaxAmount = totalTaxAmount - resultValue + gstValue;
                String taxValue1 = formatAmount(totalTaxAmount);
                totalTaxView.setText("IGST = " + taxValue1);
            }

            // The old subtotal and result are parsed back from the item's stored text. With
            // subResult 200 over a stored "100.0", the subtotal grows by 100.
            subTotalAmount = subTotalAmount + subResult - Double.parseDouble(items.get(serialNo - 1).getSubResult());
            totalAmount = totalAmount + result - Double.parseDouble(items.get(serialNo - 1).getResult());
            String subTotalString, totalAmountString;
            subTotalString = formatAmount(subTotalAmount);
            totalAmountString = formatAmount(totalAmount);
            subTotalView.setText("SubTotal = " + subTotalString);
            finalTotalView.setText("Total = " + totalAmountString);
            updateItem(serialNo);
        }
        resetInputs();
    }

    /**
     * Recomputes the line preview from the rate and quantity fields and the current taxRate, and
     * writes the tax rate, tax, subtotal and result views that recordEntry later parses. Missing
     * or unparsable input clears only the result view.
     */
    private void updateTaxPreview() {
        try {
            if ((rateInput.getText().toString().length() > 0) && (quantityInput.getText().toString().length() > 0)) {
                double rate = Double.parseDouble(rateInput.getText().toString());
                double quantity = Double.parseDouble(quantityInput.getText().toString());
                double result;
                if (taxRate > 0) {
                    double subResult = quantity * rate;
                    // This equals taxRate/100 of the subtotal. For example, rate 100, quantity 2
                    // and 18% give subResult 200, gstValue 36 and result 236, shown as "200.0",
                    // "18.0\n18.0" and "236.0" in C/SGST mode.
                    double gstValue = 2 * (taxRate / 200) * subResult;
                    result = subResult + gstValue;

                    taxRateView.setText(String.valueOf((int) taxRate) + "%");
                    if (taxMode == 0) {
                        String gstValueString = formatAmount(gstValue / 2);
                        gstValueView.setText(gstValueString + "\n" + gstValueString);
                    } else {
                        // In IGST mode the whole tax is shown on one line, for example "36.0".
                        String gstValueString = formatAmount(2 * (gstValue / 2));
                        gstValueView.setText(gstValueString);
                    }

                    String subResultString = formatAmount(subResult);
                    subResultView.setText(subResultString);

                    String resultString = formatAmount(result);
                    resultView.setText(resultString);
                } else if (taxRate < 0) {
                    // The entered amount already includes tax: split it into net rate and tax
                    double gstAmount = 0, subTotal = 0, newRate = 0;

                    // The rate is treated as gross, so the tax share per unit is t/(100+t) of it,
                    // with t equal to -taxRate. With rate 118 at -18 that is 18/118 × 118 = 18,
                    // leaving a net rate of 100, and with quantity 2 the subtotal is 200, the tax
                    // is 36 and the result is 236.
                    gstAmount = (-taxRate / (100 - taxRate)) * rate;
                    newRate = rate - gstAmount;
                    subTotal = newRate * quantity;
                    gstAmount = gstAmount * quantity;

                    String rateString = formatAmount(newRate);
                    // This rewrites the rate field with the net rate. The watchers skip it because
                    // onClick set suppressInput before calling here.
                    rateInput.setText(rateString);
                    taxRateView.setText(String.valueOf((int) (-taxRate)) + "%");
                    if (taxMode == 0) {
                        String gstValueString = formatAmount(gstAmount / 2);
                        gstValueView.setText(gstValueString + "\n" + gstValueString);
                    } else {
                        String gstValueString = formatAmount(2 * (gstAmount / 2));
                        gstValueView.setText(gstValueString);
                    }

                    String subResultString = formatAmount(subTotal);
                    subResultView.setText(subResultString);

                    // The result is the gross amount exactly as typed times the quantity, so the
                    // line total does not change when the tax is split out.
                    String resultString = formatAmount(rate * quantity);
                    resultView.setText(resultString);
                    // The rate field now holds the net rate, so later keys add the tax to it.
                    taxRate = -taxRate;
                } else {
                    // With no tax the subtotal and the result are the same product, and the tax
                    // shows a plain "0".
                    taxRateView.setText("0%");
                    gstValueView.setText("0");
                    String resultString = formatAmount(quantity * rate);
                    subResultView.setText(resultString);
                    resultView.setText(resultString);
                }
            } else {
                // With either field empty there is no line to preview, and the empty result view
                // makes onNextClicked's parse fail, so nothing gets recorded.
                resultView.setText("");
            }
        } catch (Exception e) {
            resultView.setText("");
        }
    }

    /**
     * Shows the tax for the whole bill at taxRate, based on subTotalAmount, and rewrites only the
     * total views. The running totals and items are not changed, so the next recorded line
     * overwrites this text.
     */
    private void showTaxBreakdown() {
        double gstValue;
        double result;
        if (taxRate > 0) {
            if (taxMode == 0) {
                // For example, a subtotal of 1000 at 18% gives 90 for each half, so "Total GST =
                // 180.0" and "Total = 1180.0".
                gstValue = subTotalAmount * (taxRate / 200);
                String gstValueString = formatAmount(gstValue);
                String gstValue2String = formatAmount(2 * gstValue);
                result = subTotalAmount + (2 * gstValue);
                totalTaxView.setText("@" + String.valueOf((int) taxRate) + "% CGST = " + gstValueString + " SGST = " + gstValueString + " Total GST = " + gstValue2String);
                String resultString = formatAmount(result);
                finalTotalView.setText("Total = " + resultString);
            } else {
                // In IGST mode the full rate applies once, so 1000 at 18% gives 180 and a total of
                // 1180.
                gstValue = subTotalAmount * (taxRate/ (100));
                String gstValueString = formatAmount(gstValue);
                totalTaxView.setText("@" + String.valueOf((int) taxRate) + "% IGST = " + gstValueString);
                String resultString = formatAmount(gstValue + subTotalAmount);
                finalTotalView.setText("Total = " + resultString);
            }
        } else if (taxRate < 0) {
            // The subtotal is treated as tax-inclusive. With 1180 at -18 this gives 18/118 × 1180
            // = 180, and the subtotal line then shows "1000.0".
            gstValue = ((-taxRate / (100 + -taxRate)) * subTotalAmount);
            String gstValueString = formatAmount(gstValue);
            if (taxMode == 0) {
                String gstTotalValueString = formatAmount(gstValue / 2);
                totalTaxView.setText("@" + String.valueOf((int) taxRate) + "% CGST = " + gstTotalValueString + " SGST = " + gstTotalValueString + " Total GST = " + gstValueString);
            } else {
                totalTaxView.setText("@" + String.valueOf((int) taxRate) + "% IGST = " + gstValueString);
            }
            String totalValueString = formatAmount(subTotalAmount - gstValue);
            subTotalView.setText("Subtotal = " + totalValueString);
        }
    }

    /**
     * Appends the previewed line as a new item, copying the displayed text as it stands. This is
     * why the preview views must still hold this line's values when it is called.
     */
    private void addCurrentItem() {
        String quantity, rateString, subResultString, gstValueString, resultString, taxRateString;
        quantity = quantityInput.getText().toString();
        rateString = rateInput.getText().toString();
        subResultString = subResultView.getText().toString();
        gstValueString = gstValueView.getText().toString();
        resultString = resultView.getText().toString();
        taxRateString = taxRateView.getText().toString();

        // Counters start at 1 and match the serial shown for a new line.
        items.add(new BillItem(items.size() + 1, quantity, rateString, subResultString, taxRateString, gstValueString, resultString));
        itemAdapter.notifyDataSetChanged();
        // Scrolls so the newly added last row is visible.
        itemsListView.smoothScrollToPosition(itemAdapter.getCount() - 1);
    }

    /**
     * Overwrites the item at position serialNo-1 with the current inputs and preview text.
     * serialNo is the 1-based counter, so it must be at least 1 and at most items.size().
     */
    private void updateItem(int serialNo) {

        BillItem item = items.get(serialNo - 1);
        String quantity, rateString, subResultString, gstValueString, resultString, taxRateString;
        quantity = quantityInput.getText().toString();
        rateString = rateInput.getText().toString();
        resultString = resultView.getText().toString();
        subResultString = subResultView.getText().toString();
        gstValueString = gstValueView.getText().toString();
        taxRateString = taxRateView.getText().toString();

        item.setParameterQ(quantity);
        item.setParameterR(rateString);
        item.setGstValue(gstValueString);
        item.setGstRate(taxRateString);
        item.setSubResult(subResultString);
        item.setResult(resultString);

        itemAdapter.notifyDataSetChanged();

        Toast.makeText(MainActivity.this, "Item edit Done.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Prepares for the next line. It clears the rate and the preview, drops taxRate back to 0 and
     * resets the serial to items.size()+1, which also ends any pending edit.
     */
    private void resetInputs() {
        int MODE = prefs.getInt("current_calculator_mode", 0);
        // In mode 1 the quantity stays at its fixed "1" and only the rate gets focus. In mode 0
        // the quantity is cleared and focused for a fresh entry.
        if (MODE == 1) {
            rateInput.requestFocus();
        }else if(MODE == 0) {
            quantityInput.getText().clear();
            quantityInput.requestFocus();
        }
        rateInput.getText().clear();
        subResultView.setText("");
        taxRateView.setText("");
        gstValueView.setText("");
        resultView.setText("");
        taxRate = 0.0;
        serialView.setText(String.valueOf(items.size() + 1));
    }

    /**
     * Removes the item at selectedIndex after taking its stored result, subtotal and tax out of
     * the running totals. The totals are adjusted first because they are parsed from the item that
     * is removed afterwards.
     */
    private void removeSelectedItem() {
        totalAmount = totalAmount - Double.parseDouble(items.get(selectedIndex).getResult());
        subTotalAmount = subTotalAmount - Double.parseDouble(items.get(selectedIndex).getSubResult());
        // The first line of the stored tax text is the half tax in C/SGST form, so mode 0
        // subtracts it twice. For example, "9.0\n9.0" removes 18 from the total tax.
        double resultValue = Double.parseDouble(items.get(selectedIndex).getGstValue().split("\n")[0]);
        String taxValue1, totalTaxValue;
        if (taxMode == 0) {
            totalTaxAmount = totalTaxAmount - 2 * resultValue;
            taxValue1 = formatAmount(totalTaxAmount / 2);
            totalTaxValue = formatAmount(totalTaxAmount);
            totalTaxView.setText("CGST = " + taxValue1 + " SGST = " + taxValue1 + " Total GST = " + totalTaxValue);
        } else {
            totalTaxAmount = totalTaxAmount - resultValue;
            taxValue1 = formatAmount(totalTaxAmount);
            totalTaxView.setText("IGST = " + taxValue1);
        }
        taxValue1 = formatAmount(subTotalAmount);
        totalTaxValue = formatAmount(totalAmount);
        subTotalView.setText("SubTotal = " + taxValue1);
        finalTotalView.setText("Total = " + totalTaxValue);
        items.remove(selectedIndex);
        itemAdapter.notifyDataSetChanged();
        serialView.setText(String.valueOf(items.size() + 1));
    }

    /**
     * Rewrites the counters as 1..size after a removal, so they match list positions again and the
     * serial-based edit lookup in recordEntry stays correct.
     */
    private void renumberItems() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setCounter(i + 1);
        }
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the tapped item into the inputs for editing. Setting the serial to its counter is what
     * makes the next recordEntry replace this item instead of appending.
     */
    private void loadItemForEdit() {
        BillItem item = items.get(selectedIndex);
        quantityInput.setText(item.getParameterQ());
        rateInput.setText(item.getParameterR());
        serialView.setText(String.valueOf(item.getCounter()));
        quantityInput.requestFocus();
        quantityInput.setSelection(quantityInput.getText().length());
        // In mode 1 the quantity field is disabled, so focus goes to the rate field instead.
        if (!quantityInput.isEnabled()) {
            rateInput.requestFocus();
            rateInput.setSelection(rateInput.getText().length());
        }
    }

    @Override
    public void onOptionSelected(int selection) {
        if (selection == 0) {
            loadItemForEdit();
        }
        if (selection == 1) {
            removeSelectedItem();
            // Counters are renumbered after the removal so the remaining items are numbered 1..n
            // again.
            renumberItems();
            Toast.makeText(MainActivity.this, "Item deleted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets taxRate from the long-pressed key and shows that rate applied to the whole bill. A
     * negative rate stays negative here, so the next single tax key or resetInputs is what
     * replaces it.
     */
    View.OnLongClickListener keyLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {
                case R.id.plus5:
                    logEvent("plus5_long_click");
                    taxRate = 5;
                    break;
                case R.id.plus12:
                    logEvent("plus12_long_click");
                    taxRate = 12;
                    break;
                case R.id.plus18:
                    logEvent("plus18_long_click");
                    taxRate = 18;
                    break;
                case R.id.plus28:
                    logEvent("plus28_long_click");
                    taxRate = 28;
                    break;
                case R.id.minus5:
                    logEvent("minus5_long_click");
                    taxRate = -5;
                    break;
                case R.id.minus12:
                    logEvent("minus12_long_click");
                    taxRate = -12;
                    break;
                case R.id.minus18:
                    logEvent("minus18_long_click");
                    taxRate = -18;
                    break;
                case R.id.minus28:
                    logEvent("minus28_long_click");
                    taxRate = -28;
                    break;
                default:
                    break;
            }
            showTaxBreakdown();
            return true;
        }//return true means not to repeat onClick event
    };

    /**
     * Tints an ImageButton's background while it is pressed and clears the tint on release.
     */
    View.OnTouchListener imageTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageButton clickedButton = (ImageButton) v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:{
                    clickedButton.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                    v.invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    clickedButton.getBackground().clearColorFilter();
                    v.invalidate();
                    break;
                }
            }
            // Returning false leaves the event unconsumed, so the click listener still fires.
            return false;
        }
    };

    /**
     * Appends to whichever field has focus, with the caret moved to the end. If neither field has
     * focus the key does nothing.
     */
    private void appendToFocused(String val){
        if (quantityInput.hasFocus()) {
            quantityInput.append(val);
            quantityInput.setSelection(quantityInput.getText().length());
        }if (rateInput.hasFocus()) {
            rateInput.append(val);
            rateInput.setSelection(rateInput.getText().length());
        }
    }

    /**
     * Flips the stored mode between 0 and 1 and then refreshes the UI. commit writes the value
     * before updateModeUi reads it back.
     */
    private void toggleCalculatorMode() {
        int MODE = prefs.getInt("current_calculator_mode", 0);
        if (MODE == 0) {
            prefs.edit().putInt("current_calculator_mode", 1).commit();
        }else if(MODE == 1) {
            prefs.edit().putInt("current_calculator_mode", 0).commit();
        }
        updateModeUi();
    }

    /**
     * Mode 0 lets the user type a quantity per line. Mode 1 fixes the quantity at "1" and disables
     * the field, so each line is a single amount typed in the rate field.
     */
    private void updateModeUi() {
        int MODE = prefs.getInt("current_calculator_mode", 0);
        if (MODE == 0) {
            buttonMode.setText("Basic\nMode");
            quantityInput.getText().clear();
            quantityInput.setEnabled(true);
            quantityInput.requestFocus();
            rateInput.setHint("Rate");
        }else if(MODE == 1) {
            buttonMode.setText("Bill\nMode");
            quantityInput.setText("1");
            quantityInput.setEnabled(false);
            rateInput.setHint("Amt.");
            rateInput.requestFocus();
        }
    }

    /**
     * Acts as the step from the quantity field to the rate field, and as the commit of the line
     * once the rate field is in use.
     */
    private void onNextClicked() {
        if (quantityInput.hasFocus()) {
            // An empty quantity defaults to "1" before moving on.
            if (quantityInput.getText().length()==0) {
                quantityInput.setText("1");
                quantityInput.setSelection(1);
            }
            rateInput.requestFocus();
        }else {
            try {
                if (taxMode == 0) {
                    // In C/SGST mode the tax view holds "half\nhalf", so the first half is doubled
                    // to pass the full tax to recordEntry.
                    String[] taxValues = gstValueView.getText().toString().split("\n");
                    Log.i(logTag, "onNextButtonClicked: " + taxValues[0]);
                    recordEntry(Double.parseDouble(resultView.getText().toString()), Double.parseDouble(subResultView.getText().toString()),
                            2 * (Double.parseDouble(taxValues[0])));
                } else {
                    recordEntry(Double.parseDouble(resultView.getText().toString()), Double.parseDouble(subResultView.getText().toString()),
                            Double.parseDouble(gstValueView.getText().toString()));
                }
            }catch(Exception e) {

            }
        }
    }

    /**
     * Removes the last character of the focused field. Pressing it on an empty rate field steps
     * back to the quantity field, unless the quantity is disabled in mode 1.
     */
    private void deleteLastChar() {
        if (quantityInput.hasFocus()) {
            String quantity = quantityInput.getText().toString();
            if (quantity.length()>0) {
                quantityInput.setText(quantity.substring(0, quantity.length() - 1));
                quantityInput.setSelection(quantityInput.getText().length());
            }
        }if (rateInput.hasFocus()) {
            String rate=rateInput.getText().toString();
            if (rate.length()>0) {
                rateInput.setText(rate.substring(0, rate.length() - 1));
                rateInput.setSelection(rateInput.getText().length());
            }else {
                if (quantityInput.isEnabled())
                quantityInput.requestFocus();
            }
        }
    }

    /**
     * Switches between the C/SGST and IGST display and relabels both the clear-key button and the
     * tax title to the new mode.
     */
    private void toggleTaxType() {
        if (taxMode == 0) {
            taxMode = 1;
            buttonClear.setText("IGST");
            titleTaxView.setText("IGST");
            applyTaxTypeToItems();
        } else {
            taxMode = 0;
            buttonClear.setText("C/SGST");
            titleTaxView.setText("C/SGST");
            applyTaxTypeToItems();
        }
    }

    /**
     * Converts the preview and every stored item's tax text between the split form "half\nhalf"
     * and the single form "total". totalTaxAmount is unchanged, because it always holds the full
     * tax.
     */
    private void applyTaxTypeToItems() {
        double gstValue = 0.0;

        //calculator tax text value
        String gstValueString = gstValueView.getText().toString();
        // An empty preview leaves gstValue at 0, and the view is then left as it is below.
        if (gstValueString.length()>0)
        gstValue = Double.parseDouble(gstValueString.split("\n")[0]);

        if (taxMode == 1) {

            // For example, "9.0\n9.0" becomes 18, shown as "18.0".
            gstValue = 2 * gstValue;

            if (gstValue>0) {
                gstValueString = formatAmount(gstValue);
                gstValueView.setText(gstValueString);
            }

            //items
            for (int i=0; i<items.size(); i++) {
                // Items are still in split form here, so the first line is doubled.
                gstValueString = formatAmount(Double.parseDouble(items.get(i).getGstValue().split("\n")[0])*2);
                items.get(i).setGstValue(gstValueString);
            }
        } else {
            gstValue = gstValue / 2;

            if (gstValue>0) {
                gstValueString = formatAmount(gstValue);
                gstValueView.setText(gstValueString+"\n"+gstValueString);
            }

            //items
            for (int i=0; i<items.size(); i++) {
                // Items are in single-number form here, so the whole text is parsed and halved.
                // For example, "18.0" becomes "9.0\n9.0".
                gstValueString = formatAmount(Double.parseDouble(items.get(i).getGstValue())/2);
                items.get(i).setGstValue(gstValueString+"\n"+gstValueString);
            }
        }
        itemAdapter.notifyDataSetChanged();

        //total gst values
        if (items.size()>0) {
            String taxValue1;
            String totalTaxValue;
            // The bill totals are only rewritten when the bill has items, so an empty bill keeps
            // its blank totals line.
            if (taxMode == 0) {
                taxValue1 = formatAmount(totalTaxAmount / 2);
                totalTaxValue = formatAmount(totalTaxAmount);
                totalTaxView.setText("CGST = " + taxValue1 + " SGST = " + taxValue1 + " Total GST = " + totalTaxValue);
            } else {
                taxValue1 = formatAmount(totalTaxAmount);
                totalTaxView.setText("IGST = " + taxValue1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cleared on every click so that the text change caused by this key recomputes the preview
        // once. A tax-inclusive rate still waiting to be applied keeps it set, as only its own key
        // may split the typed rate.
        suppressInput = taxRate < 0;
        switch (v.getId()) {
            case R.id.one:
                appendToFocused("1");
                break;

            case R.id.two:
                appendToFocused("2");
                break;

            case R.id.three:
                appendToFocused("3");
                break;

            case R.id.four:
                appendToFocused("4");
                break;

            case R.id.five:
                appendToFocused("5");
                break;

            case R.id.six:
                appendToFocused("6");
                break;

            case R.id.seven:
                appendToFocused("7");
                break;

            case R.id.eight:
                appendToFocused("8");
                break;

            case R.id.nine:
                appendToFocused("9");
                break;

            case R.id.zero:
                appendToFocused("0");
                break;

            case R.id.dot:
                appendToFocused(".");
                break;

            case R.id.plus5:
                logEvent("plus5_tax");
                taxRate = 5;
                updateTaxPreview();
                break;

            case R.id.plus12:
                logEvent("plus12_tax");
                taxRate = 12;
                updateTaxPreview();
                break;

            case R.id.plus18:
                logEvent("plus18_tax");
                taxRate = 18;
                updateTaxPreview();
                break;

            case R.id.plus28:
                logEvent("plus28_tax");
                taxRate = 28;
                updateTaxPreview();
                break;

            // The guard is set before taxRate turns negative, so the rate rewrite inside
            // updateTaxPreview does not re-enter through the rate watcher.
            case R.id.minus5:
                logEvent("minus5_tax");
                suppressInput = true;
                taxRate = -5;
                updateTaxPreview();
                break;

            case R.id.minus12:
                logEvent("minus12_tax");
                suppressInput = true;
                taxRate = -12;
                updateTaxPreview();
                break;

            case R.id.minus18:
                logEvent("minus18_tax");
                suppressInput = true;
                taxRate = -18;
                updateTaxPreview();
                break;

            case R.id.minus28:
                logEvent("minus28_tax");
                suppressInput = true;
                taxRate = -28;
                updateTaxPreview();
                break;

            case R.id.mode_change:
                toggleCalculatorMode();
                logEvent("mode_change_clicked");
                break;
            case R.id.nxt:
                logEvent("next_btn_clicked");
                onNextClicked();
                break;

            case R.id.del:
                if (taxRate<0) {
                    suppressInput = true;
                }
                deleteLastChar();
                break;

            case R.id.btn_down:
                revealPanel(layouts[0], 1);
                logEvent("button_minimize_clicked");
                break;

            // The button with id ac toggles the tax display type rather than clearing the bill.
            // Clearing is done by a long press on delete.
            case R.id.ac:
                suppressInput = true;
                toggleTaxType();
                break;

            // Tapping a field that already has focus does not fire a focus change, so the click
            // path also expands a collapsed keypad.
            case R.id.rate:
                if (!(layouts[2].getVisibility() == View.GONE)) {
                }else {
                    revealPanel(layouts[0], 1);
                }
                break;

            case R.id.quantity:
                if (!(layouts[2].getVisibility() == View.GONE)) {
                }else {
                    revealPanel(layouts[0], 1);
                }
                break;

            default:
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.action_remove_ads:
                purchaseRemoveAds();
                logEvent("remove_ads_opened");
                break;
            case R.id.action_share:
                logEvent("share_option_opened");
                AppPrompts appPrompts = new AppPrompts(this);
                appPrompts.shareApp(this);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Runs one step of the keypad animation chain, where n counts the steps. A hidden layout is
     * slid up, and n==1 instead starts the expansion via togglePanels. A shown layout is slid down
     * and the next row follows. Each step starts the next one from its onAnimationEnd.
     */
    private void revealPanel(final LinearLayout layout, final int n){

        if(layout.getVisibility() == View.GONE){

            if(n == 1) {
                togglePanels();
            } else {
                // Expansion visits layouts[4] with n=3, then layouts[6-n] with n+1, so the rows
                // come back in the order 4, 3, 2, 1, 0. The end of the last step has n=7.
                layout.animate().translationY(0f).setDuration(200)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                layout.setVisibility(View.VISIBLE);
                                buttonDown.setImageResource(R.drawable.ic_call_received_white_36dp);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // n>6 is only reached after layouts[0] has been shown. This step
                                // restores the calculation area, the focus and the ad and total
                                // positions.
                                if (n > 6) {
                                    calculationLayout.setVisibility(View.VISIBLE);
                                    MainActivity.this.quantityInput.requestFocus();
                                    if(!MainActivity.this.quantityInput.isEnabled()) {
                                        MainActivity.this.rateInput.requestFocus();
                                    }

                                    if (adLayoutParams != null) {
                                        adLayoutParams.addRule(RelativeLayout.ABOVE, R.id.dialpad);
                                        adViewLayout.setLayoutParams(adLayoutParams);
                                    }

                                    if(totalLayoutParams != null) {
                                        totalLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        totalLayoutParams.addRule(RelativeLayout.ABOVE, R.id.adView_layout);
                                        totalLayout.setLayoutParams(totalLayoutParams);

                                        loadAds();
                                        itemsListView.smoothScrollToPosition(itemAdapter.getCount() - 1);
                                    }

                                } else {
                                    revealPanel(layouts[layouts.length - n], n + 1);
                                }

                            }
                        });
            }
        } else {
            // Collapse starts from layouts[0] with n=1 and continues with layouts[n], so rows 0 to
            // 4 slide down by their own height one after another.
            layout.animate().translationY(layout.getHeight()).setDuration(200)
                    .setListener(new AnimatorListenerAdapter(){
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);

                            hideAds();

                            // While the keypad is hidden, the totals are pinned to the bottom and
                            // the ad sits above them. These params are kept so the expansion can
                            // restore the layout.
                            totalLayoutParams = (RelativeLayout.LayoutParams) totalLayout.getLayoutParams();
                            totalLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            totalLayoutParams.removeRule(RelativeLayout.ABOVE);
                            totalLayout.setLayoutParams(totalLayoutParams);

                            adLayoutParams = (RelativeLayout.LayoutParams) adViewLayout.getLayoutParams();
                            adLayoutParams.addRule(RelativeLayout.ABOVE, R.id.total_layout);
                            adViewLayout.setLayoutParams(adLayoutParams);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            layout.setVisibility(View.INVISIBLE);

                            // After layouts[4], which is step 5, the last row is slid away
                            // sideways by togglePanels.
                            if (n == 5){
                                togglePanels();
                            } else {
                                revealPanel(layouts[n], n + 1);
                            }
                        }
                    });
        }
    }

    /**
     * Slides layouts[5] back in from the side and then starts the vertical chain to expand the
     * keypad, or slides it out to finish a collapse by hiding all rows and the calculation area
     * and giving the list the freed space.
     */
    private void togglePanels(){

        // Negative, so the collapse slides the row off to the left by a full screen width.
        int screenWidth = -Resources.getSystem().getDisplayMetrics().widthPixels;

        if(layouts[5].getVisibility() == View.INVISIBLE){

            layouts[5].animate().translationX(0)
                    .setListener(new AnimatorListenerAdapter(){
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            layouts[5].setVisibility(View.VISIBLE);

                            hideAds();

                            if (listLayoutParams != null) {
                                listLayoutParams.addRule(RelativeLayout.ABOVE, R.id.total_layout);
                                itemsListView.setLayoutParams(listLayoutParams);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // layouts.length - 3 is 3, which makes revealPanel count the later
                            // rows as 6-n: layouts[3], layouts[2] and so on.
                            revealPanel(layouts[4], layouts.length - 3);
                        }
                    });
        } else {
            // The check above is for INVISIBLE, which the collapse sets at its end. Any other
            // state slides the row out.
            layouts[5].animate().setDuration(750).translationX(screenWidth)
                    .setListener(new AnimatorListenerAdapter(){
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            buttonDown.setImageResource(R.drawable.ic_call_made_white_36dp);
                            layouts[5].setVisibility(View.INVISIBLE);
                            MainActivity.this.layouts[0].setVisibility(View.GONE);
                            MainActivity.this.layouts[1].setVisibility(View.GONE);
                            MainActivity.this.layouts[2].setVisibility(View.GONE);
                            MainActivity.this.layouts[3].setVisibility(View.GONE);
                            MainActivity.this.layouts[4].setVisibility(View.GONE);

                            loadAds();

                            calculationLayout.setVisibility(View.GONE);

                            // With the keypad gone, the list is placed above the ad area and
                            // scrolled back to the first item.
                            listLayoutParams = (RelativeLayout.LayoutParams) itemsListView.getLayoutParams();
                            listLayoutParams.addRule(RelativeLayout.ABOVE, R.id.adView_layout);
                            itemsListView.setLayoutParams(listLayoutParams);
                            itemsListView.smoothScrollToPosition(0);
                        }
                    });

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Button clickedButton = (Button) v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:{
                clickedButton.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                v.invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                clickedButton.getBackground().clearColorFilter();
                v.invalidate();
                break;
            }
        }
        return false;
    }

    /**
     * Loads a banner only while ads are not removed. The view is shown once an ad arrives, so an
     * empty ad slot stays hidden.
     */
    private void loadAds() {
        if (!adsRemoved) {
            adView = this.findViewById(R.id.adView);
            // Request for Ads
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * adView is only assigned by loadAds, so it stays null, and nothing is hidden, until the first
     * load.
     */
    private void hideAds() {
        if (adView != null)
        adView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        Log.i(logTag, "onDestroy: called");
        super.onDestroy();
        // dispose can throw BillingException, which is caught and logged so destruction completes.
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (BillingHelper.BillingException e) {
                e.printStackTrace();
            }
        }
        // The listeners check for a null helper, so billing callbacks that arrive after
        // destruction do nothing.
        billingHelper = null;
        if (adView != null)
        adView.destroy();
    }

    /**
     * Creates the billing helper with the key string from AppPrompts and starts setup. Once setup
     * finishes and the helper still exists, it queries the inventory, and inventoryListener
     * decides whether ads load.
     */
    private void setupBilling() {
        String key = AppPrompts.buildEncodedString();
        billingHelper = new BillingHelper(MainActivity.this, key);

        BillingHelper.SetupListener listener = new BillingHelper.SetupListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {

                }
                if (billingHelper != null)
                    try {
                        billingHelper.queryInventory(inventoryListener);
                    } catch (BillingHelper.BillingException e) {
                        e.printStackTrace();
                    }
            }
        };

        billingHelper.startSetup(listener);
    }

    /**
     * Launches the purchase flow for the remove-ads item, with request code 10001 and an empty
     * payload. The result comes back through onActivityResult to the helper and then to this
     * listener.
     */
    public void purchaseRemoveAds(){

        BillingHelper.PurchaseListener purchaseListener = new BillingHelper.PurchaseListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                if (billingHelper != null) {
                    if (result.isFailure()) {
                        // Failure responses are told apart only by the toast shown. Response 7 is
                        // reported as already owning the item, 1 as cancelled, 4 as unavailable
                        // and -1005 shows nothing.
                        if (result.getResponse() == 7) {
                            Toast.makeText(MainActivity.this, "You are already using the Ad-free version.", Toast.LENGTH_LONG).show();
                        } else if (result.getResponse() == -1005) {

                        } else if (result.getResponse() == 1) {
                            Toast.makeText(MainActivity.this, "Purchase cancelled.", Toast.LENGTH_LONG).show();
                        } else if (result.getResponse() == 4) {
                            Toast.makeText(MainActivity.this, "This purchase is currently unavailable.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MainActivity.this, "An error occurred during the purchase.\n" + "Please try again or check after some time", Toast.LENGTH_LONG).show();
                        }
                    } else if (purchase.getSku().equals("gstc_remove_ads1")) {
                        // A successful purchase turns ads off at once for this run and marks the
                        // purchase prompts so they stop appearing.
                        adsRemoved = true;
                        hideAds();
                        new AppPrompts(MainActivity.this).markPurchasePromptsShown();
                        new AppPrompts(MainActivity.this).showRemoveAdsThanks();
                    }
                }
            }
        };

        try {
            billingHelper.launchPurchaseFlow(MainActivity.this, "gstc_remove_ads1", 10001, purchaseListener, "");
        } catch (BillingHelper.BillingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The billing helper gets the first chance at the result. Only results it does not handle
        // reach the superclass.
        if (billingHelper.handleActivityResult(requestCode, resultCode, data)){

        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(logTag, "resuming");
    }

    /**
     * Whole values keep one decimal and all others are rounded to two: 18 gives "18.0" and 18.456
     * gives "18.46". This text is later parsed back with Double.parseDouble, so it always uses a
     * dot.
     */
    private String formatAmount(double value) {
        return ((value==(long)value) ? String.format(Locale.US, "%.1f",value) : String.format(Locale.US, "%.2f",value));
    }

    /**
     * Sets adsRemoved from ownership of the remove-ads item. A failed query, or one arriving after
     * onDestroy, leaves the previous value, which starts out true.
     */
    BillingHelper.InventoryListener inventoryListener = new BillingHelper.InventoryListener() {
        @Override
        public void onInventoryReceived(BillingResult result, Inventory inventory) {
            if (billingHelper == null) return;
            if (result.isFailure()) {
                return;
            }
            adsRemoved = inventory.hasPurchase("gstc_remove_ads1");
            if (!adsRemoved) loadAds();
            else {
                new AppPrompts(MainActivity.this).markPurchasePromptsShown();
            }
        }
    };

    /**
     * Logs an analytics event named by key, carrying the fixed parameter value "pressed".
     */
    public void logEvent(String key) {
        Bundle bundle = new Bundle();
        bundle.putString("value", "pressed");
        FirebaseAnalytics.getInstance(this).logEvent(key, bundle);
    }

    /**
     * Shows the first upgrade dialog, which cannot be dismissed by tapping outside. Either button
     * sets purchase_prompt1, so it is shown once, and "Open" also starts the purchase.
     */
    public void showPremiumPrompt() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final SharedPreferences.Editor editor = getSharedPreferences("engross_bill_calc_app_shared_prefs", MODE_PRIVATE).edit();

        alert.setTitle("Premium Upgrade");

        alert.setMessage(R.string.purchase_msg_1);
        alert.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("purchase_prompt1", true).apply();
                logEvent("purchase_from_prompt1_opened");
                dialog.cancel();
                purchaseRemoveAds();
            }
        });
        alert.setNegativeButton("Leave", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                editor.putBoolean("purchase_prompt1", true).commit();
                dialog.cancel();
            }
        });

        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Shows at most one upgrade dialog and reports whether it did. The first appears once ac_count
     * is above 8. The second appears only after the first has been recorded and ac_count is above
     * 18. For example, count 19 with prompt1 set and prompt2 unset shows the second.
     */
    public boolean maybeShowPremiumPrompt() {
        SharedPreferences prefs = getSharedPreferences("engross_bill_calc_app_shared_prefs", MODE_PRIVATE);
        Boolean p1shown = prefs.getBoolean("purchase_prompt1", false);
        Boolean p2shown = prefs.getBoolean("purchase_prompt2", false);
        int ccount = prefs.getInt("ac_count", 0);

        if (!p1shown) {
            if (ccount>8) {
                showPremiumPrompt();
                return true;
            }
        } else {
            if (!p2shown) {
                if (ccount> 18) {
                    showSecondPremiumPrompt();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Second upgrade dialog, which works like the first but sets purchase_prompt2 so it too
     * appears only once.
     */
    public void showSecondPremiumPrompt() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final SharedPreferences.Editor editor = getSharedPreferences("engross_bill_calc_app_shared_prefs", MODE_PRIVATE).edit();

        alert.setTitle("Premium Upgrade");

        alert.setMessage(R.string.purchase_msg_2);
        alert.setPositiveButton("Open", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("purchase_prompt2", true).apply();
                logEvent("purchase_from_prompt2_opened");
                dialog.cancel();
                purchaseRemoveAds();
            }
        });
        alert.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                editor.putBoolean("purchase_prompt2", true).commit();
                dialog.cancel();
            }
        });

        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Shows the usage tips in a dialog that cannot be dismissed by tapping outside. checkFirstOpen
     * calls it on the first launch.
     */
    public void showInstructions() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final SharedPreferences.Editor editor = getSharedPreferences("engross_bill_calc_app_shared_prefs", MODE_PRIVATE).edit();

        alert.setTitle("Instructions For Use");

        alert.setMessage("1. Long press 'C' to clear everything.\n2. Long press any GST rate to calculate GST on complete bill directly.\n3. Click on any entry to edit or delete it.");
        alert.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        alert.setCancelable(false);
        alert.show();
    }

}
