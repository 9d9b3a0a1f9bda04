/*
 * Shows the apps installed on the device whose address is in MainActivity_Roku.deviceIp, and
 * launches one when its row is tapped. onCreate sets up the shared image loader and builds baseUrl
 * from that address, then calls loadApps. loadApps fetches the XML app list on a background
 * thread, turns each child element that has an id attribute into an AppItem, and posts each item
 * to the adapter on the UI thread. A tap passes the item's id to launchApp, which sends an
 * empty-bodied POST to the launch path on a thread of its own. baseUrl must be filled before
 * either request runs, because both put it in front of their paths.
 */
package cysalin.rokutvremote.smart.tvremote;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class AppsListRoku extends Activity {
    public ListView appList;
    public ItemAdapter adapter;
    /**
     * These fields are written by the loadApps worker thread; launchApp declares its own local
     * connection, input stream and byte count instead.
     */
    HttpURLConnection connection = null;
    BufferedReader reader = null;
    InputStream inputStream = null;
    /**
     * Created on the first non-empty read, so it stays null when the request fails or the body is
     * empty, and loadApps then skips parsing.
     */
    ByteArrayOutputStream appsResponse = null;
    int bytesRead = -1;

    ByteArrayOutputStream launchResponse = null;
    /**
     * Holds the last URL built by loadApps or launchApp; the loadApps worker reads it, while the
     * launchApp worker reads its own builder.
     */
    public static String requestUrl;
    StringBuilder baseUrl = new StringBuilder();

    /**
     * Starts the fetch on a new thread and then, still on the calling UI thread, installs a new
     * adapter on appList.
     */
    private void loadApps() {
        requestUrl = baseUrl + "query/apps";

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    URL url = new URL(requestUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("User-Agent", "Roku");
                    // Both limits are in milliseconds, so a device that does not answer within 6
                    // seconds ends in an IOException and leaves appsResponse null.
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(6000);

                    connection.setRequestMethod("GET");
                    // getInputStream sends the request and throws for an HTTP error status, so an
                    // error reply also lands in the catch below.
                    inputStream = connection.getInputStream();

                    connection.connect();

                    byte[] buffer = new byte[4096];
                    // read returns -1 at end of stream, and the loop also stops on a zero-byte
                    // read; chunks of up to 4096 bytes are appended in arrival order.
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        if (appsResponse == null) appsResponse = new ByteArrayOutputStream();
                        appsResponse.write(buffer, 0, bytesRead);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {

                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if (connection != null) connection.disconnect();

                }
                // Nothing was read because of a failure or an empty body, so no items are added
                // and the list stays empty.
                if (appsResponse == null) {
                    return;
                }
                org.jdom2.input.SAXBuilder parser = new org.jdom2.input.SAXBuilder();

                try {
                    // new String(byte[]) decodes the bytes with the platform default charset
                    // before SAXBuilder parses the text.
                    Document doc = parser.build(new StringReader(new String(appsResponse.toByteArray())));

                    Log.d("Document", String.valueOf(doc));
                    // Only direct children of the root element are examined, and each one
                    // describes one app.
                    List<Element> appElements = doc.getRootElement().getChildren();
                    for (int i = 0; i < appElements.size(); i++) {


                        Element node = appElements.get(i);
                        // Children without an id attribute are skipped. For the rest, the element
                        // text becomes the name, and type and version come from attributes of the
                        // same element.
                        if (node.getAttribute("id") != null) {


                            final AppItem appItem = new AppItem();
                            appItem.setId(node.getAttribute("id").getValue());
                            appItem.setName(node.getText());
                            appItem.setType(node.getAttribute("type").getValue());
                            appItem.setVersion(node.getAttribute("version").getValue());
                            // The icon URL is built from the id, e.g. id 12 gives
                            // <baseUrl>query/icon/12.
                            appItem.setIconUrl(baseUrl + "query/icon/" + appItem.getId());
                            // Adapter changes are posted to the UI thread because the ListView
                            // that observes the adapter may only be touched there; each item goes
                            // in its own posted task.
                            AppsListRoku.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.add(appItem);
                                }
                            });
                        }

                    }


                } catch (JDOMException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        }).start();

        // This runs right after start() on the UI thread, and items reach the adapter only through
        // tasks posted to that same thread, so they land in this adapter.
        adapter = new ItemAdapter(AppsListRoku.this, R.layout.app_item_roku);
        appList.setAdapter(adapter);
    }

    /**
     * Builds <baseUrl>launch/<appId> and POSTs to it on a background thread, collecting the reply.
     * Below API level 19 (KITKAT) nothing is sent; StandardCharsets and try-with-resources, both
     * used below, need that level.
     */
    private void launchApp(final String appId) {
        final StringBuilder builder = new StringBuilder();
        builder.append(baseUrl);
        builder.append("launch/");
        builder.append(appId);
        requestUrl = builder.toString();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    InputStream inputStream;
                    int bytesRead;
                    try {
                        URL url = new URL(builder.toString());

                        if (url.getProtocol().equalsIgnoreCase("http")) {
                            connection = (HttpURLConnection) url.openConnection();

                        } else {
                            connection = (HttpsURLConnection) url.openConnection();
                        }

                        connection.setRequestProperty("User-Agent", "Roku");
                        connection.setConnectTimeout(6000);
                        connection.setReadTimeout(6000);
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        // The body is empty, so postDataLength is 0 and fixed-length streaming
                        // declares a zero-length body.
                        final byte[] POST_PARAMS = "".getBytes(StandardCharsets.UTF_8);
                        final int postDataLength = POST_PARAMS.length;

                        connection.setFixedLengthStreamingMode(postDataLength);
                        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                        connection.connect();

                        // try-with-resources closes the output stream after the zero-byte write,
                        // which finishes the request before the response is read.
                        try (OutputStream os = connection.getOutputStream()) {
                            os.write(POST_PARAMS);
                        }

                        inputStream = connection.getInputStream();

                        byte[] buffer = new byte[4096];
                        // The reply goes into the launchResponse field, which is never reset, so
                        // replies from successive launches build up in the same buffer.
                        while ((bytesRead = inputStream.read(buffer)) > 0) {
                            if (launchResponse == null) launchResponse = new ByteArrayOutputStream();
                            launchResponse.write(buffer, 0, bytesRead);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                        // connection stays null when the URL cannot be parsed, so disconnect runs
                        // only after openConnection has returned.
                        if (connection != null) connection.disconnect();

                    }

                }
            }).start();
        }
    }

    /**
     * Configures the image loader before inflating the layout, then builds baseUrl from the
     * address chosen on the device list, loads the apps and routes taps to launchApp.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // ImageLoader.getInstance() is a process-wide singleton, so this configuration applies to
        // every later image request in the app.
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder defaultConfig = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(AppsListRoku.this);
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        options.showImageOnLoading(R.mipmap.ic_launcher_rokuandroid);
        options.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY);
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, halving bitmap
        // memory at the cost of transparency.
        options.bitmapConfig(Bitmap.Config.RGB_565);
        options.cacheInMemory(true);
        options.cacheOnDisk(true);

        com.nostra13.universalimageloader.core.DisplayImageOptions displayImageOptions = options.build();
        defaultConfig.threadPriority(3);
        defaultConfig.denyCacheImageMultipleSizesInMemory();
        defaultConfig.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        // 52428800 bytes is 50 × 1024 × 1024, a 50 MB disk cache; the cached files are named by
        // the MD5 hash of their URL.
        defaultConfig.diskCacheSize(52428800);
        // LIFO serves the most recently queued image request first.
        defaultConfig.tasksProcessingOrder(QueueProcessingType.LIFO);
        defaultConfig.defaultDisplayImageOptions(displayImageOptions);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(defaultConfig.build());


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_list_roku);

        baseUrl.append("http://");
        baseUrl.append(MainActivity_Roku.deviceIp).append(":");
        baseUrl.append(8060).append("/");

        appList = findViewById(R.id.appListView);


        // This must run after appList is found, because loadApps sets the adapter on it.
        loadApps();

        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                final AppItem app = (AppItem) parent.getItemAtPosition(position);
                // Every tap starts its own launch request; taps are neither queued nor
                // deduplicated.
                launchApp(app.getId());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only here, so the list is still there when the user returns after a pause.
        adapter.clear();

    }

    @Override
    public void onPause() {
        super.onPause();

    }


}
