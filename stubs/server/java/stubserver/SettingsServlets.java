/*
 * Part of the stand-in for the app's server (see AppServer): what the settings screens call. A
 * user's information (QueryUpdateUserInfoServlet) and password (QueryUpdateUserInfoByPWDServlet)
 * change in the users table that the login servlets read; an avatar upload (UploadAvatarServlet)
 * becomes the user's avatar picture, served under its path; feedback is kept (AddFeedBackServlet);
 * the newest version (FindNewVersion) is the last row of the versions table (its package is a file
 * under data/upload/app/, which AppServer serves by its path). Wire format: stubs/README.md.
 */
package stubserver;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

class SettingsServlets {

    private static final String AVATAR_DIR = "/upload/avatar/";

    static void register(final AppServer server) {
        final Store store = server.store;

        // username is the nick here, account names the user; address is the location
        server.add("QueryUpdateUserInfoServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                JSONObject user = store.first("users", "account", p.get("account"));
                if (user == null) {
                    return AppServer.change(false);
                }
                copy(p, "username", user, "nickname");
                copy(p, "gender", user, "sex");
                copy(p, "position", user, "position");
                copy(p, "phonenumber", user, "phonenumber");
                copy(p, "address", user, "location");
                return AppServer.change(true);
            }
        });

        server.add("QueryUpdateUserInfoByPWDServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                JSONObject user = store.first("users", "userid", p.get("userid"));
                String password = p.get("password");
                if (user == null || password == null || password.isEmpty()) {
                    return AppServer.change(false);
                }
                user.put("password", password);
                return AppServer.change(true);
            }
        });

        // a multipart form whose part carries the file name "<userid>.png"; the picture is
        // served as avatar_<userid>.png (ContactServlets' naming) and becomes the user's avatar
        server.add("UploadAvatarServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                Part part = Part.first(body);
                String userId = part == null ? null : part.fileName.replaceFirst("\\.png$", "");
                JSONObject user = userId == null ? null : store.first("users", "userid", userId);
                if (user == null || part.data.length == 0) {
                    return AppServer.json(new JSONObject());
                }
                final byte[] picture = part.data;
                String name = "avatar_" + userId + ".png";
                server.add(name, new AppServer.Servlet() {
                    public AppServer.Answer handle(Map<String, String> p, byte[] body) {
                        return new AppServer.Answer("image/png", picture);
                    }
                });
                user.put("avatar", AVATAR_DIR + name);
                return AppServer.json(new JSONObject().put("avatar", AVATAR_DIR + name));
            }
        });

        server.add("AddFeedBackServlet", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                String email = p.get("email");
                String text = p.get("body");
                if (email == null || email.isEmpty() || text == null || text.isEmpty()) {
                    return AppServer.change(false);
                }
                store.table("feedback").add(new JSONObject()
                        .put("feedbackid", store.nextId("feedback", "feedbackid"))
                        .put("userid", p.containsKey("userid") ? p.get("userid") : "")
                        .put("email", email)
                        .put("body", text));
                return AppServer.change(true);
            }
        });

        server.add("FindNewVersion", new AppServer.Servlet() {
            public AppServer.Answer handle(Map<String, String> p, byte[] body) throws Exception {
                List<JSONObject> versions = store.table("versions");
                JSONObject answer = new JSONObject();
                if (!versions.isEmpty()) {
                    answer.put("version", versions.get(versions.size() - 1).getString("version"));
                }
                return AppServer.json(answer);
            }
        });
    }

    private static void copy(Map<String, String> params, String key, JSONObject row, String field)
            throws Exception {
        if (params.containsKey(key)) {
            row.put(field, params.get(key));
        }
    }

    /** The first part of a multipart/form-data body (its delimiter is the body's first line). */
    static class Part {
        final String fileName;
        final byte[] data;

        private Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        static Part first(byte[] body) throws Exception {
            String text = new String(body, "ISO-8859-1");
            int lineEnd = text.indexOf("\r\n");
            int headersEnd = text.indexOf("\r\n\r\n");
            if (!text.startsWith("--") || lineEnd < 0 || headersEnd < 0) {
                return null;
            }
            String delimiter = "\r\n" + text.substring(0, lineEnd);
            String headers = text.substring(lineEnd + 2, headersEnd);
            int name = headers.indexOf("filename=\"");
            if (name < 0) {
                return null;
            }
            String fileName = headers.substring(name + 10, headers.indexOf('"', name + 10));
            int start = headersEnd + 4;
            int end = text.indexOf(delimiter, start);
            if (end < 0) {
                return null;
            }
            return new Part(fileName, text.substring(start, end).getBytes("ISO-8859-1"));
        }
    }
}
