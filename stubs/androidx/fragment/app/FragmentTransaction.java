package androidx.fragment.app;

/**
 * Stand-in for androidx.fragment's FragmentTransaction (AAR not served), under the minified
 * member names the code calls, forwarded to the platform's android.app.FragmentTransaction.
 */
public class FragmentTransaction {
    private final android.app.FragmentTransaction mTransaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        mTransaction = transaction;
    }

    /** add(int, Fragment, String) */
    public FragmentTransaction b(int containerViewId, Fragment fragment, String tag) {
        mTransaction.add(containerViewId, fragment, tag);
        return this;
    }

    /** addToBackStack(String) */
    public FragmentTransaction f(String name) {
        mTransaction.addToBackStack(name);
        return this;
    }

    /** commit() */
    public int g() {
        return mTransaction.commit();
    }

    /** disallowAddToBackStack() */
    public FragmentTransaction j() {
        mTransaction.disallowAddToBackStack();
        return this;
    }

    /** replace(int, Fragment, String) */
    public FragmentTransaction l(int containerViewId, Fragment fragment, String tag) {
        mTransaction.replace(containerViewId, fragment, tag);
        return this;
    }
}
