// Stand-in for the support library's DialogFragment: the framework DialogFragment, shown through
// the support FragmentManager stand-in.
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        super.show(manager.fragmentManager, tag);
    }
}
