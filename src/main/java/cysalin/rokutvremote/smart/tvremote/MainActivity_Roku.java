/*
 * Entry screen that discovers devices, shows ads, and opens the remote for a tapped device.
 * onCreate starts loading three interstitials and a chain of native ads, binds views to public
 * static fields, and starts RokuDiscovery with this activity. A tap stores the device IP in the
 * static deviceIp, which AppsListRoku reads, starts RemoteActivity_Roku and may show one
 * interstitial. Native ads are tried from three units in a fixed order, each failure handing over
 * to the next, and every success replaces the contents of the same placeholder frame. onDestroy
 * closes the discovery socket if one exists.
 */
package cysalin.rokutvremote.smart.tvremote;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;

public class MainActivity_Roku extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Set from the tapped DeviceItem before RemoteActivity_Roku starts, and AppsListRoku builds
     * its base URL from it, so it must be set before that screen opens.
     */
    public static String deviceIp;

    /**
     * Static references to views of the latest instance; each onCreate replaces them.
     */
    public static TextView statusText, discoveredText;
    public static ListView deviceList;
    public static ProgressBar progressBar;
    public static DeviceListAdapter deviceAdapter;
    LinearLayout supportLayout;

    /**
     * showNextInterstitial shows one of these and sets the other two to null, so its all-non-null
     * guard then fails and no further interstitial is shown until loadInterstitials runs again.
     */
    InterstitialAd interstitial30, interstitial10, interstitialNoFloor;
    com.google.android.gms.ads.AdRequest adRequest30, adRequest10, adRequestNoFloor;

    /**
     * Binds each asset of nativeAd to its view in adView. The asset views are registered before
     * setNativeAd, which is called last, so that the ad view knows them when the ad is attached.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call to action is made INVISIBLE, which keeps its space, while a
        // missing icon is made GONE, which collapses it.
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

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
        VideoController vc = nativeAd.getVideoController();
        // The callback only defers to the default onVideoEnd, and it is registered only when the
        // ad carries video.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    // Shows the first loaded interstitial, preferring the higher floor
    private void showNextInterstitial() {
        // All three must still be non-null. For example, if interstitial30 is not loaded but
        // interstitial10 is, interstitial10 shows and the other two become null. If none is
        // loaded, nothing is shown or cleared, so a later tap can try again.
        if (interstitial30 != null && interstitial10 != null && interstitialNoFloor != null) {
            if (interstitial30.isLoaded()) {
                interstitial30.show();
                interstitial10 = null;
                interstitialNoFloor = null;
            } else {
                if (interstitial10.isLoaded() && !interstitial30.isLoaded()) {
                    interstitial10.show();
                    interstitial30 = null;
                    interstitialNoFloor = null;
                } else {
                    if (interstitialNoFloor.isLoaded() && !interstitial10.isLoaded() && !interstitial30.isLoaded()) {
                        interstitialNoFloor.show();
                        interstitial30 = null;
                        interstitial10 = null;
                    }
                }
            }
        }
    }

    /**
     * First step of the native ad chain: requests the roku_adv_10 unit and, on failure, hands over
     * to loadFallbackNativeAd (roku_adv_5), whose own failure hands over to loadNoFloorNativeAd.
     */
    private void loadTopNativeAd() {
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this, getString(R.string.roku_adv_10));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {

                // The ad view is inflated without a parent and attached only after removeAllViews,
                // so the frame holds at most one ad view.
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder_roku);

                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_wifitv_list_roku, null);

                populateNativeAd(nativeAd, adView);
                frameLayout.removeAllViews();

                frameLayout.addView(adView);
            }

        });

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionsBuilder.build();

        com.google.android.gms.ads.formats.NativeAdOptions.Builder adOptionsBuilder = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        adOptionsBuilder.setAdChoicesPlacement(2);
        adOptionsBuilder.setRequestMultipleImages(true);
        builder.withNativeAdOptions(adOptionsBuilder.build());

        // On failure, fall back to the next ad unit
        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadFallbackNativeAd();

            }
        });
        com.google.android.gms.ads.AdLoader adLoader = builder.build();

        // Loading is asynchronous; the listeners above run when the result arrives, after this
        // method has returned.
        adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }


    /**
     * Each of the three units gets its own InterstitialAd and request, and all three start loading
     * at once; showNextInterstitial later picks among those that have finished.
     */
    private void loadInterstitials() {
        interstitial30 = new InterstitialAd(this);

        interstitial30.setAdUnitId(getString(R.string.roku_int_30));
        adRequest30 = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitial30.loadAd(adRequest30);

        interstitial10 = new InterstitialAd(this);
        interstitial10.setAdUnitId(getString(R.string.roku_int_10));
        adRequest10 = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitial10.loadAd(adRequest10);

        interstitialNoFloor = new InterstitialAd(this);
        interstitialNoFloor.setAdUnitId(getString(R.string.roku_int_nofloor));
        adRequestNoFloor = new com.google.android.gms.ads.AdRequest.Builder().build();
        interstitialNoFloor.loadAd(adRequestNoFloor);

    }

    /**
     * Last step of the chain: its failure listener does nothing, so when this unit also fails the
     * placeholder keeps what it already had.
     */
    public void loadNoFloorNativeAd() {

        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this, getString(R.string.roku_adv_nofloor));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder_roku);

                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_wifitv_list_roku, null);

                populateNativeAd(nativeAd, adView);
                frameLayout.removeAllViews();

                frameLayout.addView(adView);
            }

        });

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionsBuilder.build();

        com.google.android.gms.ads.formats.NativeAdOptions.Builder adOptionsBuilder = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        adOptionsBuilder.setAdChoicesPlacement(2);
        adOptionsBuilder.setRequestMultipleImages(true);
        builder.withNativeAdOptions(adOptionsBuilder.build());

        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        });
        com.google.android.gms.ads.AdLoader adLoader = builder.build();


        adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        // The log line runs as soon as the request is sent, whatever its outcome.
        Log.d("log_pa_native_all", "pa_ad_all");
    }

    /**
     * Middle step of the chain, reached from loadTopNativeAd's failure listener; it fills the same
     * placeholder frame the same way.
     */
    public void loadFallbackNativeAd() {
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(this, getString(R.string.roku_adv_5));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                FrameLayout frameLayout = findViewById(R.id.fl_adplaceholder_roku);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified_wifitv_list_roku, null);
                populateNativeAd(nativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionsBuilder.build();

        com.google.android.gms.ads.formats.NativeAdOptions.Builder adOptionsBuilder = new com.google.android.gms.ads.formats.NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        adOptionsBuilder.setAdChoicesPlacement(2);
        adOptionsBuilder.setRequestMultipleImages(true);
        builder.withNativeAdOptions(adOptionsBuilder.build());

        builder.withAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loadNoFloorNativeAd();

            }
        });
        com.google.android.gms.ads.AdLoader adLoader = builder.build();

        adLoader.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    /**
     * The layout must be set before the findViewById calls below; the ad requests start before the
     * views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_roku);

        loadInterstitials();
        loadTopNativeAd();
        deviceList = findViewById(R.id.listdevices);
        progressBar = findViewById(R.id.progressBar1);
        progressBar.setIndeterminate(true);

        statusText = findViewById(R.id.textview_roku_main);
        discoveredText = findViewById(R.id.textView_discoveredroku);

        supportLayout = findViewById(R.id.ll_roku_main_customer_support);
        // The support layout starts hidden, and nothing in this class shows it again.
        supportLayout.setVisibility(View.GONE);
        // The adapter is only stored in the static field here; this method does not attach it to
        // deviceList.
        deviceAdapter = new DeviceListAdapter(MainActivity_Roku.this, R.layout.listitems_roku);
        // Discovery receives this activity, and the RokuDiscovery.socket that onDestroy closes
        // belongs to it.
        RokuDiscovery.startDiscovery(this);


        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                final DeviceItem device = (DeviceItem) parent.getItemAtPosition(position);
                // deviceIp must be set before startActivity, since AppsListRoku reads this static
                // field when it builds its URLs.
                deviceIp = device.getIp();
                Log.d("IP", deviceIp);
                Intent intent = new Intent(getApplicationContext(), RemoteActivity_Roku.class);
                startActivity(intent);
                deviceList.clearChoices();
                // Called on every tap, but the nulling in showNextInterstitial means at most one
                // interstitial is shown over the life of this activity.
                showNextInterstitial();


            }
        });


    }

    @Override
    public void onDestroy() {
        // socket is null when discovery has not opened one, so it is closed only when it exists.
        if (RokuDiscovery.socket != null) {
            RokuDiscovery.socket.close();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
