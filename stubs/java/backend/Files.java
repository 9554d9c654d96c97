// Part of the stand-in for the app's backend: its file store. It keeps the bytes of uploaded files
// (and of files the server makes) and serves them back at files/<name>, where the app downloads
// pictures by their absolute URL.
package backend;

import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class Files {

    /** This server's files by name (the path after "files/"), oldest first. */
    public static final class Stored {
        public final Map<String, byte[]> byName =
                Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    }

    private Files() {
    }

    static void install(BackendServer server) {
        server.prefix("files/", new BackendServer.Handler() {
            @Override
            public void handle(Call call) {
                serve(call);
            }
        });
    }

    /**
     * Stores the bytes under a new name that keeps the extension of fileName (e.g. ".png") and
     * returns the absolute URL the server serves them at, on the host the caller reached.
     */
    public static String save(Call call, String fileName, byte[] data) {
        String name = UUID.randomUUID().toString().replace("-", "");
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0 && fileName.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
            name += fileName.substring(dot).toLowerCase();
        }
        call.store().part(Stored.class).byName.put(name, data);
        return "http://" + call.header("Host") + "/files/" + name;
    }

    private static void serve(Call call) {
        byte[] data = call.store().part(Stored.class).byName.get(call.tail);
        if (data == null) {
            call.reply(404, false, "文件不存在", null);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(call.tail);
        call.sendBytes(200, type == null ? "application/octet-stream" : type, data);
    }
}
