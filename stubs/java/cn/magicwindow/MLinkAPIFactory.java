/* Stand-in for the MagicWindow SDK's API factory (cn.magicwindow): the API it makes is the MLink router. */
package cn.magicwindow;

import android.content.Context;

public class MLinkAPIFactory {
    public static MLink createAPI(Context context) {
        return MLink.getInstance(context);
    }
}
