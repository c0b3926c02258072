package com.wiki.puzzle;

import android.app.Activity;

/** Stand-in for the puzzle that SplashActivity opens when the trial game is not activated; the puzzle itself is not part of this project. */
public class Game extends Activity {
}
