package com.dratalia.smartdirt;

import android.app.Activity;

import app.ui.handler.WeakViewHandler;

/** The screen a drone flight is processed from; its handler hears how processing goes ("msg code"). */
public class ProcessFlightActivity extends Activity {
    public final WeakViewHandler handler = new WeakViewHandler(this);
}
