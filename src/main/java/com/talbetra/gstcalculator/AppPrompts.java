/*
 * Gathers the dialogs and intents the app shows at various points: sharing the app as text, asking
 * for a rating once usage passes thresholds, setting purchase prompt flags, and thanking the user
 * after an ad-removal purchase. Rating state is kept in a private SharedPreferences file under
 * rate_us_prompt_1, rate_us_prompt_2 and an action counter ac_count. showRatePromptIfDue reads
 * these to decide which prompt to show, if any, and showRatePrompt writes them according to the
 * user's answer. AboutActivity.rateApp writes the same file and keys. Every instance method except
 * shareApp builds from the context given to the constructor, which must be able to show dialogs.
 */
package com.talbetra.gstcalculator;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

class AppPrompts {

    private Context context;

    public AppPrompts(Context context) {
        this.context = context;
    }

    /* Share prompt code starts here
     *
     */

    //share the app through a chooser
    public void shareApp(Context context) {
        // Sends plain text with a subject and a store link ending in this app's package name, and
        // lets the user pick the target app through a chooser; it uses the context passed in, not
        // the stored one.
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Bill Calculator - Calculate, Check Bills");
            String shareMessage = "\nCalculate and cross-check Bills with ease.  Bill Calculator is helpful for both Business and personal use. Download from https://play.google.com/store/apps/details?id=";
            shareMessage = shareMessage + context.getPackageName();
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (Exception e) {
        }
    }

    /**
     * Joins the fixed fragments below into one string in the order listed and returns it. The
     * result is exact only if every fragment and its position stay unchanged, and nothing here
     * checks its content.
     */
    public static String buildEncodedString() {
        return new StringBuilder()
                .append("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxIIGDbcgwzX22cN11qqyX7du7dTwVAhysu5HwHjZeq3NWZhtclqoocn7kE2v8ALFi1l")
                .append("HMd75jOkIGcpd0Pdhz4Jm+OuJ8XSSFnSSO0Hvy3WGc7zxoTg+E4UcfBysfLHPLnyHIJ2/dBI1DaZ8brFVpTiG")
                .append("vt2JtavHvlx5RqcJJnxQcraMWVemOxyXjtyzTXQJ6lsgaUgE2v4ldLJOmowX")
                .append("1feD4CNuROvFf6uJCPQbtlyjdkP6QLbZUWo35t5yQswKYoyUPN")
                .append("HfZTpZclgpvNvUhD8v2Xb8EfmbAKj")
                .append("nSZOuHRmqiroUp")
                .append("QlGnuyQCwpp")
                .append("TkwQraV8+keocPj3md")
                .append("0pI/HD7wIDAQAB")
                .toString();
    }


    /* Rate prompt code starts here
     *
     */

    public void showRatePromptIfDue() {
        // Rating runs in two stages. With no flags set and ac_count at 14, the first prompt shows
        // because 14 > 13, while 13 shows nothing. Once rate_us_prompt_1 is set, nothing shows
        // until ac_count reaches 24 (24 > 23), when the second prompt appears. After
        // rate_us_prompt_2 is set, no prompt shows again.
        SharedPreferences prefs = context.getSharedPreferences("engross_bill_calc_app_shared_prefs", Context.MODE_PRIVATE);
        Boolean rateShown = prefs.getBoolean("rate_us_prompt_1", false);
        // ac_count is only read here and defaults to 0 when it has never been stored.
        int actionCount = prefs.getInt("ac_count", 0);

        if (!rateShown) {
            if (actionCount > 13) {
                showRatePrompt("rate_us_prompt_1");
            }
        } else {
            Boolean rateShown2 = prefs.getBoolean("rate_us_prompt_2", false);
            if (!rateShown2) {
                if (actionCount > 23) {
                    showRatePrompt("rate_us_prompt_2");
                }
            }
        }
    }

    /**
     * promptKey is the flag that "Later" sets, so declining the first prompt only defers to the
     * second stage and declining the second ends prompting. "Sure" sets both flags, which ends all
     * rating prompts.
     */
    public void showRatePrompt(final String promptKey) {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        final SharedPreferences settings = context.getSharedPreferences("engross_bill_calc_app_shared_prefs", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = settings.edit();

        builder.setTitle("How's the App doing for you?");
        builder.setMessage("Please spare a moment to rate the app & share your valuable feedback. \nThank you.")
                .setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        //save preference that rate_now prompt has been clicked
                        editor.putBoolean("rate_us_prompt_1", true).apply();
                        editor.putBoolean("rate_us_prompt_2", true).apply();
                        // Both flags are saved before the store is opened, so a failed launch
                        // still counts as answered.
                        editor.commit();

                        //launch Play Store query
                        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                        //error catching
                        try {
                            context.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            new android.support.v7.app.AlertDialog.Builder(context)
                                    .setTitle("Error!")
                                    .setMessage("Unable to launch Play Store. Please try again or you can open the App page from Play Store directly.")
                                    .show();
                        }

                        dialogInterface.cancel();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        //set that rate now prompt has been checked
                        editor.putBoolean(promptKey, true).commit();
                        // Only the stage that was passed in is marked, so the other stage's flag
                        // is left as it was.
                        dialogInterface.cancel();
                    }
                });

        // With cancelable off, back and outside taps do not close the dialog, so the user has to
        // press one of the two buttons, and each one sets at least one flag.
        builder.setCancelable(false);

        //create the alert and show it
        builder.show();
    }

    /**
     * Sets purchase_prompt1 and purchase_prompt2 to true through two separate editors; apply
     * updates the in-memory values at once and writes to disk in the background.
     */
    public void markPurchasePromptsShown() {
        final SharedPreferences settings = context.getSharedPreferences("engross_bill_calc_app_shared_prefs", Context.MODE_PRIVATE);
        settings.edit().putBoolean("purchase_prompt1", true).apply();
        settings.edit().putBoolean("purchase_prompt2", true).apply();
    }

    public void showRemoveAdsThanks() {
        // Lollipop and later get the Material alert theme; older versions get the default dialog
        // theme with the same title, message, button and icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new AlertDialog.Builder(context,
                    android.R.style.Theme_Material_Dialog_Alert)
                    .setTitle("Thank you!")
                    .setMessage("Thanks for making 'Remove Ads' purchase.\nFrom now, you will not be interrupted by Ads.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.mipmap.ic_launcher)
                    .show();
        } else {
            new AlertDialog.Builder(context)
                    .setTitle("Thank you!")
                    .setMessage("Thanks for making 'Remove Ads' purchase.\nFrom now, you will not be interrupted by Ads.")
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(R.mipmap.ic_launcher)
                    .show();
        }

    }
}
