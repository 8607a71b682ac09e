/*
 * Runs MainActivity in Robolectric with native graphics at a fixed 360 by 640 dp xhdpi screen,
 * after registering the billing service the way the device provides it. start then walks the
 * window's view tree depth first, printing visible texts or content descriptions. It does the same
 * for a dialog if one is showing, then draws the decor view into a PNG. AboutActivityTest and
 * MainActivityTest also call registerPlayBilling before they launch the app.
 */
package com.talbetra.gstcalculator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the device would (run with: mvn -q test -Dtest=AppLauncher): prints the texts
 * of the main screen and of the dialog on top of it, and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    /** The device's part: Play's billing stand-in answers the billing BIND intent. */
    static InAppBillingStandIn registerPlayBilling() {
        Application app = RuntimeEnvironment.getApplication();
        InAppBillingStandIn billing = new InAppBillingStandIn(app);
        // Action and package must match the intent BillingHelper.startSetup binds with, or
        // bindService finds no service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        // The instance is returned so a test can prepare it before launch, as MainActivityTest
        // does with addOwnedItem.
        return billing;
    }

    @Test
    public void start() throws Exception {
        registerPlayBilling();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Running queued main-thread work lets the service connection callback and any
        // first-launch dialog appear before printing.
        ShadowLooper.idleMainLooper();

        View screen = activity.getWindow().getDecorView();
        System.out.println("== Screen ==");
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog ==");
            print(dialog.getWindow().getDecorView());
        }

        // The bitmap takes the decor view's laid-out size, so it covers the whole window at the
        // configured screen.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        // The target directory must already exist, because FileOutputStream does not create parent
        // directories. The quality value is ignored for PNG.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field prints its hint instead, so an empty rate field in Bill mode would
            // show Amt.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                // Newlines become spaces, so a label such as Basic\nMode prints on one line.
                System.out.println(text.toString().replace('\n', ' '));
            }
        } else if (view.getContentDescription() != null) {
            System.out.println("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
