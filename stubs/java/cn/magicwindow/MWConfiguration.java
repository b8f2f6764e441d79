/* Stand-in for the MagicWindow deep-link SDK's settings (cn.magicwindow): plain, the settings have no effect here. */
package cn.magicwindow;

import android.content.Context;

public class MWConfiguration {
    public MWConfiguration(Context context) {
    }

    public MWConfiguration setDebugModel(boolean debug) {
        return this;
    }

    public MWConfiguration setSharePlatform(int platform) {
        return this;
    }
}
