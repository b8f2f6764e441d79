/* Stand-in for the MagicWindow deep-link SDK's entry (cn.magicwindow); it reaches no server, so there is nothing to set up. */
package cn.magicwindow;

public class MagicWindowSDK {
    public static void initSDK(MWConfiguration config) {
    }
}
