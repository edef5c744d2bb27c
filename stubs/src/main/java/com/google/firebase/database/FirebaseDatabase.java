// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which no registry here serves:
// the database lives in memory in this process (see Repo). reset() and loadJson(...) are not Firebase's: they let
// a start command or a test begin empty or from a Firebase JSON export, as a console import would.
package com.google.firebase.database;

import java.util.*;
import org.json.*;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.emptyList());
    }

    /** Not Firebase's: empties the database and drops every listener. */
    public static void reset() {
        Repo.replace(null, true);
    }

    /** Not Firebase's: replaces the whole database by a JSON export (null or "" empties it); listeners see the change. */
    public static void loadJson(String json) {
        try {
            Object tree = json == null || json.trim().isEmpty() ? null : plain(new JSONTokener(json).nextValue());
            Repo.replace(Repo.toTree(tree, System.currentTimeMillis()), false);
        } catch (JSONException e) {
            throw new DatabaseException("Invalid JSON: " + e.getMessage());
        }
    }

    private static Object plain(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> m = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) json).keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, plain(((JSONObject) json).get(k)));
            }
            return m;
        }
        if (json instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) l.add(plain(((JSONArray) json).get(i)));
            return l;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
