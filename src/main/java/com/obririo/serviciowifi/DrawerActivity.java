/*
 * Shows the customer portal in a WebView inside a navigation drawer. onCreate takes the base URL
 * from saved preferences, or from a built-in default, then loads either a URL passed in the launch
 * intent or the dashboard. Drawer items add fixed paths to that base URL. CustomWebViewClient sees
 * each link the page follows: it rewrites PDF links, sends some URLs to other apps or to the
 * pre-login screen, and drives the progress bar and the error panel. CustomWebChromeClient and
 * onActivityResult share mUploadMessageArr to hand picked files back to the page.
 */
package com.obririo.serviciowifi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

public class DrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;
    NavigationView navigationView;
    Toolbar toolbar;
    WebView webView_obririo;
    ActionBarDrawerToggle toggle;
    ImageView imgError;
    TextView retry;
    TextView mensajeError;
    ProgressBar progressBar;
    /**
     * Name of the preferences file that keeps the chosen portal domain under the key "domain". The
     * web client removes that key when it sees a pre-login link.
     */
    String sharedKey = "obririo";

    ImageButton menuButton;

    /**
     * Stays empty until onCreate reads preferences. isPortalUrl compares hosts against it, so it
     * must be set before that check runs.
     */
    String domain = "";
    String default_domain = "https://isp-portal.example/";
    String url_obririo;

    WebSettings webSettings;

    private ValueCallback<Uri> mUploadMessage;
    /**
     * Holds the page's pending file chooser callback. onShowFileChooser sets it, and
     * onActivityResult answers it and then clears it, so a later result with this request code is
     * ignored.
     */
    private ValueCallback<Uri[]> mUploadMessageArr;

    /**
     * Request code that links onActivityResult back to the file chooser.
     */
    private final static int REQUEST_SELECT_FILE = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        // The views must be bound and both WebView clients set before the loads below, so
        // navigation and progress go through those clients.
        initComponents();
        setComponents();

        domain = this.getSharedPreferences(sharedKey, Context.MODE_PRIVATE).getString("domain", "");

        // A missing or empty preference falls back to the default portal.
        if (domain.equals("")) {
            domain = default_domain;
        }
        url_obririo = domain;

        // There are three cases for a launch "url" extra. A null or empty value opens
        // NotificationActivity with the custom title and body, and the dashboard still loads
        // behind it because the next check repeats the same test. A URL on the portal's host loads
        // here. Any other URL goes to an outside app, and the dashboard loads here.
        if (getIntent().hasExtra("url")) {
            Bundle bundle = getIntent().getExtras();

            String url = bundle.getString("url");

            if (url == null || url.equals("")) {
                String titulo = bundle.getString("message_title_custom");
                String mensaje = bundle.getString("message_body_custom");

                Intent i = new Intent(this, NotificationActivity.class);
                i.putExtra("title", titulo);
                i.putExtra("message", mensaje);
                startActivity(i);
            }

            if (url == null || url.equals("")) {
                urlDashboard();
            } else if (isPortalUrl(url)) {
                webView_obririo.loadUrl(url);
            } else {
                // Handles links off the portal, such as another host or a scheme other than http.
                // They go to whichever app handles ACTION_VIEW, and if none exists the URL shows
                // in a toast.
                Intent external = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(external);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, url, Toast.LENGTH_SHORT).show();
                }
                urlDashboard();
            }
        } else {
            urlDashboard();
        }

        // The WebView does not save downloads itself. Each download URL is handed to another app
        // through ACTION_VIEW.
        webView_obririo.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No app can open the URL, such as a blob or data URL, so the URL is shown.
                    Toast.makeText(DrawerActivity.this, url, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The toolbar set as the action bar is hidden. The drawer is opened from menuButton
        // instead.
        getSupportActionBar().hide();
    }


    private boolean isPortalUrl(String url) {
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        String host = target.getHost();
        String portalHost = Uri.parse(domain).getHost();
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && host != null && host.equalsIgnoreCase(portalHost);
    }

    /**
     * Binds every view field. setComponents uses these fields, so this method must run first.
     */
    public void initComponents() {

        mensajeError = findViewById(R.id.mensajeError);
        toolbar = findViewById(R.id.toolbar);
        webView_obririo = findViewById(R.id.webview);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        imgError = findViewById(R.id.imgError);
        retry = findViewById(R.id.retry);
        progressBar = findViewById(R.id.progressbar_internet);
        menuButton = findViewById(R.id.menu_button);


    }

    public void setComponents() {
        setSupportActionBar(toolbar);

        // Links the drawer to the toolbar so that opening and closing the drawer drives the toggle
        // icon. syncState sets the icon to match the drawer's current state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView.setNavigationItemSelectedListener(this);

        webSettings = webView_obririo.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        webView_obririo.setWebViewClient(new CustomWebViewClient());
        webView_obririo.setWebChromeClient(new CustomWebChromeClient());

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });

    }

    public class CustomWebChromeClient extends WebChromeClient {
        /**
         * Any older single-URI callback is first answered with null. If no app can pick files, the
         * stored callback is dropped and false is returned.
         */
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {

            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            mUploadMessageArr = filePath;

            // createIntent builds a picker intent from the page's accepted types and options.
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                mUploadMessageArr = null;
                return false;
            }
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseResult gives null for a cancelled result or missing data, which tells the page that
        // no file was picked. The callback is then cleared so it is answered only once.
        if (requestCode == REQUEST_SELECT_FILE) {
            if (mUploadMessageArr == null) {
                return;
            }
            mUploadMessageArr.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            mUploadMessageArr = null;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            String url = request.getUrl().toString();

            if (url.contains(".pdf")) {
                url = "https://docs.google.com/viewer?url=" + Uri.encode(url, ":/");

            }

            // These are substring tests, so the text may appear anywhere in the URL. The menu
            // button comes back when a drawer item is used or when the WebView goes back.
            if (url.contains(".pdf") || url.contains(".png") || url.contains(".jpg") || url.contains(".txt") || url.contains(".jpeg")) {
                menuButton.setVisibility(View.INVISIBLE);
            }

            // A pre-login link without "?delete_cookie" forgets the saved domain, so the next
            // start uses the default, and it opens PreloginActivity. The WebView still loads the
            // URL below.
            if (url.contains("accounts/pre-login/") && !url.contains("?delete_cookie")) {

                getSharedPreferences(sharedKey, Context.MODE_PRIVATE).edit().remove("domain").apply();

                Intent i = new Intent(getApplicationContext(), PreloginActivity.class);
                startActivity(i);

            }

            // Needs an exact match. The saved domain is not removed here.
            if (url.equals(default_domain)) {
                Intent i = new Intent(getApplicationContext(), PreloginActivity.class);
                startActivity(i);
            }

            // Returning true stops the WebView from loading these URLs itself.
            if (url.contains("mercadopago.com")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                return true;
            } else {
                progressBar.setVisibility(View.VISIBLE);
                view.loadUrl(url);
            }

            // The URL was loaded above, so the WebView's own navigation is cancelled.
            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.INVISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the failed page with a blank one so the error panel shows over an empty
            // view. A new retry listener is set on every error, so retry always reloads the most
            // recent failingUrl.
            view.loadUrl("about:blank");
            progressBar.setVisibility(View.INVISIBLE);
            mensajeError.setVisibility(View.VISIBLE);
            imgError.setVisibility(View.VISIBLE);
            retry.setVisibility(View.VISIBLE);
            showError(errorCode, description);
            retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView_obririo.loadUrl(failingUrl);
                    mensajeError.setVisibility(View.INVISIBLE);
                    imgError.setVisibility(View.INVISIBLE);
                    retry.setVisibility(View.INVISIBLE);
                }
            });

        }

        /**
         * Maps a WebView error code to a message. Only host lookup errors and unknown errors also
         * change the image. For a code that is not listed, summary stays null and the earlier text
         * is kept.
         */
        private void showError(int errorCode, String description) {
            String summary = null;
            switch (errorCode) {
                case WebViewClient.ERROR_AUTHENTICATION:
                    summary = "User authentication failed on server";
                    break;
                case WebViewClient.ERROR_BAD_URL:
                    summary = "Check entered URL..";
                    break;
                case WebViewClient.ERROR_CONNECT:
                    summary = "Failed to connect to the server";
                    break;
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                    summary = "Failed to perform SSL handshake";
                    break;
                case WebViewClient.ERROR_HOST_LOOKUP:
                    imgError.setImageResource(R.drawable.sin_conexion);
                    summary = "Sin conexión, verifica tu conexión a internet";
                    break;
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                    summary = "User authentication failed on proxy";
                    break;
                case WebViewClient.ERROR_REDIRECT_LOOP:
                    summary = "Too many redirects";
                    break;
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                    summary = "Unsupported authentication scheme (not basic or digest)";
                    break;
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                    summary = "Unsupported URI scheme";
                    break;
                case WebViewClient.ERROR_FILE_NOT_FOUND:
                    summary = "File not found";
                    break;
                case WebViewClient.ERROR_FILE:
                    summary = "Generic file error";
                    break;
                case WebViewClient.ERROR_IO:
                    summary = "The server failed to communicate. Try again later.";
                    break;
                case WebViewClient.ERROR_TIMEOUT:
                    summary = "The server is taking too much time to communicate. Try again later.";
                    break;
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                    summary = "Too many requests during this load";
                    break;
                case WebViewClient.ERROR_UNKNOWN:
                    imgError.setImageResource(R.drawable.error_general);
                    summary = "¡Ha ocurrido un error!";
                    break;
            }

            if (summary != null) {
                mensajeError.setText(summary);

            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.drawer, menu);
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        progressBar.setVisibility(View.VISIBLE);
        menuButton.setVisibility(View.VISIBLE);
        imgError.setVisibility(View.INVISIBLE);
        mensajeError.setVisibility(View.INVISIBLE);
        retry.setVisibility(View.INVISIBLE);

        item.setEnabled(true);

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_dashboard) {
            urlDashboard();
        } else if (id == R.id.nav_soporte_tecnico) {
            webView_obririo.loadUrl(url_obririo + "mis-tickets/");
        } else if (id == R.id.nav_mis_servicios) {
            webView_obririo.loadUrl(url_obririo + "mis-servicios/");
        } else if (id == R.id.nav_facturas) {
            webView_obririo.loadUrl(url_obririo + "mis-facturas/");
        } else if (id == R.id.nav_reportar_pago) {
            webView_obririo.loadUrl(url_obririo + "reportar-pago/");
        } else if (id == R.id.nav_consumo) {
            webView_obririo.loadUrl(url_obririo + "trafico-servicio/");
        } else if (id == R.id.datos_wifi) {
            webView_obririo.loadUrl(url_obririo + "datos-wifi/");
        } else if (id == R.id.nav_cambiar_wifi) {
            webView_obririo.loadUrl(url_obririo + "editar-red-wifi/");
        } else if (id == R.id.nav_documentos) {
            webView_obririo.loadUrl(url_obririo + "mis-documentos/");
        } else if (id == R.id.nav_cambiar_contrasena) {
            webView_obririo.loadUrl(url_obririo + "accounts/password/change/");
        } else if (id == R.id.nav_cambiar_empresa) {
            webView_obririo.loadUrl(url_obririo + "accounts/delete-cookie/");
        } else if (id == R.id.nav_cerrar_sesion) {
            webView_obririo.loadUrl(url_obririo + "accounts/logout/");
        }

        drawer.closeDrawer(GravityCompat.START);

        // Returning true shows the item as selected in the drawer.
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView_obririo.canGoBack()) {
            webView_obririo.goBack();
            imgError.setVisibility(View.INVISIBLE);
            retry.setVisibility(View.INVISIBLE);
            menuButton.setVisibility(View.VISIBLE);
            mensajeError.setVisibility(View.INVISIBLE);

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The messaging token is fetched in the background, so the page loads only when the task
     * completes. If it fails, a toast shows and nothing loads. The token and the device maker and
     * model are sent as query values, as in
     * "...panel/clientes/?token_device=<token>&name_device=<maker> <model>&type_device=ANDROID".
     */
    public void urlDashboard() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String token = task.getResult();

                String deviceName = Build.MANUFACTURER + " " + Build.MODEL;

                String url = url_obririo + "panel/clientes/?token_device=" + token + "&name_device=" + deviceName + "&type_device=ANDROID";
                webView_obririo.loadUrl(url);
            } else {
                Toast.makeText(this, "Error al enviar la notificación", Toast.LENGTH_SHORT).show();
            }

        });
    }


}
