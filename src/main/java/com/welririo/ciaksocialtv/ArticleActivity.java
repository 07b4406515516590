/*
 * Shows a web page full-screen. The page is either the link the activity was opened with, or, for
 * an article passed as the "articleItemData" extra, its slug resolved against the site address
 * stored in the xmlrpc_url preference.
 */
package com.welririo.ciaksocialtv;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import java.net.MalformedURLException;
import java.net.URL;

public class ArticleActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();
        if (data == null) {
            // articolo dalla lista o dalla notifica: la sua pagina sul sito
            ArticleItemData articleItem = getIntent().getParcelableExtra("articleItemData");
            setTitle(articleItem.titolo);
            try {
                // Resolving the slug against the stored address replaces its last path segment, so
                // slug "terzo" turns ".../xmlrpc.php" into ".../terzo", which is the page
                // ApriContenutiTest expects.
                URL sito = new URL(PreferenceManager.getDefaultSharedPreferences(this).getString("xmlrpc_url", "https://www.newsdesk.example/xmlrpc.php"));
                data = Uri.parse(new URL(sito, articleItem.slug).toString());
            } catch (MalformedURLException e) {
                // On a malformed address, data stays null and mostraPagina shows an empty WebView.
                e.printStackTrace();
            }
        }
        webView = mostraPagina(this, data);
    }

    /**
     * Replaces the activity's whole content with a new WebView and loads the page only when one is
     * given. It returns the view so the caller can keep it.
     */
    static WebView mostraPagina(Activity activity, Uri pagina) {
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        if (pagina != null) {
            webView.loadUrl(pagina.toString());
        }
        return webView;
    }
}
