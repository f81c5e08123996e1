package androidx.core.widget;

import android.widget.TextView;

/**
 * Stand-in for androidx.core's TextViewCompat (AAR not served): the member the code calls,
 * forwarded to the platform.
 */
public final class TextViewCompat {
    public static void setAutoSizeTextTypeUniformWithConfiguration(TextView textView, int autoSizeMinTextSize,
            int autoSizeMaxTextSize, int autoSizeStepGranularity, int unit) {
        textView.setAutoSizeTextTypeUniformWithConfiguration(autoSizeMinTextSize, autoSizeMaxTextSize,
                autoSizeStepGranularity, unit);
    }
}
