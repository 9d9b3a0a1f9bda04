package androidx.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX appcompat's AppCompatActivity, which this machine's registries do not
 * serve: a plain Activity, nothing more.
 */
public class AppCompatActivity extends Activity {
}
