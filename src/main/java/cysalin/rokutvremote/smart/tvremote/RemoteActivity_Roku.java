/*
 * Runs a remote-control screen that turns button presses and typing into HTTP POSTs to the device
 * at MainActivity_Roku.deviceIp on port 8060. Key buttons go through bindKeyButton and sendKey.
 * Text typed or spoken into textBox is turned by its TextWatcher into literal keypresses and
 * backspaces. All of these meet in postRequest, which runs them in press order on one background
 * thread. Alongside, a native ad is loaded through a chain of three ad units, and three
 * interstitials are loaded at start, of which at most one is shown.
 */
package cysalin.rokutvremote.smart.tvremote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class RemoteActivity_Roku extends AppCompatActivity {

    /**
     * Each request postRequest queues declares its own connection, stream and count; only
     * responseBuffer is shared.
     */
    HttpURLConnection connection = null;
    BufferedReader reader = null;
    InputStream inputStream = null;
    ByteArrayOutputStream responseBuffer = null;
    int bytesRead = -1;
    /** Sends the requests one at a time, in the order of the presses. */
    private static final ExecutorService requestQueue = Executors.newSingleThreadExecutor();

    /**
     * Hidden in onCreate and shown only by the keyboard button.
     */
    RelativeLayout keyboardLayout;

    // Interstitail Ad
    InterstitialAd interstitialAd30, interstitialAd10, interstitialAdNoFloor;
    AdRequest adRequest30, adRequest10, adRequestNoFloor;

    private ScrollView scrollView;
    private ImageView searchIcon;
    private ImageView voiceSearchButton;
    private EditText textBox;
    /**
     * The text box's own background, taken in onCreate before it is removed, and put back by
     * RestoreInputTask.
     */
    private Drawable defaultBackground;
    /**
     * The text as the TextWatcher last saw it. Each change is sent as its difference from this
     * value, so it is updated on every change; a stale value would make the next difference resend
     * characters.
     */
    private String lastText = "";
    /**
     * True from a keyboard-button press until RestoreInputTask finishes. While it is set, losing
     * focus does not hide the search controls or the soft keyboard.
     */
    private boolean inputActive = false;


    /**
     * Waits 500 ms off the UI thread, then on the UI thread scrolls to the bottom and shows the
     * search and voice icons. It also restores the box background and focus, and clears
     * inputActive, which ends the window in which focus loss is ignored.
     */
    private class RestoreInputTask extends AsyncTask<Void, Void, String> {

        @Override
        public String doInBackground(Void... nothing) {
            try {
                // An interrupted sleep just ends the wait early; the result is always null and is
                // not used.
                Thread.sleep(500);
            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            scrollView.fullScroll(View.FOCUS_DOWN);
            searchIcon.setVisibility(View.VISIBLE);
            voiceSearchButton.setVisibility(View.VISIBLE);
            textBox.setBackground(defaultBackground);
            textBox.requestFocus();
            inputActive = false;
        }
    }

    /**
     * Registers the layout's asset views with adView, fills them from nativeAd and then binds the
     * ad. A null body or call-to-action is made INVISIBLE, so it keeps its space in the layout.
     * Media is preferred over the icon; if the ad has neither, both keep the visibility they were
     * inflated with.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Show the media view when the ad has media, otherwise the icon.
        if (nativeAd.getMediaContent() != null) {
            adView.getIconView().setVisibility(View.GONE);
            adView.getMediaView().setVisibility(View.VISIBLE);
        } else if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
            adView.getMediaView().setVisibility(View.GONE);
        }

        // Bound only after every asset view is assigned and filled.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = nativeAd.getVideoController();

        // The callback is attached only when the ad has video, and it just defers to the default
        // onVideoEnd.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Sends text as one keypress: the LIT_ key value with the text appended, e.g. "a" gives
     * .../keypress/ + LIT_ value + "a". The text is percent-encoded, so "a b" goes as Lit_a%20b.
     */
    private void sendLiteral(String literal) {
        StringBuilder url = new StringBuilder()
                .append("http://")
                .append(MainActivity_Roku.deviceIp)
                .append(":")
                .append(8060)
                .append("/")
                .append("keypress/")
                .append(RokuKey.LIT_.getValue() + Uri.encode(literal));

        postRequest(url);
    }

    /**
     * Queues a POST with an empty body behind the earlier ones; nothing is sent below API 19.
     * Failures are only printed, and the response is read but never used.
     */
    private void postRequest(final StringBuilder url) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requestQueue.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    InputStream inputStream;
                    int bytesRead;
                    try {
                        URL keyUrl = new URL(url.toString());

                        // Set connection parameters
                        if (keyUrl.getProtocol().equalsIgnoreCase("http")) {
                            connection = (HttpURLConnection) keyUrl.openConnection();
                        } else {
                            connection = (HttpsURLConnection) keyUrl.openConnection();
                        }
                        connection.setRequestProperty("User-Agent", "Roku");
                        // 6 s each for connecting and for reading. A device that does not answer
                        // holds the single queue thread up to that long, which delays every later
                        // press.
                        connection.setConnectTimeout(6000);
                        connection.setReadTimeout(6000);
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);

                        byte[] requestBuf = new byte[0];
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            requestBuf = "".getBytes(StandardCharsets.UTF_8);
                        }
                        int postDataLength = requestBuf.length;
                        // A fixed length of 0 sends Content-Length 0 with no chunking, matching
                        // the empty body written below.
                        connection.setFixedLengthStreamingMode(postDataLength);
                        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        connection.connect();

                        // Write the empty request body
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(requestBuf);
                        }

                        inputStream = connection.getInputStream();
                        byte[] buf = new byte[4096];

                        // Reads until end of stream. Each chunk is appended to the shared
                        // responseBuffer, which is created on the first data and only touched from
                        // the queue thread.
                        while ((bytesRead = inputStream.read(buf)) > 0) {
                            if (responseBuffer == null) {
                                responseBuffer = new ByteArrayOutputStream();
                            }
                            responseBuffer.write(buf, 0, bytesRead);
                        }
                    } catch (IOException ex) {
                        // Failures, including timeouts, are only printed. The press is not
                        // retried, and later queued requests still run.
                        ex.printStackTrace();
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (connection != null) {
                            // Runs after a failure too, so the connection is released before the
                            // next queued request starts.
                            connection.disconnect();
                        }
                    }

                }
            });
        }
    }

    private void sendKey(RokuKey key) {
        StringBuilder url = new StringBuilder()
                .append("http://")
                .append(MainActivity_Roku.deviceIp)
                .append(":")
                .append(8060)
                .append("/")
                .append("keypress/")
                .append(key.getValue());

        postRequest(url);
    }


    /**
     * Each press queues the key first and then clears the text box. Clearing fires the
     * TextWatcher, which queues one backspace per character still typed: with "abc" in the box, a
     * press sends the key and then three backspaces. Clearing focus also lets the focus listener
     * hide the search controls.
     */
    private void bindKeyButton(final RokuKey key, int btnId) {
        Button button = findViewById(btnId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendKey(key);

                clearInput();
            }
        });
    }

    private void clearInput() {
        textBox.setText("");
        textBox.clearFocus();
    }

    /**
     * Shows the first loaded ad in the order 30, 10, no-floor and nulls the other two. After that
     * the null check here fails, so at most one interstitial is shown per onCreate. If none has
     * loaded yet, nothing happens and a later call can still show one.
     */
    private void showNextInterstitial() {
        if (interstitialAd30 != null && interstitialAd10 != null && interstitialAdNoFloor != null) {
            if (interstitialAd30.isLoaded()) {
                interstitialAd30.show();
                interstitialAd10 = null;
                interstitialAdNoFloor = null;
            } else if (interstitialAd10.isLoaded() && !interstitialAd30.isLoaded()) {
                interstitialAd10.show();
                interstitialAd30 = null;
                interstitialAdNoFloor = null;
            } else if (interstitialAdNoFloor.isLoaded() && !interstitialAd10.isLoaded() && !interstitialAd30.isLoaded()) {
                interstitialAdNoFloor.show();
                interstitialAd30 = null;
                interstitialAd10 = null;
            }
        }
    }

    /**
     * Request code 0 is the one onActivityResult checks for the spoken text.
     */
    private void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(intent, 0);
    }

    /**
     * First of three native ad loaders: failure here moves on to loadNativeAd5, whose failure
     * moves on to loadNoFloorNativeAd. On success each loader inflates a new ad view, fills it
     * through populateAdView and replaces whatever the placeholder held.
     */
    private void loadNativeAd10() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.roku_adv_10));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder_roku);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_gto_roku, null);
                populateAdView(nativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Video ads start muted; all three loaders use the same options.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        adOptionsBuilder.setAdChoicesPlacement(2);
        adOptionsBuilder.setRequestMultipleImages(true);
        builder.withNativeAdOptions(adOptionsBuilder.build());

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadNativeAd5();
            }
        });

        AdLoader adLoader = builder.build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Creates all three interstitials and starts loading each with a new request. This replaces
     * whatever the fields held, including the ad set up at the start of onCreate.
     */
    private void loadInterstitials() {
        interstitialAd30 = new InterstitialAd(this);
        interstitialAd30.setAdUnitId(getString(R.string.roku_int_30));
        adRequest30 = new AdRequest.Builder().build();
        interstitialAd30.loadAd(adRequest30);

        interstitialAd10 = new InterstitialAd(this);
        interstitialAd10.setAdUnitId(getString(R.string.roku_int_10));
        adRequest10 = new AdRequest.Builder().build();
        interstitialAd10.loadAd(adRequest10);

        interstitialAdNoFloor = new InterstitialAd(this);
        interstitialAdNoFloor.setAdUnitId(getString(R.string.roku_int_nofloor));
        adRequestNoFloor = new AdRequest.Builder().build();
        interstitialAdNoFloor.loadAd(adRequestNoFloor);
    }

    /**
     * Same URL shape as sendKey, with the BACKSPACE value. The TextWatcher calls it once per
     * removed character.
     */
    private void sendBackspace() {
        StringBuilder url = new StringBuilder()
                .append("http://")
                .append(MainActivity_Roku.deviceIp)
                .append(":")
                .append(8060)
                .append("/")
                .append("keypress/")
                .append(RokuKey.BACKSPACE.getValue());

        postRequest(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0 matches startVoiceSearch. The first, best-ranked result replaces the box text, and the
        // TextWatcher then sends it: from an empty box, "hello" grows the text by 5, so it goes as
        // one literal.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            List<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String bestResult = thingsYouSaid.get(0);
            textBox.setText(bestResult);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Last loader in the chain. Its failure listener does nothing, so when all three fail the
     * placeholder is left as it was.
     */
    public void loadNoFloorNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.roku_adv_nofloor));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder_roku);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_gto_roku, null);
                populateAdView(nativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });


        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        adOptionsBuilder.setAdChoicesPlacement(2);
        adOptionsBuilder.setRequestMultipleImages(true);
        builder.withNativeAdOptions(adOptionsBuilder.build());

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });


        AdLoader adLoader = builder.build();

        adLoader.loadAd(new AdRequest.Builder().build());

        Log.d("log_pa_native_all", "pa_ad_all");
    }


    /**
     * Second loader in the chain; its failure hands over to loadNoFloorNativeAd.
     */
    public void loadNativeAd5() {

        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.roku_adv_5));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder_roku);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_gto_roku, null);
                populateAdView(nativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });


        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        adOptionsBuilder.setAdChoicesPlacement(2);
        adOptionsBuilder.setRequestMultipleImages(true);
        builder.withNativeAdOptions(adOptionsBuilder.build());

        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadNoFloorNativeAd();
            }
        });

        AdLoader adLoader = builder.build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Tries to show an interstitial before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        showNextInterstitial();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.roku_remote);

        // loadInterstitials below replaces this ad with one that has a load started.
        interstitialAd30 = new InterstitialAd(this);
        interstitialAd30.setAdUnitId(getString(R.string.roku_int_30));
        // Needs the content view set above, since a loaded ad is placed into
        // fl_adplaceholder_roku.
        loadNativeAd10();

        if (!interstitialAd30.isLoaded()) {
            loadInterstitials();
        }

        textBox = findViewById(R.id.edit_textbox);
        voiceSearchButton = findViewById(R.id.voice_search_btn_roku);
        scrollView = findViewById(R.id.scroll_view_roku);
        searchIcon = findViewById(R.id.search_icon_roku);

        voiceSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVoiceSearch();
            }
        });
        voiceSearchButton.requestFocus();

        keyboardLayout = findViewById(R.id.rl_keyboard_input_roku);
        // The keyboard area starts hidden until the keyboard button shows it.
        keyboardLayout.setVisibility(View.GONE);
        bindKeyButton(RokuKey.POWER_OFF, R.id.power_off_roku);
        bindKeyButton(RokuKey.INPUTTUNER, R.id.tuner_roku);
        bindKeyButton(RokuKey.INPUTAV1, R.id.av1_roku);
        bindKeyButton(RokuKey.INPUTHDMI1, R.id.hdmi1_roku);
        bindKeyButton(RokuKey.INPUTHDMI2, R.id.hdmi2_roku);
        bindKeyButton(RokuKey.INPUTHDMI3, R.id.hdmi3_roku);
        bindKeyButton(RokuKey.INPUTHDMI4, R.id.hdmi4_roku);
        bindKeyButton(RokuKey.BACK, R.id.back_button_roku);
        bindKeyButton(RokuKey.UP, R.id.up_button_roku);
        bindKeyButton(RokuKey.HOME, R.id.home_button_roku);
        bindKeyButton(RokuKey.LEFT, R.id.left_button_roku);
        bindKeyButton(RokuKey.SELECT, R.id.select_button_roku);
        bindKeyButton(RokuKey.RIGHT, R.id.right_button_roku);
        bindKeyButton(RokuKey.INTANT_REPLAY, R.id.instant_replay_button_roku);
        bindKeyButton(RokuKey.DOWN, R.id.down_button_roku);
        bindKeyButton(RokuKey.INFO, R.id.info_button_roku);
        bindKeyButton(RokuKey.REV, R.id.rev_button_roku);
        bindKeyButton(RokuKey.PLAY, R.id.play_button);
        bindKeyButton(RokuKey.FWD, R.id.fwd_button_roku);
        bindKeyButton(RokuKey.VOLUME_UP, R.id.volumeUp_button_roku);
        bindKeyButton(RokuKey.VOLUME_DOWN, R.id.volumeDowm_button_roku);
        bindKeyButton(RokuKey.VOLUME_MUTE, R.id.volumeMute_button_roku);
        bindKeyButton(RokuKey.CHANNELDOWN, R.id.channelDowm_button_roku);
        bindKeyButton(RokuKey.CHANNELUP, R.id.channelUp_button_roku);

        // Shows an interstitial, if one is loaded, before opening the apps list.
        findViewById(R.id.appsList_roku).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent appsListIntent = new Intent(getApplicationContext(), AppsListRoku.class);
                showNextInterstitial();
                startActivity(appsListIntent);
            }
        });

        // The background is saved and then removed, so the box shows plain until RestoreInputTask
        // puts the default back.
        defaultBackground = textBox.getBackground();
        textBox.setBackgroundResource(0);
        textBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a DONE action that arrives with a DEL key-down event sends a backspace. Any
                // other action returns false and is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE &&
                        event != null &&
                        event.getKeyCode() == KeyEvent.KEYCODE_DEL &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendBackspace();
                    return true;
                }
                return false;
            }
        });
        textBox.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Change in length since the last call, negative when text was removed: "ab" to
                // "abc" gives 1, and "abc" to "a" gives -2.
                int difference = s.toString().length() - lastText.length();

                //handle search bar being cleared
                if (text.equals("")) {
                    // One backspace for each character that was there: "abc" to "" sends 3, and an
                    // already empty box sends none.
                    int removedCount = lastText.length() - s.toString().length();
                    for (int i = 0; i < removedCount; i++) {
                        sendBackspace();
                    }
                    lastText = text;
                } else {
                    // Pastes and voice results grow by more than one character and are sent as one
                    // literal. Only the added part is sent.
                    if (difference > 1) {//multi-character changes are handled as a single string
                        // Removes the old text from the new one to get the added part: "ab" to
                        // "abxyz" sends "xyz".
                        String addedText = text.replace(lastText, "");
                        lastText = text;
                        sendLiteral(addedText);
                    } else {
                        // When the text grows by one or keeps its length, its last character is
                        // sent: "ab" to "abc" sends "c".
                        String keyText = null;
                        if (s.toString().length() > 0) {
                            keyText = s.toString().substring(s.toString().length() - 1);
                        }

                        // A shrink sends a backspace for each removed character, the last one
                        // below.
                        if (lastText.length() > s.toString().length()) {//back spaced
                            keyText = "BACKSPACE";
                            // Runs one time fewer than the number of removed characters, and the
                            // send below adds the last one: "abc" to "a" (difference -2) loops
                            // once, so two backspaces go in all.
                            for (int i = 1; i < -difference; i++) {
                                sendBackspace();
                            }
                        }
                        lastText = text;

                        if (keyText != null) {
                            for (final String ch : new String[]{keyText}) {
                                if (ch.equals("BACKSPACE")) {
                                    sendBackspace();
                                } else {
                                    sendLiteral(ch);
                                }
                            }
                        }
                    }
                }
            }
        });

        // When the box loses focus, hides the search controls, the box background and the soft
        // keyboard. This is skipped while inputActive marks a keyboard-button press in progress.
        textBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !inputActive) {
                    searchIcon.setVisibility(View.INVISIBLE);
                    voiceSearchButton.setVisibility(View.INVISIBLE);
                    textBox.setBackgroundResource(0);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textBox.getWindowToken(), 0);
                }
            }
        });

        findViewById(R.id.keyboard_button_roku).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyboardLayout.setVisibility(View.VISIBLE);
                // Set before the focus request below, so any focus change in the next 500 ms does
                // not hide the controls. RestoreInputTask then shows them and clears the flag.
                inputActive = true;
                new RestoreInputTask().execute();
                textBox.requestFocus();
                InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(textBox, 0);
            }
        });
    }
}
