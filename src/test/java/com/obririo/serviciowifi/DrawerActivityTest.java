/*
 * Robolectric tests that drive DrawerActivity through its own fields and through the
 * WebViewClient, WebChromeClient and DownloadListener it installs on its WebView, checking the
 * last URL loaded and the intents it starts. Each test builds the activity with start(), which
 * also runs pending main-looper work, and then acts on it. The expected results are built with the
 * helpers: dashboard() for the dashboard address, settledOpen() for the drawer state after its
 * animation, overlayShown() for the error overlay, and follow() to feed a link to the activity.
 * The tests share the app's "obririo" preferences, and tests that store no "domain" expect PORTAL.
 */
package com.obririo.serviciowifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import androidx.core.view.GravityCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    /**
     * Address the activity is expected to use when no "domain" is stored, as the first test
     * checks; it ends in "/" so portal paths such as "mis-facturas/" append straight onto it.
     */
    private static final String PORTAL = "https://isp-portal.example/";

    /**
     * Same file that PreloginActivity writes; tests commit or remove "domain" here to steer the
     * activity, and commit() is synchronous so the next start() sees it.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("obririo", Context.MODE_PRIVATE);

    /**
     * setup() runs create, start and resume; idling the main looper afterwards runs any posted
     * work, such as a deferred load, before the test reads the WebView.
     */
    private static DrawerActivity start(Intent intent) {
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String loaded(DrawerActivity activity) {
        // Only the most recent loadUrl is recorded, so each assertion sees just the last load made
        // before it.
        return shadowOf(activity.webView_obririo).getLastLoadedUrl();
    }

    private static String dashboard(String address) {
        return address + "panel/clientes/?token_device=" + FirebaseMessaging.getInstance().getToken().getResult()
                + "&name_device=" + Build.MANUFACTURER + " " + Build.MODEL + "&type_device=ANDROID";
    }

    /**
     * The drawer opens and closes with an animation, so this checks it 20 times, each time letting
     * 50 ms pass, running the looper and calling computeScroll() to move the drag along. That is
     * about one second in total, and only then does it read the final state.
     */
    private static boolean settledOpen(DrawerActivity activity) {
        for (int i = 0; i < 20; i++) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            activity.drawer.computeScroll();
        }
        return activity.drawer.isDrawerOpen(GravityCompat.START);
    }

    /**
     * True if any one of the three error views is visible, so a false result means all three are
     * hidden.
     */
    private static boolean overlayShown(DrawerActivity activity) {
        return activity.mensajeError.getVisibility() == View.VISIBLE || activity.imgError.getVisibility() == View.VISIBLE
                || activity.retry.getVisibility() == View.VISIBLE;
    }

    /**
     * Hands a URL to the installed WebViewClient as a WebResourceRequest proxy whose every method
     * returns the parsed Uri. Only getUrl() gives back a value of the right type, so the code
     * under test may call only that on the request.
     */
    private static boolean follow(DrawerActivity activity, String url) {
        WebViewClient client = shadowOf(activity.webView_obririo).getWebViewClient();
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
        return client.shouldOverrideUrlLoading(activity.webView_obririo, request);
    }

    @Test
    public void loadsTheDashboardOnTheStoredOrDefaultAddress() {
        DrawerActivity activity = start(null);
        assertEquals(dashboard(PORTAL), loaded(activity));
        // The action bar is expected to be hidden, as on the prelogin screen.
        assertFalse(activity.getSupportActionBar().isShowing());

        prefs.edit().putString("domain", "https://otro-isp.example/").commit();
        // A second activity started after the commit must use the stored address in place of
        // PORTAL.
        assertEquals(dashboard("https://otro-isp.example/"), loaded(start(null)));
    }

    @Test
    public void drawerOpensFromTheMenuButtonLoadsItsItemsAndClosesOnBack() {
        DrawerActivity activity = start(null);
        activity.menuButton.performClick();
        assertTrue(settledOpen(activity));

        // The overlay is shown by hand beforehand so that the assertion below proves that choosing
        // a menu item hides it.
        activity.imgError.setVisibility(View.VISIBLE);
        // performIdentifierAction runs the NavigationView's item listener. The invoices item
        // should load "mis-facturas/" under the portal and close the drawer.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_facturas, 0);
        assertEquals(PORTAL + "mis-facturas/", loaded(activity));
        assertFalse(overlayShown(activity));
        assertFalse(settledOpen(activity));

        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
        // The dashboard item is read only after idling, which allows its load to be posted rather
        // than done inline.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dashboard(PORTAL), loaded(activity));

        activity.menuButton.performClick();
        assertTrue(settledOpen(activity));
        // With the drawer open, back should only close the drawer and not finish the activity.
        activity.onBackPressed();
        assertFalse(settledOpen(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void portalLinksOpenDocumentsPreloginAndPaymentsApart() {
        DrawerActivity activity = start(null);
        // The progress bar is made invisible first, so seeing VISIBLE afterwards shows that
        // following the link started a load.
        activity.progressBar.setVisibility(View.INVISIBLE);
        // A ".pdf" link on the portal is consumed (true) and loaded through an online document
        // viewer, with the link passed as its url parameter; the menu button is hidden while it
        // shows.
        assertTrue(follow(activity, PORTAL + "mis-documentos/contrato.pdf"));
        assertEquals("https://docs.google.com/viewer?url=" + PORTAL + "mis-documentos/contrato.pdf", loaded(activity));
        assertEquals(View.INVISIBLE, activity.menuButton.getVisibility());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());

        prefs.edit().putString("domain", PORTAL).commit();
        // The pre-login path with "?delete_cookie" must neither clear "domain" nor start anything,
        // while the plain pre-login path below clears it and opens PreloginActivity.
        follow(activity, PORTAL + "accounts/pre-login/?delete_cookie");
        assertTrue(prefs.contains("domain"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        follow(activity, PORTAL + "accounts/pre-login/");
        assertFalse(prefs.contains("domain"));
        assertEquals(PreloginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putString("domain", PORTAL).commit();
        // The bare portal root also leads to PreloginActivity, but here "domain" is kept.
        follow(activity, PORTAL);
        assertTrue(prefs.contains("domain"));
        assertEquals(PreloginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        String payment = "https://www.mercadopago.com.ar/checkout/pago";
        // A link off the portal is consumed and handed to another app through ACTION_VIEW, while
        // the WebView's last load stays at PORTAL, which shows the link was not loaded inside it.
        assertTrue(follow(activity, payment));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(payment, external.getDataString());
        assertEquals(PORTAL, loaded(activity));
    }

    @Test
    public void loadErrorShowsTheOverlayAndRetryReloads() {
        DrawerActivity activity = start(null);
        WebViewClient client = shadowOf(activity.webView_obririo).getWebViewClient();
        String failing = PORTAL + "mis-facturas/";
        // A host-lookup failure should blank the WebView and show the no-connection text, image
        // and retry button.
        client.onReceivedError(activity.webView_obririo, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", failing);
        assertEquals("about:blank", loaded(activity));
        assertEquals("Sin conexión, verifica tu conexión a internet", activity.mensajeError.getText().toString());
        assertEquals(R.drawable.sin_conexion, shadowOf(activity.imgError.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, activity.retry.getVisibility());

        activity.retry.performClick();
        // Retry is expected to reload the URL that failed, not the dashboard, and to hide the
        // overlay.
        assertEquals(failing, loaded(activity));
        assertFalse(overlayShown(activity));

        client.onPageFinished(activity.webView_obririo, failing);
        // Finishing the page hides the progress bar again.
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
    }

    // Stands in for the system WebView's part of parseResult, which Robolectric has no provider for.
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // OK with data gives a one-element array holding the data's Uri; any other result
            // gives null, which the cancelled round below relies on.
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileChooserHandsThePickedFileOrNullBackOnce() {
        DrawerActivity activity = start(null);
        WebChromeClient chrome = shadowOf(activity.webView_obririo).getWebChromeClient();
        // Minimal chooser parameters. createIntent() supplies the ACTION_GET_CONTENT intent that
        // the activity is expected to start for a result.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"); }
        };
        List<Uri[]> answers = new ArrayList<>();
        // Each callback call is recorded, nulls included, so the list size counts how often the
        // page was answered.
        ValueCallback<Uri[]> callback = answers::add;
        Uri picked = Uri.parse("content://media/external/images/1");

        assertTrue(chrome.onShowFileChooser(activity.webView_obririo, callback, params));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The same result delivered twice must reach the callback once, so a chooser's callback is
        // used a single time.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertEquals(picked, answers.get(0)[0]);

        chrome.onShowFileChooser(activity.webView_obririo, callback, params);
        // A cancelled pick must still answer the page, with null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void downloadIsHandedToAViewer() {
        DrawerActivity activity = start(null);
        String file = PORTAL + "mis-facturas/123/descargar/";
        shadowOf(activity.webView_obririo).getDownloadListener().onDownloadStart(file, "agent", "attachment", "application/pdf", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file, view.getDataString());

        // From here startActivity throws when no app can handle the intent; for a blob URL the
        // activity is expected to show the URL in a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String blob = "blob:" + PORTAL + "5f2c";
        shadowOf(activity.webView_obririo).getDownloadListener().onDownloadStart(blob, "agent", "attachment", "application/pdf", 10);
        assertEquals(blob, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyGoesBackThroughHistoryAndClearsTheOverlay() {
        DrawerActivity activity = start(null);
        activity.mensajeError.setVisibility(View.VISIBLE);
        // With history available, the back key should be consumed, step the WebView back once and
        // clear the overlay.
        shadowOf(activity.webView_obririo).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(activity.webView_obririo).getGoBackInvocations());
        assertFalse(overlayShown(activity));
    }

    @Test
    public void notificationUrlOpensOnThePortalInAnotherAppOrTheNotificationScreen() {
        String invoice = PORTAL + "mis-facturas/";
        // A "url" extra on the portal is loaded in place of the dashboard.
        assertEquals(invoice, loaded(start(new Intent().putExtra("url", invoice))));

        String outside = "https://noticias.example/corte-programado";
        DrawerActivity activity = start(new Intent().putExtra("url", outside));
        // An off-portal "url" is opened in another app while the dashboard still loads; the next
        // start, where no app can open it, shows the URL in a toast.
        assertEquals(outside, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(dashboard(PORTAL), loaded(activity));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity = start(new Intent().putExtra("url", outside));
        assertEquals(outside, ShadowToast.getTextOfLatestToast());
        assertEquals(dashboard(PORTAL), loaded(activity));

        // An empty "url" together with the custom title and body extras opens
        // NotificationActivity, passing them on as "title" and "message".
        activity = start(new Intent().putExtra("url", "")
                .putExtra("message_title_custom", "Aviso").putExtra("message_body_custom", "Mantenimiento a las 22 h"));
        Intent notification = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), notification.getComponent().getClassName());
        assertEquals("Aviso", notification.getStringExtra("title"));
        assertEquals("Mantenimiento a las 22 h", notification.getStringExtra("message"));
        assertEquals(dashboard(PORTAL), loaded(activity));
    }
}
