/*
 * A subclass of the support FileProvider with no added behavior, giving the app its own provider
 * class.
 */
package com.sytanix.baoying;

import android.support.v4.content.FileProvider;

public class MNUpdateApkFileProvider extends FileProvider {
}
