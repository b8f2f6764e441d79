/* Stand-in for com.jylib's base application class. */
package com.jylib.base;

import android.app.Application;

public class BaseApplication extends Application {
}
