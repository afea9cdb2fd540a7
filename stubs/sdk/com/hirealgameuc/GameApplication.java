/*
 * Stand-in for the channel SDK's Application base class.
 */
package com.hirealgameuc;

import android.app.Application;

public class GameApplication extends Application {
}
