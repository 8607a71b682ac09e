/*
 * Robolectric tests of AboutActivity, reached the way a user reaches it: from MainActivity's about
 * menu item. openFromMenu registers the billing service, builds MainActivity, clicks the item, and
 * starts AboutActivity with the intent MainActivity fired. rows lays the list out so its children
 * exist, and tapRow clicks a row by position and runs posted work. The tests cover row contents,
 * up navigation, the rate row's stored flags and store link, both email choosers, and the
 * fallbacks when no app can handle an intent.
 */
package com.talbetra.gstcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.ActionBar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private AboutActivity openFromMenu() {
        // Registering first lets MainActivity's billing setup bind during setup, as it would on a
        // device.
        AppLauncher.registerPlayBilling();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AboutActivity.class, about).setup().get();
    }

    private ListView rows(AboutActivity about) {
        ListView list = about.findViewById(R.id.aboutlist);
        // Without a measure and layout pass the ListView creates no child views and getChildAt
        // returns null. A height of 1600 pixels is enough for all four rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private void tapRow(AboutActivity about, int position) {
        shadowOf(rows(about)).performItemClick(position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rowsByPositionAndUpReturnsToMain() {
        AboutActivity about = openFromMenu();
        ListView list = rows(about);
        // Rows by position: 0 is the version, 1 rate, 2 feedback, 3 contact.
        assertEquals(4, list.getCount());
        assertEquals("App Version:", ((TextView) list.getChildAt(0).findViewById(R.id.about_title)).getText().toString());
        assertEquals("1.0", ((TextView) list.getChildAt(0).findViewById(R.id.about_desc)).getText().toString());
        assertEquals("Contact Us", ((TextView) list.getChildAt(3).findViewById(R.id.about_title)).getText().toString());
        assertTrue((about.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        tapRow(about, 0);
        // Tapping the version row starts nothing.
        assertNull(shadowOf(about).getNextStartedActivity());

        shadowOf(about).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(about).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // CLEAR_TOP makes up return to the existing MainActivity instead of stacking a new one.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void rateAppSetsBothKeysAndOpensMarket() {
        AboutActivity about = openFromMenu();
        tapRow(about, 1);
        SharedPreferences prefs = about.getSharedPreferences("engross_bill_calc_app_shared_prefs", Context.MODE_PRIVATE);
        // These are the same two keys that MainActivityTest sees set by the rate prompts' buttons.
        assertTrue(prefs.getBoolean("rate_us_prompt_1", false) && prefs.getBoolean("rate_us_prompt_2", false));
        assertEquals("market://details?id=com.talbetra.gstcalculator", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void feedbackAndContactOpenEmailChooserWithTheirSubjects() {
        AboutActivity about = openFromMenu();
        tapRow(about, 2);
        // The row starts a chooser, and the email intent itself is wrapped in EXTRA_INTENT.
        Intent feedback = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("App feedback - GST Billculator", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("message/rfc822", feedback.getType());
        tapRow(about, 3);
        Intent query = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Query - GST Billculator", query.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withNoAppToHandleThemRateShowsErrorAndEmailToasts() {
        AboutActivity about = openFromMenu();
        // With activity checking on, starting an intent that resolves to no activity throws. That
        // sends the rate row to its error dialog and the email rows to a toast.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        tapRow(about, 1);
        assertEquals("Error!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tapRow(about, 2);
        assertEquals("No Email apps found.", ShadowToast.getTextOfLatestToast());
    }
}
