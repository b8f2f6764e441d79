/* Stand-in for the MagicWindow deep-link SDK's settings (cn.magicwindow): kept, nothing else. */
package cn.magicwindow;

import android.content.Context;

public class MWConfiguration {
    final Context context;
    boolean debug;
    int sharePlatform;

    public MWConfiguration(Context context) {
        this.context = context;
    }

    public MWConfiguration setDebugModel(boolean debug) {
        this.debug = debug;
        return this;
    }

    public MWConfiguration setSharePlatform(int platform) {
        this.sharePlatform = platform;
        return this;
    }
}
