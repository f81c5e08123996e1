package androidx.activity.result;

/**
 * Stand-in for androidx.activity's ActivityResultCallback (AAR not served).
 */
public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
