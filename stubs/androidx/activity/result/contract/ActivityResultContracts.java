package androidx.activity.result.contract;

/**
 * Stand-in for androidx.activity's ActivityResultContracts (AAR not served): the one contract the
 * code uses, an intent in and an ActivityResult out (see Fragment.registerForActivityResult).
 */
public final class ActivityResultContracts {
    /**
     * Here it is no ActivityResultContract.
     */
    public static final class StartActivityForResult {
    }
}
