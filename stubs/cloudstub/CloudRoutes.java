/*
 * STAND-IN for the Zalnovel cloud API: the paths the stand-in server answers (see CloudServer), each
 * computed from the request and the in-memory CloudState. Error codes are the ones the app's
 * listeners map: 102 unknown API key, 205 unknown user, 501 e-mail already registered.
 */
package cloudstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CloudRoutes {
    private CloudRoutes() {
    }

    static void register(CloudServer server) {
        CloudState s = server.state;

        // --- user: codes, login, session ---
        server.route("user/request/code", call -> {
            String email = call.require("email");
            if (!s.users.containsKey(email)) throw new CloudServer.ApiError(400, 205, "unknown user");
            s.codes.put(email, CloudServer.newCode());
            return new JSONObject();
        });
        server.route("user/register/code", call -> {
            String email = call.require("email");
            if (s.users.containsKey(email)) throw new CloudServer.ApiError(400, 501, "e-mail already registered");
            JSONObject user = s.newUser(email);
            for (String field : new String[]{"name", "last_name", "phone", "locale", "timezone"}) {
                if (call.param(field) != null) user.put(field, call.param(field));
            }
            s.codes.put(email, CloudServer.newCode());
            return new JSONObject();
        });
        server.route("user/login/code", call -> {
            String email = call.require("email");
            JSONObject user = s.users.get(email);
            if (user == null) throw new CloudServer.ApiError(400, 205, "unknown user");
            String code = call.require("code");
            if (!code.equals(s.codes.get(email))) throw new CloudServer.ApiError(400, 206, "wrong code");
            s.codes.remove(email);
            String apiKey = CloudServer.newUid() + CloudServer.newUid();
            user.put("apikey", apiKey);
            user.put("email_verified", "true");
            for (String field : new String[]{"timezone", "locale"}) {
                if (call.param(field) != null) user.put(field, call.param(field));
            }
            s.keys.put(apiKey, email);
            return user;
        });
        server.route("user/login/refresh", call -> {
            JSONObject user = caller(s, call);
            for (String field : new String[]{"timezone", "locale"}) {
                if (call.param(field) != null) user.put(field, call.param(field));
            }
            return user;
        });
        server.route("user/info", call -> caller(s, call));
        server.route("user/profile", call -> {
            JSONObject user = caller(s, call);
            for (java.util.Map.Entry<String, String> e : call.all().entrySet()) {
                if (!e.getKey().equals("uid") && !e.getKey().equals("apikey") && !e.getKey().equals("email")) {
                    user.put(e.getKey(), e.getValue());
                }
            }
            return user;
        });
        server.route("user/logout", call -> {
            caller(s, call);
            s.keys.remove(call.apiKey);
            return new JSONObject();
        });
    }

    /** The user whose API key the call sends; 102 (the app logs out) when it is unknown. */
    static JSONObject caller(CloudState s, CloudServer.Call call) throws CloudServer.ApiError {
        JSONObject user = s.userByKey(call.apiKey);
        if (user == null) throw new CloudServer.ApiError(401, 102, "invalid api key");
        return user;
    }

    static JSONArray array(Iterable<JSONObject> rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) array.put(row);
        return array;
    }

    static JSONObject copy(JSONObject row) throws JSONException {
        return new JSONObject(row.toString());
    }
}
