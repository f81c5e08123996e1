/*
 * Lacks androidx's unregister and getContract.
 */
package androidx.activity.result;

/**
 * Stand-in for androidx.activity's ActivityResultLauncher (AAR not served): made by
 * Fragment.registerForActivityResult.
 */
public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
