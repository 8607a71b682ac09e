/*
 * Stand-in for the support library's activity base class, under the short name this app's build
 * gave it. It hands on to android.app.Activity.
 */
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;

public class c extends Activity {

    /** The fragment manager that dialogs are shown on. */
    public FragmentManager f() {
        return getFragmentManager();
    }

    /** The action bar wrapper. */
    public a g() {
        return new a(getActionBar());
    }
}
