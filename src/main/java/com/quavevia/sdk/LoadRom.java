package com.quavevia.sdk;

import android.app.Activity;

/** Stand-in for the trial game that SplashActivity opens while plays are left; the game itself is not part of this project. */
public class LoadRom extends Activity {
}
