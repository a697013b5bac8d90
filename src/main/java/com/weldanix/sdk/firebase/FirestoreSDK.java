/*
 * Exposes Firestore document update, write and read to the Unity side through a lazily created
 * singleton that does nothing until initialize obtains the FirebaseFirestore instance. Update and
 * write first convert the incoming JSONObject recursively with toFirestoreValue, then report
 * completion asynchronously from the task listener. Every result goes to the Unity object
 * "FirestoreSDK" as JSON with "key", "code" and "data", echoing cbKey so the caller can match
 * replies to requests.
 */
package com.weldanix.sdk.firebase;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirestoreSDK {
    private static final String TAG = "FirestoreSDK";
    private FirebaseFirestore mFirestore;

    private static FirestoreSDK _instance = null;
    public static FirestoreSDK getInstance() {
        if (_instance == null) {
            _instance = new FirestoreSDK();
        }
        return _instance;
    }

    /**
     * Must run before the other methods; on failure mFirestore stays null and each request returns
     * at once.
     */
    public void initialize() {
        try {
            mFirestore = FirebaseFirestore.getInstance();
        } catch (Exception e) {
            mFirestore = null;
            e.printStackTrace();
        }
    }

    public void UpdateDoc(String collectionPath, String documentPath, JSONObject data, String cbKey) {
        // Returns without sending any message, so the Unity side gets no callback for this cbKey
        // when Firestore is unavailable.
        if (mFirestore == null) return;
        try {
            Map<String, Object> nestedData = new HashMap<String, Object>();
            // Top-level keys become map entries; nested objects and arrays are converted
            // recursively by toFirestoreValue.
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = data.get(key);
                nestedData.put(key, toFirestoreValue(value));
            }

            // update() changes only the listed fields and fails when the document does not exist,
            // which arrives here as an unsuccessful task and is reported as "fail".
            mFirestore.collection(collectionPath).document(documentPath)
            .update(nestedData)
            .addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    SendUnityMessage("OnUpdateComplete", cbKey, "succ", "");
                } else {
                    SendUnityMessage("OnUpdateComplete", cbKey, "fail", "");
                }
            });
        } catch (Exception e) {
            // Synchronous errors, such as a conversion JSONException or a rejected path, are
            // reported as "fail" right away instead of through the task.
            e.printStackTrace();
            SendUnityMessage("OnUpdateComplete", cbKey, "fail", "");
        }
    }

    public void WriteDoc(String collectionPath, String documentPath, JSONObject data, String cbKey) {
        if (mFirestore == null) return;
        try {
            Map<String, Object> nestedData = new HashMap<String, Object>();
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = data.get(key);
                nestedData.put(key, toFirestoreValue(value));
            }

            // set() replaces the whole document with nestedData and creates it when missing, so
            // fields absent from data are removed.
            mFirestore.collection(collectionPath).document(documentPath)
            .set(nestedData)
            .addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    SendUnityMessage("OnWriteComplete", cbKey, "succ", "");
                } else {
                    SendUnityMessage("OnWriteComplete", cbKey, "fail", "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            SendUnityMessage("OnWriteComplete", cbKey, "fail", "");
        }
    }

    public void ReadDoc(String collectionPath, String documentPath, String cbKey) {
        if (mFirestore == null) return;
        // Unlike the write paths, this has no try block, so only asynchronous failures are turned
        // into a "fail" message.
        mFirestore.collection(collectionPath).document(documentPath)
        .get()
        .addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();
                // Outcomes: an existing document sends its fields as the data string with code "",
                // a missing one sends "empty", and a cancelled or failed task sends "canceled" or
                // "fail".
                if (document.exists()) {
                    Map<String, Object> map = document.getData();
                    SendUnityMessage("OnReadComplete", cbKey, "", new JSONObject(map).toString());
                } else {
                    SendUnityMessage("OnReadComplete", cbKey, "empty", "");
                }
            } else if (task.isCanceled()) {
                SendUnityMessage("OnReadComplete", cbKey, "canceled", "");
            } else {
                SendUnityMessage("OnReadComplete", cbKey, "fail", "");
            }
        });
    }

    /**
     * Firestore takes no org.json values: objects become maps, arrays lists and JSONObject.NULL null.
     */
    private static Object toFirestoreValue(Object value) throws JSONException {
        // Example: {"a":{"b":[1,null]}} becomes a map with a mapped to a map with b mapped to the
        // list [1, null], where the JSON null was JSONObject.NULL.
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toFirestoreValue(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toFirestoreValue(((JSONArray) value).get(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through unchanged; only the JSON null marker is
        // replaced with Java null.
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * "data" is always present and is "" when there is nothing to return, e.g.
     * {"key":"k1","code":"fail","data":""}.
     */
    private void SendUnityMessage(String method, String cbKey, String code, String data) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("key", cbKey);
        map.put("code", code);
        map.put("data", data);
        UnityPlayer.UnitySendMessage("FirestoreSDK", method, new JSONObject(map).toString());
    }
}
