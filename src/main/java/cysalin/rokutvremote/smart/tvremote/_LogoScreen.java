/*
 * Shows a logo screen with an animated image. After 2000 ms it opens MainActivity_Roku and
 * finishes itself, so going back does not return here. The switch is posted on a Handler whose
 * pending callbacks are cleared in onDestroy.
 */
package cysalin.rokutvremote.smart.tvremote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import pl.droidsonroids.gif.GifImageView;

public class _LogoScreen extends Activity {

    GifImageView logoView;
    /**
     * Created with the activity on the main thread, so the delayed switch runs there and onDestroy
     * can remove it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo_screen_roku);

        logoView = findViewById(R.id.gifImageView1);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent mainIntent = new Intent(_LogoScreen.this,MainActivity_Roku.class);
                _LogoScreen.this.startActivity(mainIntent);
                _LogoScreen.this.finish();
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // Leaving during the logo cancels the switch to the main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
