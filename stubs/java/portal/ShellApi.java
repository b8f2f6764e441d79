/* Portal stand-in: the shell area of the API. The update file CheckVersion reads ("version;apkUrl" from
 * the state of stubs/data/shell.json, whose apk is a small file under stubs/data/files/update/app) and
 * SetUserPassword (checks the caller's old password and stores the new one in the users state). */
package portal;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class ShellApi {
    static void register(PortalServer server) {
        server.route("/update/app/androidupdate.ini", call -> {
            JsonObject shell = server.data("shell");
            String text = shell.get("Version").getAsString() + ";" + shell.get("ApkUrl").getAsString();
            return new PortalServer.Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        });
        server.route("SetUserPassword", call -> {
            if (call.user == null) return PortalServer.envelope(401, "请先登录", null);
            if (!call.user.get("Password").getAsString().equals(call.param("OldPassword"))) {
                return PortalServer.fail("原密码不正确");
            }
            String password = call.param("NewPassword", "");
            if (!password.matches("(?=.*\\d)(?=.*[A-Za-z])[0-9A-Za-z]{8,20}")) {
                return PortalServer.fail("新密码须为8到20位数字加字母组合");
            }
            call.user.addProperty("Password", password);
            return PortalServer.envelope(1, "密码修改成功", null);
        });
    }
}
