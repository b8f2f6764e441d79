/* Portal stand-in: the shell area of the API (the update file). */
package portal;

class ShellApi {
    static void register(PortalServer server) {
    }
}
