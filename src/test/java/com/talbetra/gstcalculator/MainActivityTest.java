/*
 * Robolectric tests of MainActivity's GST calculator, driven through its real views. Keypad keys
 * fill the quantity and rate fields, tax keys compute a line in C/SGST or IGST, next records
 * lines, and long presses clear or tax the whole bill. Each click helper runs the main looper
 * afterwards, so posted work finishes before assertions. start registers the billing service
 * before launching, while launch alone leaves it unregistered. Mode and prompt flags persist in
 * the shared preferences read here, and the remove-ads flow is checked through the toasts
 * MainActivity shows for BillingHelper's results.
 */
package com.talbetra.gstcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Indexed by digit value, so type maps '7' to R.id.seven through key - '0'.
     */
    private static final int[] DIGITS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four,
            R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};

    private SharedPreferences prefs;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // This is the same preferences file the activity writes, so tests can seed counters and
        // read flags back.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("engross_bill_calc_app_shared_prefs", Context.MODE_PRIVATE);
    }

    private void start() {
        AppLauncher.registerPlayBilling();
        launch();
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the billing connection callback and the first-launch dialog before the test
        // continues.
        ShadowLooper.idleMainLooper();
    }

    private void press(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Steps the clock frame by frame, so that chained animations run one after another. */
    private void idleFor(long millis) {
        // Example: idleFor(100) advances the clock twice by 50 ms, and idleFor(3000) sixty times.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void longPress(int id) {
        activity.findViewById(id).performLongClick();
        ShadowLooper.idleMainLooper();
    }

    private void type(String keys) {
        for (char key : keys.toCharArray()) {
            // Only digits and '.' are valid; any other character indexes outside DIGITS.
            press(key == '.' ? R.id.dot : DIGITS[key - '0']);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types a quantity and a rate and presses the tax key (0 for none). */
    private void enterLine(String quantity, String rate, int taxKey) {
        type(quantity);
        // The first next moves focus from quantity to rate. A taxKey of 0 leaves the line untaxed.
        press(R.id.nxt);
        type(rate);
        if (taxKey != 0) press(taxKey);
    }

    private void addLine(String quantity, String rate, int taxKey) {
        enterLine(quantity, rate, taxKey);
        // A second next records the line and clears the fields for the next one.
        press(R.id.nxt);
    }

    private void assertTotals(String subTotal, String tax, String total) {
        assertEquals(subTotal, text(R.id.sub_total));
        assertEquals(tax, text(R.id.total_tax));
        assertEquals(total, text(R.id.final_total));
    }

    private void chooseOption(int row, int option) {
        // A row click opens OptionsFragment's dialog; option 0 edits the row and option 1 deletes
        // it.
        shadowOf((ListView) activity.findViewById(R.id.items_listview)).performItemClick(row);
        ShadowLooper.idleMainLooper();
        OptionsFragment options = (OptionsFragment) activity.getSupportFragmentManager().findFragmentByTag("Show Options");
        assertTrue(options.getDialog().getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        shadowOf((ListView) options.getDialog().findViewById(R.id.options_list_view)).performItemClick(option);
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void clickDialogButton(int which) {
        latestDialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private IntentForResult openRemoveAds() {
        shadowOf(activity).clickMenuItem(R.id.action_remove_ads);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private Intent purchaseResult(int response, String signature) {
        // Purchase reads the JSON's productId as the sku.
        return new Intent().putExtra("RESPONSE_CODE", response)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gstc_remove_ads1\",\"purchaseState\":0}")
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Test
    public void startShowsInstructionsOnFirstLaunchOnlyAndAppliesStoredMode() {
        // First launch shows a non-cancelable instructions dialog and starts in Basic mode.
        start();
        AlertDialog instructions = latestDialog();
        assertEquals("Instructions For Use", text(instructions, R.id.alertTitle));
        assertFalse(shadowOf(instructions).isCancelable());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(instructions.isShowing());
        assertEquals("Basic\nMode", text(R.id.mode_change));

        // With mode 1 stored, the second launch opens in Bill mode. The dialog count stays 1, so
        // the instructions are not shown again.
        prefs.edit().putInt("current_calculator_mode", 1).commit();
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Bill\nMode", text(R.id.mode_change));
        assertFalse(activity.findViewById(R.id.quantity).isEnabled());
    }

    @Test
    public void keypadAppendsToFocusedFieldAndDelStepsBack() {
        start();
        type("12.5");
        assertEquals("12.5", text(R.id.quantity));
        press(R.id.nxt);
        type("40");
        assertEquals("40", text(R.id.rate));
        // Del removes the last character. On an empty rate it moves focus back to quantity, so the
        // next del trims 12.5 to 12.
        press(R.id.del);
        assertEquals("4", text(R.id.rate));
        press(R.id.del);
        press(R.id.del);
        assertTrue(activity.findViewById(R.id.quantity).hasFocus());
        press(R.id.del);
        assertEquals("12.", text(R.id.quantity));
    }

    @Test
    public void taxKeysShowLineInBothTaxTypesAndMinusKeysBackCalculateTheRate() {
        start();
        // 2 x 100 = 200; 18% of that is 36, shown as 18.0 each for CGST and SGST, for a total of
        // 236.0.
        enterLine("2", "100", R.id.plus18);
        assertEquals("200.0", text(R.id.sub_result));
        assertEquals("18%", text(R.id.tax_rate));
        assertEquals("18.0\n18.0", text(R.id.gst_value));
        assertEquals("236.0", text(R.id.result));

        // The tax type key switches to IGST, and the same 36.0 is shown as a single amount.
        press(R.id.ac);
        press(R.id.plus18);
        assertEquals("36.0", text(R.id.gst_value));
        assertEquals("236.0", text(R.id.result));

        // The second press switches back to C/SGST, and the long press on del clears the bill.
        press(R.id.ac);
        longPress(R.id.del);
        // Minus keys treat the rate as tax-inclusive: 118 / 1.18 = 100.0, so 3 x 100 = 300, with
        // 27.0 per half and 354.0 in total.
        enterLine("3", "118", R.id.minus18);
        assertEquals("100.0", text(R.id.rate));
        assertEquals("300.0", text(R.id.sub_result));
        assertEquals("18%", text(R.id.tax_rate));
        assertEquals("27.0\n27.0", text(R.id.gst_value));
        assertEquals("354.0", text(R.id.result));
        press(R.id.nxt);
        assertEquals("100.0", activity.items.get(0).getParameterR());
        assertTotals("SubTotal = 300.0", "CGST = 27.0 SGST = 27.0 Total GST = 54.0", "Total = 354.0");
        enterLine("1", "118", R.id.minus18);
        // Typing after a minus key appends to the back-calculated rate: 100.05 x 1.18 = 118.059,
        // shown as 118.06.
        type("5");
        assertEquals("100.05", text(R.id.rate));
        assertEquals("118.06", text(R.id.result));
    }

    @Test
    public void shownAmountsKeepOneDecimalWhenWholeElseTwo() {
        start();
        // 3 x 1.111 = 3.333 is shown as 3.33. With no tax key the rate is 0% and the GST field
        // shows a bare 0.
        type("3");
        press(R.id.nxt);
        type("1.111");
        assertEquals("0%", text(R.id.tax_rate));
        assertEquals("0", text(R.id.gst_value));
        assertEquals("3.33", text(R.id.sub_result));
        assertEquals("3.33", text(R.id.result));
        longPress(R.id.del);
        // 10.5 shows as 10.50 because it is not whole. 12% of it is 1.26, split into 0.63 each,
        // for 11.76 in total.
        enterLine("1", "10.5", R.id.plus12);
        assertEquals("10.50", text(R.id.sub_result));
        assertEquals("0.63\n0.63", text(R.id.gst_value));
        assertEquals("11.76", text(R.id.result));
    }

    @Test
    public void nextFillsQuantityRecordsLinesAndIgnoresEmptyRate() {
        start();
        // Next on an empty quantity fills in 1 and moves to rate. Next on an empty rate records
        // nothing and leaves the totals blank.
        press(R.id.nxt);
        assertEquals("1", text(R.id.quantity));
        assertTrue(activity.findViewById(R.id.rate).hasFocus());
        press(R.id.nxt);
        assertEquals(0, activity.items.size());
        assertTotals("", "", "");

        type("100");
        press(R.id.plus18);
        press(R.id.nxt);
        addLine("1", "50", R.id.plus5);
        ListView list = activity.findViewById(R.id.items_listview);
        assertEquals(2, list.getAdapter().getCount());
        // 100 at 18% gives 18 and 50 at 5% gives 2.50, so total tax is 20.50 with 10.25 per half.
        // The serial number moves on to 3.
        assertTotals("SubTotal = 150.0", "CGST = 10.25 SGST = 10.25 Total GST = 20.50", "Total = 170.50");
        assertEquals("3", text(R.id.current_serial_no));
        assertEquals("", text(R.id.quantity));
        assertTrue(activity.findViewById(R.id.quantity).hasFocus());

        // Under a German default locale the amounts still use a dot. 2 x 10.5 = 21 adds 3.78 tax,
        // giving 171.0 subtotal, 24.28 tax split into 12.14 each, and 195.28 total.
        Locale.setDefault(Locale.GERMANY);
        addLine("2", "10.5", R.id.plus18);
        assertEquals(3, activity.items.size());
        assertTotals("SubTotal = 171.0", "CGST = 12.14 SGST = 12.14 Total GST = 24.28", "Total = 195.28");
    }

    @Test
    public void editAndDeleteALineAdjustTotals() {
        start();
        addLine("2", "100", R.id.plus18);
        addLine("1", "50", R.id.plus5);

        // Editing row 0 loads its values into the fields and shows its serial number.
        chooseOption(0, 0);
        assertEquals("2", text(R.id.quantity));
        assertEquals("100", text(R.id.rate));
        assertEquals("1", text(R.id.current_serial_no));
        // Del clears the quantity 2 and 3 is typed. The rate 100 is kept and 18% is applied again,
        // giving 354.0.
        press(R.id.del);
        type("3");
        press(R.id.nxt);
        press(R.id.plus18);
        press(R.id.nxt);
        assertEquals("Item edit Done.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, activity.items.size());
        assertEquals("354.0", activity.items.get(0).getResult());
        // 300 + 50 = 350; tax is 54 + 2.50 = 56.50, split into 28.25 each; total 406.50.
        assertTotals("SubTotal = 350.0", "CGST = 28.25 SGST = 28.25 Total GST = 56.50", "Total = 406.50");

        // Deleting row 0 renumbers the remaining line to 1 and sets the next serial number to 2.
        chooseOption(0, 1);
        assertEquals("Item deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.items.size());
        assertEquals(1, activity.items.get(0).getCounter());
        assertEquals("2", text(R.id.current_serial_no));
        assertTotals("SubTotal = 50.0", "CGST = 1.25 SGST = 1.25 Total GST = 2.50", "Total = 52.50");
    }

    @Test
    public void igstTotalsFollowEditAndDelete() {
        start();
        // Starting in IGST, the tax shows as one figure: 36 + 2.50 = 38.50, then 54 + 2.50 = 56.50
        // after the edit.
        press(R.id.ac);
        addLine("2", "100", R.id.plus18);
        addLine("1", "50", R.id.plus5);
        assertEquals("IGST = 38.50", text(R.id.total_tax));
        chooseOption(0, 0);
        press(R.id.del);
        type("3");
        press(R.id.nxt);
        press(R.id.plus18);
        press(R.id.nxt);
        assertEquals("IGST = 56.50", text(R.id.total_tax));
        chooseOption(0, 1);
        assertTotals("SubTotal = 50.0", "IGST = 2.50", "Total = 52.50");
    }

    @Test
    public void longPressOnDelClearsBillAndCountsTowardPremiumPrompts() {
        start();
        // Clearing an empty bill does not add to the counter.
        longPress(R.id.del);
        assertEquals(0, prefs.getInt("ac_count", 0));
        addLine("2", "100", R.id.plus18);
        longPress(R.id.del);
        assertEquals(0, activity.items.size());
        assertTotals("", "", "");
        assertEquals(1, prefs.getInt("ac_count", 0));

        // Seeding 8 makes the next clear of a non-empty bill show the first premium prompt. Its
        // negative button sets purchase_prompt1.
        prefs.edit().putInt("ac_count", 8).commit();
        addLine("1", "10", 0);
        longPress(R.id.del);
        AlertDialog prompt = latestDialog();
        assertEquals("Premium Upgrade", text(prompt, R.id.alertTitle));
        assertEquals(activity.getString(R.string.purchase_msg_1), text(prompt, android.R.id.message));
        assertFalse(shadowOf(prompt).isCancelable());
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("purchase_prompt1", false));

        // Seeding 18 brings up the second prompt. Its positive button sets purchase_prompt2 and
        // starts the purchase flow with request code 10001.
        prefs.edit().putInt("ac_count", 18).commit();
        addLine("1", "10", 0);
        longPress(R.id.del);
        assertEquals(activity.getString(R.string.purchase_msg_2), text(latestDialog(), android.R.id.message));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("purchase_prompt2", false));
        assertEquals(10001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void ratePromptsShowAt14And24WithLaterAndSure() {
        start();
        // Seeding 13 brings up the first rate prompt. Its negative button sets only the first key.
        prefs.edit().putInt("ac_count", 13).commit();
        addLine("1", "10", 0);
        longPress(R.id.del);
        assertEquals("How's the App doing for you?", text(latestDialog(), R.id.alertTitle));
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("rate_us_prompt_1", false));
        assertFalse(prefs.getBoolean("rate_us_prompt_2", false));

        // Seeding 23 brings up the second rate prompt. Its positive button sets the second key and
        // opens the store page.
        prefs.edit().putInt("ac_count", 23).commit();
        addLine("1", "10", 0);
        longPress(R.id.del);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("rate_us_prompt_2", false));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.talbetra.gstcalculator", market.getDataString());
    }

    @Test
    public void longPressOnRateKeyTaxesWholeBill() {
        start();
        addLine("1", "1000", 0);
        // A long press taxes the whole bill: 18% of 1000 = 180, labelled @18%.
        longPress(R.id.plus18);
        assertTotals("SubTotal = 1000.0", "@18% CGST = 90.0 SGST = 90.0 Total GST = 180.0", "Total = 1180.0");
        press(R.id.ac);
        longPress(R.id.plus18);
        assertEquals("@18% IGST = 180.0", text(R.id.total_tax));
        addLine("1", "180", 0);
        // The minus long press backs tax out of the whole bill: 1000 + 180 = 1180, and 1180 / 1.18
        // gives a subtotal of 1000 and 180 IGST. The label here is spelled Subtotal.
        longPress(R.id.minus18);
        assertEquals("@-18% IGST = 180.0", text(R.id.total_tax));
        assertEquals("Subtotal = 1000.0", text(R.id.sub_total));
        // A later line's rate is not back-calculated, so 118 stays 118.
        enterLine("1", "118", 0);
        assertEquals("118", text(R.id.rate));
    }

    @Test
    public void taxTypeKeyRewritesPreviewLinesAndTotals() {
        start();
        addLine("2", "100", R.id.plus18);
        enterLine("1", "50", R.id.plus5);
        press(R.id.ac);
        assertEquals("IGST", text(R.id.ac));
        assertEquals("IGST", text(R.id.title_tax_value));
        assertEquals("2.50", text(R.id.gst_value));
        assertEquals("36.0", activity.items.get(0).getGstValue());
        assertEquals("IGST = 36.0", text(R.id.total_tax));
        press(R.id.ac);
        assertEquals("C/SGST", text(R.id.title_tax_value));
        assertEquals("1.25\n1.25", text(R.id.gst_value));
        assertEquals("18.0\n18.0", activity.items.get(0).getGstValue());
        assertEquals("CGST = 18.0 SGST = 18.0 Total GST = 36.0", text(R.id.total_tax));
    }

    @Test
    public void modeKeyTogglesBillModeWithFixedQuantity() {
        start();
        // Bill mode is stored as 1; it disables quantity and fixes it at 1, so 50 at 5% records
        // 52.50.
        press(R.id.mode_change);
        assertEquals("Bill\nMode", text(R.id.mode_change));
        assertEquals(1, prefs.getInt("current_calculator_mode", 0));
        assertFalse(activity.findViewById(R.id.quantity).isEnabled());
        assertEquals("Amt.", ((TextView) activity.findViewById(R.id.rate)).getHint().toString());
        type("50");
        press(R.id.plus5);
        press(R.id.nxt);
        assertEquals("1", activity.items.get(0).getParameterQ());
        assertEquals("52.50", activity.items.get(0).getResult());
        assertEquals("1", text(R.id.quantity));
        // Back in Basic mode, quantity is enabled again and emptied.
        press(R.id.mode_change);
        assertEquals("Basic\nMode", text(R.id.mode_change));
        assertTrue(activity.findViewById(R.id.quantity).isEnabled());
        assertEquals("", text(R.id.quantity));
    }

    @Test
    public void downKeyCollapsesAndExpandsKeypadMovingTheAd() {
        start();
        View adView = activity.findViewById(R.id.adView);
        // With the choreographer paused, animations advance only as idleFor moves the clock.
        ShadowChoreographer.setPaused(true);
        press(R.id.btn_down);
        // The ad hides within 100 ms and reappears once the keypad rows have collapsed.
        idleFor(100);
        assertEquals(View.GONE, adView.getVisibility());
        idleFor(3000);
        for (int id : new int[]{R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5, R.id.calculation_layout}) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout6).getVisibility());
        assertEquals(View.VISIBLE, adView.getVisibility());

        // Pressing again expands the rows and returns focus to quantity.
        press(R.id.btn_down);
        idleFor(3000);
        for (int id : new int[]{R.id.layout1, R.id.layout5, R.id.layout6, R.id.calculation_layout}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertTrue(activity.findViewById(R.id.quantity).hasFocus());
    }

    @Test
    public void adShowsWhenRemoveAdsIsNotOwnedAndBillingUnbindsOnDestroy() {
        start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // Destroying the activity unbinds exactly one service connection.
        controller.pause().stop().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void removeAdsStartsPurchaseAndReportsCancel() {
        start();
        IntentForResult buy = openRemoveAds();
        assertEquals(10001, buy.requestCode);
        // RESULT_OK carrying service code 1 is reported as Purchase cancelled.
        shadowOf(activity).receiveResult(buy.intent, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals("Purchase cancelled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseOutcomesAndForeignRequestCodes() {
        start();
        // Each result clears the pending purchase, so the menu item is clicked again before each
        // case.
        openRemoveAds();
        // Service code 4 produces the unavailable message.
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 4));
        assertEquals("This purchase is currently unavailable.", ShadowToast.getTextOfLatestToast());

        openRemoveAds();
        // RESULT_CANCELED with no data leaves the toast count at 1, so no new toast appears.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        assertEquals(1, ShadowToast.shownToastCount());

        openRemoveAds();
        // Request code 42 is not the purchase flow's code and is ignored.
        activity.onActivityResult(42, Activity.RESULT_OK, purchaseResult(0, "c2lnbmF0dXJl"));
        assertEquals(1, ShadowToast.shownToastCount());
        // With this signature the result ends in the error toast, and the ad stays visible.
        activity.onActivityResult(10001, Activity.RESULT_OK, purchaseResult(0, "c2lnbmF0dXJl"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An error occurred during the purchase."));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void ownedItemFailsVerificationAndCannotBeBoughtAgain() {
        // The item is added before launch, so it is already owned when MainActivity starts.
        AppLauncher.registerPlayBilling().addOwnedItem("gstc_remove_ads1");
        launch();
        assertFalse(prefs.getBoolean("purchase_prompt1", false));
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // The menu item then starts no purchase and shows the already-owned toast instead.
        assertNull(openRemoveAds());
        assertEquals("You are already using the Ad-free version.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutBillingServiceRemoveAdsStartsNothing() {
        // Without registering the billing service, the menu item neither starts a purchase nor
        // shows a toast.
        launch();
        assertNull(openRemoveAds());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void shareMenuOffersStoreLink() {
        start();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share text ends with the store details link for the app's package.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.talbetra.gstcalculator"));
    }

    @Test
    public void keysAreLoggedAsPressed() {
        start();
        // Clearing the log makes the key press the first Analytics entry.
        ShadowLog.clear();
        press(R.id.plus18);
        String logged = ShadowLog.getLogsForTag("Analytics").get(0).msg;
        assertTrue(logged, logged.startsWith("plus18_tax") && logged.contains("value=pressed"));
    }
}
