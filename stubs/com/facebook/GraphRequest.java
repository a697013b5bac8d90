// Stand-in for Facebook's Graph API (a sign-in service's server, not reached): a DELETE of
// /me/permissions revokes the token it was made with; the callback gets the answer.
package com.facebook;

import android.os.Bundle;

public class GraphRequest {
    private final AccessToken token;
    private final String graphPath;
    private final HttpMethod method;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.method = method;
        this.callback = callback;
    }

    public GraphResponse executeAndWait() {
        if (method == HttpMethod.DELETE && graphPath.startsWith("/me/permissions")
                && token == AccessToken.getCurrentAccessToken())
            AccessToken.setCurrentAccessToken(new AccessToken(token.getToken(), 0));
        GraphResponse response = new GraphResponse(this);
        if (callback != null)
            callback.onCompleted(response);
        return response;
    }
}
