/*
 * Lets fragment screens be opened with startActivityForResult, as SmartDirtActivity.openScreen
 * does for Fragment subclasses, by giving each one an activity to live in.
 */
package com.dratalia.smartdirt;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Hosts one fragment screen, named by class in the FRAGMENT extra, for its opener's result: the
 * fragment sets the result and finishes this host.
 */
public class PanelActivity extends Activity {
    public static final String FRAGMENT = "fragment";

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Added only on a fresh start, because after recreation the fragment manager restores the
        // fragment itself and adding again would stack a second copy.
        if (state == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content,
                    Fragment.instantiate(this, getIntent().getStringExtra(FRAGMENT)), FRAGMENT).commit();
        }
    }
}
