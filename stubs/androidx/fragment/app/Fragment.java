package androidx.fragment.app;

import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidx.fragment's Fragment (an AAR that no reachable registry serves): the
 * platform's android.app.Fragment does the work (lifecycle, views, arguments, results); this adds
 * registerForActivityResult on top of startActivityForResult.
 */
public class Fragment extends android.app.Fragment {
    private static final int FIRST_RESULT_REQUEST_CODE = 0xAF00;
    private final List<ActivityResultCallback<ActivityResult>> mResultCallbacks = new ArrayList<>();

    /**
     * Call before the fragment starts (e.g. from a field initializer); launch() then starts the
     * intent, and its result reaches the callback.
     */
    public final ActivityResultLauncher<Intent> registerForActivityResult(
            ActivityResultContracts.StartActivityForResult contract, ActivityResultCallback<ActivityResult> callback) {
        // A call after the fragment is created is accepted here, unlike androidx, which throws
        // IllegalStateException.
        final int requestCode = FIRST_RESULT_REQUEST_CODE + mResultCallbacks.size();
        mResultCallbacks.add(callback);
        return new ActivityResultLauncher<Intent>() {
            @Override
            public void launch(Intent input) {
                startActivityForResult(input, requestCode);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode - FIRST_RESULT_REQUEST_CODE;
        if (index >= 0 && index < mResultCallbacks.size()) {
            mResultCallbacks.get(index).onActivityResult(new ActivityResult(resultCode, data));
        }
    }
}
