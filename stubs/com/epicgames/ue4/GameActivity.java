package com.epicgames.ue4;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unreal engine's activity (the engine is not part of this project). It only
 * shows an empty content view and hands itself out through Get(), as the engine does.
 */
public class GameActivity extends Activity {
    private static GameActivity instance;

    public static GameActivity Get() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(new FrameLayout(this));
    }
}
