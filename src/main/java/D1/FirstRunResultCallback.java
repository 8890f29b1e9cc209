/*
 * Adapts the Activity Result API to Home's onActivityResult: each delivered result goes on with
 * request code 77 and its result code and data intent unchanged.
 */
package D1;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.raltalia.antflash3.Home;

/**
 * Hands the first-run screen's result to Home's REQUEST_INIT_EMAIL (77) handling.
 */
public final class FirstRunResultCallback implements ActivityResultCallback<ActivityResult> {
    public final Home home;

    public FirstRunResultCallback(Home home) {
        this.home = home;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        this.home.onActivityResult(77, result.getResultCode(), result.getData());
    }
}
