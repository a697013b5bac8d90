// Stand-in for Firebase Auth (a sign-in service, not rebuilt), in memory: a credential with a
// token signs in the user whose id follows from the provider and token; an empty one fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<FirebaseUser> signInWithCredential(AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty())
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is empty"));
        String uid = UUID.nameUUIDFromBytes((credential.provider + credential.token).getBytes(StandardCharsets.UTF_8)).toString();
        currentUser = new FirebaseUser("firebase", uid, List.of(new FirebaseUser(credential.provider, uid, null)));
        return Tasks.forResult(currentUser);
    }
}
