/*
 * Draws a list of bill entries, one row per BillItem, filling seven text views of the list_item
 * layout from the item's stored values. BillItem is a plain mutable holder whose values are
 * already display strings, so the adapter does no arithmetic and only appends a dot to the
 * counter. The adapter keeps the list given to its constructor and reads it by position, so edits
 * to that list show up once the adapter is told the data changed.
 */
package com.talbetra.gstcalculator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BillItemAdapter extends ArrayAdapter<BillItemAdapter.BillItem> {

    private Context context;
    private final ArrayList<BillItem> items;

    public BillItemAdapter(Context context, ArrayList<BillItem> items) {
        super(context, R.layout.list_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when available, and a new one is inflated only when the list
        // has none to offer.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, null, true);
        }
        TextView counter = convertView.findViewById(R.id.counter);
        TextView pq = convertView.findViewById(R.id.parameter_q);
        TextView pr = convertView.findViewById(R.id.parameter_r);
        TextView result = convertView.findViewById(R.id.result_item);
        TextView gst_rate = convertView.findViewById(R.id.gst_rate);
        TextView gst_val = convertView.findViewById(R.id.gst_value);
        TextView subResultItem = convertView.findViewById(R.id.sub_result);

        // A counter of 3 shows as "3."; the value is turned into a String because setText with an
        // int would treat the number as a resource id.
        counter.setText(String.valueOf(items.get(position).getCounter()) + ".");
        pq.setText(items.get(position).getParameterQ());
        pr.setText(items.get(position).getParameterR());
        subResultItem.setText(items.get(position).getSubResult());
        gst_rate.setText(items.get(position).getGstRate());
        gst_val.setText(items.get(position).getGstValue());
        result.setText(items.get(position).getResult());

        return convertView;
    }

    /**
     * Every value apart from the counter is held as a ready-to-show string; after calling a
     * setter, the list must be redrawn for the row to change.
     */
    public static class BillItem {

        private int counter;
        private String parameterQ, parameterR, subResult, gstRate, gstValue, result;

        public BillItem(int counter, String pq, String pr, String subResult, String gstRate, String gstValue, String result) {
            this.counter = counter;
            this.parameterQ = pq;
            this.parameterR = pr;
            this.subResult = subResult;
            this.gstRate = gstRate;
            this.gstValue = gstValue;
            this.result = result;
        }

        public int getCounter() {
            return counter;
        }

        public String getResult() {
            return result;
        }

        public String getParameterQ() {
            return parameterQ;
        }

        public String getParameterR() {
            return parameterR;
        }

        public String getGstRate() {
            return gstRate;
        }

        public String getGstValue() {
            return gstValue;
        }

        public String getSubResult() {
            return subResult;
        }

        public void setCounter(int counter) {
            this.counter = counter;
        }

        public void setParameterQ(String parameterQ) {
            this.parameterQ = parameterQ;
        }

        public void setParameterR(String parameterR) {
            this.parameterR = parameterR;
        }

        public void setSubResult(String subResult) {
            this.subResult = subResult;
        }

        public void setGstRate(String gstRate) {
            this.gstRate = gstRate;
        }

        public void setGstValue(String gstValue) {
            this.gstValue = gstValue;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
