/* Stand-in for the MagicWindow SDK's deep-link callback (cn.magicwindow.mlink), called by the stand-in MLink.router. */
package cn.magicwindow.mlink;

import android.content.Context;
import android.net.Uri;

import java.util.Map;

public interface MLinkCallback {
    void execute(Map<String, String> paramMap, Uri uri, Context context);
}
