package com.quarero.modules.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quarero.supports.gcm.ListenerManager;
import com.quarero.supports.utilities.Log;

/**
 * Base of every app activity: reports each lifecycle step to ListenerManager (so the app knows
 * which activities exist and which is in front), and tells whether it was recreated by a
 * configuration change.
 */
public class RootActivity extends AppCompatActivity implements ListenerManager.ListenerInstanceListener {

    private static final String CHANGING_CONFIGURATIONS_KEY = "CHANGING_CONFIGURATIONS_KEY";

    private boolean configurationsChanged = false;

    private String instance_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(getClass().getName(), "onCreate");
        ListenerManager.updateListener(this, ListenerManager.STATUS_ONCREATE);

        // For checking configuration changes
        if (savedInstanceState != null) {
            configurationsChanged = savedInstanceState.getBoolean(CHANGING_CONFIGURATIONS_KEY);
            Log.i(getClass().getName(), "configurationsChanged:" + configurationsChanged);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CHANGING_CONFIGURATIONS_KEY, isChangingConfigurations());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(getClass().getName(), "onStart");
        ListenerManager.updateListener(this, ListenerManager.STATUS_ONSTART);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(getClass().getName(), "onRestart");
        ListenerManager.updateListener(this, ListenerManager.STATUS_ONRESTART);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(getClass().getName(), "onResume");
        ListenerManager.updateListener(this, ListenerManager.STATUS_ONRESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(getClass().getName(), "onPause");
        ListenerManager.updateListener(this, ListenerManager.STATUS_ONPAUSE);
        // True only from a recreation after a configuration change until the first pause.
        configurationsChanged = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(getClass().getName(), "onStop");
        ListenerManager.updateListener(this, ListenerManager.STATUS_ONSTOP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(getClass().getName(), "onDestroy");
        ListenerManager.removeListener(this);
    }

    protected boolean isConfigurationsChanged() {
        return configurationsChanged;
    }

    /** Hides the soft keyboard from the focused view, if any. */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public String getInstanceId() {
        if (instance_id == null) {
            // Computed once, so the id stays the same for this activity's lifetime.
            instance_id = getClass().getName() + "_" + hashCode();
        }
        return instance_id;
    }
}
