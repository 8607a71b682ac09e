/*
 * Shows a dialog without a title that lists two choices, Edit and Delete, and reports the tapped
 * index to the hosting activity, 0 for Edit and 1 for Delete. onAttach takes the activity as the
 * OptionSelectedListener before the view is built, so the host must implement that interface. A
 * tap closes the dialog, then passes the index to the listener.
 */
package com.talbetra.gstcalculator;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class OptionsFragment extends DialogFragment {

    String[] options;
    OptionSelectedListener listener;
    private ListView optionsList;
    private Context appContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_options, null, false);
        optionsList = view.findViewById(R.id.options_list_view);

        // Removes the dialog's title bar, leaving only the options list visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        appContext = getContext();

        options = new String[]{"Edit", "Delete"};

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1,options);
        optionsList.setAdapter(arrayAdapter);

        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog is dismissed before the listener runs, so the host acts while the
                // dialog is already closing.
                OptionsFragment.this.dismiss();
                listener.onOptionSelected(i);
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that lacks the interface fails here, at attach time, with its own name in the
            // message, instead of failing on the first tap.
            listener = (OptionSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnOptionsSelectedListener");
        }
    }

    public interface OptionSelectedListener {
        /**
         * position is the index into options: 0 means Edit and 1 means Delete.
         */
        public void onOptionSelected(int position);
    }
}
