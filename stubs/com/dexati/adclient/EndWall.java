/*
 * Stand-in for the Dexati ad client's end-wall screen, an outside ad service that is not
 * rebuilt here: a plain Activity that shows nothing.
 */
package com.dexati.adclient;

import android.app.Activity;

public class EndWall extends Activity {
}
