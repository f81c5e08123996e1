/*
 * Forwards to a platform transaction, so fragments added here are platform fragments; androidx
 * runs its own transactions.
 */
package androidx.fragment.app;

/**
 * Stand-in for androidx.fragment's FragmentTransaction (AAR not served): the members the code
 * calls, forwarded to the platform's android.app.FragmentTransaction.
 */
public class FragmentTransaction {
    private final android.app.FragmentTransaction mTransaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        mTransaction = transaction;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        mTransaction.add(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mTransaction.addToBackStack(name);
        return this;
    }

    public int commit() {
        return mTransaction.commit();
    }

    public FragmentTransaction disallowAddToBackStack() {
        mTransaction.disallowAddToBackStack();
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        mTransaction.replace(containerViewId, fragment, tag);
        return this;
    }
}
