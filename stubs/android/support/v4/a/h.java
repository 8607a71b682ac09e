/*
 * Stand-in for the support library's dialog fragment, under the short name this app's build gave
 * it. It hands on to android.app.DialogFragment.
 */
package android.support.v4.a;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class h extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        d(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        a(activity);
    }

    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** onCreate. */
    public void d(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** onAttach. */
    public void a(Activity activity) {
        super.onAttach(activity);
    }

    /** The dialog. */
    public Dialog c() {
        return getDialog();
    }

    /** The context. */
    public Context k() {
        return getContext();
    }

    /** Dismisses the dialog. */
    public void b() {
        dismiss();
    }

    /** Shows the dialog. */
    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
