/*
 * Trampoline activity that starts mUnityPlayerActivity only when no instance is registered, then
 * always finishes itself so it never stays on the back stack.
 */
package link.merge.puzzle.onnect.number;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(mUnityPlayerActivity.instance == null)
            startActivity(new Intent(this, mUnityPlayerActivity.class));

        finish();
    }
}
