/*
 * Builds a help or privacy-policy URL from the "LocalLanguage" and "WebsitePage" intent extras and
 * loads it into a WebView with JavaScript enabled. The language code picks a path segment, and the
 * page name picks the path appended after it.
 */
package com.quavirex.redart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class HelpActivity extends AppCompatActivity {
    private WebView webView;

    /**
     * The URL is built as baseUrl + language segment + page path, so each part ends with a slash
     * to keep the joins valid.
     */
    private String baseUrl = "https://support-site.example/";
    private String supportPath = "mobilesupport/";
    private String privacyPolicyPath = "privacy_policy/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        String endUrl = "";
        Intent intent = getIntent();
        String localLanguage = intent.getStringExtra("LocalLanguage");
        String webPage = intent.getStringExtra("WebsitePage");

        if (localLanguage == null || localLanguage.equals("")) {
            localLanguage = "en"; // Use English as default
        }
        // This also keeps the later switch from throwing a NullPointerException, since switching
        // on a null String fails.
        if (webPage == null) {
            webPage = ""; // Falls back to the English support page
        }

        // "ja" maps to "jp/", each other listed code maps to itself plus a slash, and any unlisted
        // code maps to "en/".
        switch (localLanguage) {
            case "ja": {
                endUrl = "jp/";
                break;
            }
            case "en": {
                endUrl = localLanguage + "/";
                break;
            }
            case "de": {
                endUrl = localLanguage + "/";
                break;
            }
            case "it": {
                endUrl = localLanguage + "/";
                break;
            }
            case "es": {
                endUrl = localLanguage + "/";
                break;
            }
            case "fr": {
                endUrl = localLanguage + "/";
                break;
            }
            case "ru": {
                endUrl = localLanguage + "/";
                break;
            }
            case "zh": {
                endUrl = localLanguage + "/";
                break;
            }
            case "pt": {
                endUrl = localLanguage + "/";
                break;
            }
            case "nl": {
                endUrl = localLanguage + "/";
                break;
            }
            default: {
                // unsupported
                endUrl = "en/";
                break;
            }
        }

        webView = findViewById(R.id.wvPage);
        webView.getSettings().setJavaScriptEnabled(true);
        String cUrl = "";
        switch (webPage){
            case "help":{
                cUrl = baseUrl + endUrl + supportPath;
                break;
            }
            case "privacy":{
                cUrl = baseUrl + endUrl + privacyPolicyPath;
                break;
            }
            default:{
                cUrl = baseUrl + "en/" + supportPath;
                break;
            }
        }
        webView.loadUrl(cUrl);
    }
}
