package cysalin.rokutvremote.smart.tvremote;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import e.b.a.b.j.g;

import f.a.k;
import f.a.l;
import f.a.r;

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

/**
 * Lists the channels installed on the Roku device whose address MainActivity_Roku.deviceIp holds,
 * and launches one when its row is tapped.
 */
public class AppsListRoku extends Activity {
    public ListView appList;
    public ItemAdapter adapter;
    HttpURLConnection connection = null;
    BufferedReader reader = null;
    InputStream inputStream = null;
    ByteArrayOutputStream appsResponse = null;
    int bytesRead = -1;

    ByteArrayOutputStream launchResponse = null;
    public static String requestUrl;
    StringBuilder baseUrl = new StringBuilder();

    /**
     * Fetches the app list on a background thread and adds each entry to the adapter on the UI
     * thread.
     */
    private void loadApps() {
        // The static requestUrl is shared with launchApp, so the most recent request overwrites
        // it.
        requestUrl = baseUrl + "query/apps";

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    URL url = new URL(requestUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("User-Agent", "Roku");
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(6000);

                    connection.setRequestMethod("GET");
                    // getInputStream already opens the connection and sends the request, so the
                    // connect call below has no further effect.
                    inputStream = connection.getInputStream();

                    connection.connect();

                    byte[] buffer = new byte[4096];
                    // The loop stops at the first read that returns zero or less, which includes
                    // -1 at end of stream.
                    while ((bytesRead = inputStream.read(buffer)) > 0) {
                        // The buffer is created lazily, so an empty body leaves appsResponse null
                        // and the parse below is skipped.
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
                // No bytes were read, or the request failed before any data arrived, so there is
                // nothing to parse.
                if (appsResponse == null) {
                    return;
                }
                f.a.z.b parser = new f.a.z.b();

                try {
                    // The bytes are decoded with the platform default charset.
                    k doc = parser.a(new StringReader(new String(appsResponse.toByteArray())));

                    Log.d("Document", String.valueOf(doc));
                    // Walks the child elements of the document's root.
                    List<l> templationOne = doc.b().f();
                    for (int i = 0; i < templationOne.size(); i++) {


                        l node = templationOne.get(i);
                        // Only elements that carry an id attribute become list entries. Their type
                        // and version attributes are read without a null check.
                        if (node.a("id") != null) {


                            final AppItem appItem = new AppItem();
                            appItem.setId(node.a("id").f());
                            appItem.setName(node.b());
                            appItem.setType(node.a("type").f());
                            appItem.setVersion(node.a("version").f());
                            appItem.setIconUrl(baseUrl + "query/icon/" + appItem.getId());
                            // The adapter is a UI object, so each item is posted to the main
                            // thread.
                            AppsListRoku.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.add(appItem);
                                }
                            });
                        }

                    }


                } catch (r e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        }).start();

        // The adapter is created after the thread starts, so this code relies on the network reply
        // taking longer than these two lines before adapter.add runs.
        adapter = new ItemAdapter(AppsListRoku.this, R.layout.app_item_roku);
        appList.setAdapter(adapter);
    }

    /**
     * Sends a POST to launch/<appId> on the device with an empty body. On releases before KitKat
     * nothing is sent.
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
                        // The body is empty, so the fixed streaming length is 0 and the request
                        // carries no payload bytes.
                        final byte[] POST_PARAMS = "".getBytes(StandardCharsets.UTF_8);
                        final int postDataLength = POST_PARAMS.length;

                        connection.setFixedLengthStreamingMode(postDataLength);
                        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                        connection.connect();

                        // The output stream is closed before the response is read, which completes
                        // the fixed-length body.
                        try (OutputStream os = connection.getOutputStream()) {
                            os.write(POST_PARAMS);
                        }

                        inputStream = connection.getInputStream();

                        byte[] buffer = new byte[4096];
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
                        if (connection != null) connection.disconnect();

                    }

                }
            }).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        e.b.a.b.e_2.b defaultConfig = new e.b.a.b.e_2.b(AppsListRoku.this);
        e.b.a.b.c_2.b options = new e.b.a.b.c_2.b();
        options.a(R.mipmap.ic_launcher_rokuandroid);
        options.a(e.b.a.b.j.d_2.EXACTLY);
        options.a(Bitmap.Config.RGB_565);
        options.a(true);
        options.b(true);

        e.b.a.b.c_2 displayImageOptions = options.a();
        // Sets up the global image loader that draws app icons, using the launcher icon as a
        // placeholder and RGB_565 bitmaps to save memory.
        defaultConfig.b(3);
        defaultConfig.b();
        defaultConfig.a(new e.b.a.a.a.c.c_2());
        // 52428800 bytes is 50 × 1024 × 1024, that is 50 MB.
        defaultConfig.a(52428800);
        // LIFO order loads the icons of the rows the user reached most recently first.
        defaultConfig.a(g.LIFO);
        defaultConfig.a(displayImageOptions);
        // Initialises the global image loader before setContentView inflates any rows that use it.
        e.b.a.b.d_2.b().a(defaultConfig.a());


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_list_roku);

        baseUrl.append("http://");
        baseUrl.append(MainActivity_Roku.deviceIp).append(":");
        baseUrl.append(8060).append("/");

        appList = (ListView) findViewById(R.id.appListView);


        loadApps();

        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                final AppItem app = (AppItem) parent.getItemAtPosition(position);
                launchApp(app.getId());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is cleared both here and in onPause. Clearing in onPause empties the list
        // when the activity is paused, and nothing here reloads it on resume.
        adapter.clear();

    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.clear();

    }


}
