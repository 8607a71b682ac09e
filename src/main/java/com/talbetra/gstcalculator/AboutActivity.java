/*
 * Shows an about screen as a list of four title/description rows and turns taps on the last three
 * rows into outside actions: opening the app's store page, or composing an email for feedback or a
 * query. onCreate builds the AboutItem list, hands it to AboutAdapter to draw each row, and sends
 * each click to rateApp, sendFeedback or sendQuery according to its row position. rateApp writes
 * the same two preference flags that the rating dialog in AppPrompts reads, so rating from here
 * also stops that dialog from appearing. The up arrow returns to MainActivity instead of simply
 * finishing this screen.
 */
package com.talbetra.gstcalculator;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class AboutActivity extends AppCompatActivity {

    ListView listView;
    ArrayList<AboutItem> items;
    private AboutAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The order of these adds fixes each row's position, and the click switch below depends on
        // it: 0 is the version row, 1 rate, 2 feedback, 3 contact. Inserting or reordering rows
        // shifts which action each tap triggers.
        items = new ArrayList<AboutItem>();
        items.add(new AboutItem("App Version:", getString(R.string.app_version)));
        items.add(new AboutItem("Rate App", ""));
        items.add(new AboutItem("Send feedback", "Via Email"));
        items.add(new AboutItem("Contact Us", "Via Email"));

        listView = findViewById(R.id.aboutlist);

        adapter = new AboutAdapter(this, items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0, the version row, reaches the default branch and does nothing when
                // tapped.
                switch (position) {
                    case 1:
                        rateApp();
                        break;

                    case 2:
                        sendFeedback();
                        break;

                    case 3:
                        sendQuery();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Both rating flags are set before the store is opened, so even a failed launch counts as
     * answered and the automatic prompt in AppPrompts will not show again.
     */
    private void rateApp() {
        //save preference that rate_now prompt has been clicked
        SharedPreferences settings = getSharedPreferences("engross_bill_calc_app_shared_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("rate_us_prompt_1", true);
        editor.putBoolean("rate_us_prompt_2", true);
        // commit writes synchronously, so the flags are stored before the store intent is started.
        editor.commit();

        //launch play store query
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        // Only an installed store app handles the market: scheme; without one, startActivity
        // throws ActivityNotFoundException, which is caught below and reported in a dialog.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        //follow error checking protocol
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            new AlertDialog.Builder(this)
                    .setTitle("Error!")
                    .setMessage("Unable to launch Play Store. Please check your internet connection.")
                    .show();
        }
    }

    /**
     * sendFeedback and sendQuery build the same email intent and differ only in the subject line.
     */
    private void sendFeedback() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "App feedback - GST Billculator");
        // The message/rfc822 type limits the matching apps to ones that handle email messages.
        i.setType("message/rfc822");
        try {
            // A chooser makes the user pick an email app each time; if no app matches, the
            // exception is shown as a short toast.
            startActivity(Intent.createChooser(i, "Choose an Email app:"));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "No Email apps found.", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendQuery() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "Query - GST Billculator");
        i.setType("message/rfc822");
        try {
            startActivity(Intent.createChooser(i, "Choose an Email app:"));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(this, "No Email apps found.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home: {
                //start main activity, clearing the activities above it
                Intent intent = new Intent(this, MainActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the back stack is
                // brought forward and the activities above it, this one included, are finished, so
                // no second copy is stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                handled = true;
                break;
            }
            default:
                // Other menu items go to the superclass, and its answer is returned as whether the
                // item was handled.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Holds the title and description text for one row; note that the constructor takes the title
     * first, unlike the order the fields are declared in.
     */
    private class AboutItem {
        private String description;
        private String title;

        public AboutItem(String title, String description) {
            this.description = description;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }

        public CharSequence getDescription() {
            return description;
        }
    }


    private class AboutAdapter extends ArrayAdapter<AboutItem> {

        private Context context;
        private final ArrayList<AboutItem> items;

        public AboutAdapter(Context context, ArrayList<AboutItem> items) {
            super(context, R.layout.about_list_view, items);
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses the recycled row view when the list passes one in, and inflates a new row
            // only when none is available.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.about_list_view, null, true);
            }

            TextView title = convertView.findViewById(R.id.about_title);
            TextView desc = convertView.findViewById(R.id.about_desc);

            // position indexes the same list passed to the constructor, so the rows follow the
            // order of items.
            title.setText(items.get(position).getTitle());
            desc.setText(items.get(position).getDescription());

            return convertView;
        }
    }

}
