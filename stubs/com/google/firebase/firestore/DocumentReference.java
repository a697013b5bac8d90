// Stand-in for Cloud Firestore: set replaces a document, update changes fields of an existing one.
// Like Firestore, both refuse values that are not Firestore types (null, boolean, number, string,
// map, list).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<Void> set(Map<String, Object> data) {
        check(data);
        firestore.documents.put(path, new HashMap<>(data));
        return Tasks.forResult(null);
    }

    public Task<Void> update(Map<String, Object> data) {
        check(data);
        Map<String, Object> document = firestore.documents.get(path);
        if (document == null)
            return Tasks.forException(new IllegalStateException("NOT_FOUND: No document to update: " + path));
        // Keys are stored as given, so a dotted key such as "a.b" becomes a top-level field here.
        // Firestore's update reads it as a path to a nested field.
        document.putAll(data);
        return Tasks.forResult(null);
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> document = firestore.documents.get(path);
        return Tasks.forResult(new DocumentSnapshot(document == null ? null : new HashMap<>(document)));
    }

    /**
     * Stricter than Firestore: Timestamp, Date, GeoPoint, Blob, DocumentReference and FieldValue
     * sentinels are rejected here, though Firestore accepts them.
     */
    private static void check(Object value) {
        if (value instanceof Map)
            for (Object v : ((Map<?, ?>) value).values()) check(v);
        else if (value instanceof List)
            for (Object v : (List<?>) value) check(v);
        else if (value != null && !(value instanceof Boolean || value instanceof Number || value instanceof String))
            throw new IllegalArgumentException("Invalid data. Unsupported type: " + value.getClass().getName());
    }
}
