/*
 * Builds the page with a start address and then calls its WebViewClient directly for each kind of
 * link. Each outcome is judged by the intent the activity starts next and by the last URL the web
 * view loaded.
 */
package cn.calsavia.easyfm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.calsavia.easyfm.R;

/**
 * The in-app web page: it loads the address it is given, and links in it open a further page or
 * the mail composer instead of loading in place.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewTest {

    @Test
    public void linksOpenAnotherPageOrMailAndOthersAreDropped() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CommonWebView.class)
                .putExtra("url", "https://a.example/");
        CommonWebView page = Robolectric.buildActivity(CommonWebView.class, start).setup().get();
        WebView web = page.findViewById(R.id.web);
        // The url extra is loaded as soon as the activity is set up.
        assertEquals("https://a.example/", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // True means the web view does not load the link itself; instead the activity starts
        // another CommonWebView carrying the link in its url extra.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://b.example/x"));
        // getNextStartedActivity consumes the intent, so each later check sees only what the next
        // link started.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), next.getComponent().getClassName());
        assertEquals("https://b.example/x", next.getStringExtra("url"));

        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:desk@radio.example"));
        // A mail link leaves the app as an ACTION_SENDTO intent.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(page).getNextStartedActivity().getAction());

        // A tel link is also claimed, yet nothing is started and the loaded page stays the start
        // address, so the link is simply dropped.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("https://a.example/", shadowOf(web).getLastLoadedUrl());
    }
}
