/*
 * An activity that shows one image page in a WebView, with a banner ad tied to the activity's
 * pause, resume and destroy. The intent's data string builds an Image, and refresh() starts an
 * AsyncLoader with its url. The loader fetches through ImageLoader in the background; if that
 * throws, it falls back to a bare Image for the same url. When the fetch finishes, the FONT_SIZE,
 * FONT_COLOR and BACKGROUND_COLOR placeholders in the HTML are replaced with values from
 * preferences. The result is loaded with the asset folder as base.
 */
package net.ralrera.anbound;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.loader.ImageLoader;
import net.ralrera.anbound.model.Image;

public class ImageViewer extends RalreraActivity {

    private WebView webView;
    private AdView mAdView;
    protected Image image;
    public final static int SUCCESS_RETURN_CODE = 1;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        webView = (WebView) findViewById(R.id.WebItemTextContent);
        // The screen stays on unless the preference is turned off; it defaults to true.
        webView.setKeepScreenOn(prefs.getBoolean(
                "preference_keep_screen_on", true));
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // A missing or unusable data string ends the activity instead of leaving an empty viewer.
        try {
            String uri = getIntent().getDataString();
            image = new Image(uri);
            refresh();
        } catch (Exception e) {
            Log.v(Constants.TAG, e.toString());
            finish();
        }
    }

    @Override
    protected void refresh() {
        try {
            new AsyncLoader().execute(new String[]{image.getUrl()});
        } catch (Exception e) {
            Log.v(Constants.TAG, e.toString());
        }
    }

    // ****************
    // Ads
    // ****************
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    private class AsyncLoader extends AsyncTask<String, Image, Image> {

        /**
         * Lets the dialog's cancel listener cancel this task from inside the anonymous class.
         */
        private AsyncLoader that = this;
        private ProgressDialog progressDialog;

        @Override
        protected Image doInBackground(String... params) {
            Image r;
            try {
                r = new ImageLoader(ImageViewer.this,
                        params[0]).getResult();
            } catch (Exception e) {
                Log.v(Constants.TAG, e.toString());
                // The fallback keeps the page usable: onPostExecute still gets an Image to render.
                r = new Image(params[0]);
            }
            return r;
        }


        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(ImageViewer.this);
            progressDialog.setMessage(getString(R.string.loading_dialog_text));
            progressDialog.setCancelable(true);
            progressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            // With cancel(false) the fetch may finish, but onPostExecute is
                            // skipped, so nothing is rendered after a cancel.
                            that.cancel(false);
                        }
                    });

            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Image result) {
            progressDialog.dismiss();

            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUseWideViewPort(false);

            // Colors are stored as ints, and a stored value may carry alpha bits.
            int fontColor = prefs.getInt("content_font_color", 0xB4B4B4);
            int backgroundColor = prefs.getInt("content_background_color",
                    0x000000);
            String view = result.getView()
                    .replace("FONT_SIZE",
                            prefs.getString("content_font_size", "18px"))
                    .replace("FONT_COLOR",
                            String.format("#%06X", 0xFFFFFF & fontColor))
                    .replace("BACKGROUND_COLOR",
                            String.format("#%06X", 0xFFFFFF & backgroundColor));

            // The asset base url makes relative references in the HTML resolve inside the app's
            // assets.
            webView.loadDataWithBaseURL("file:///android_asset/", view,
                    "text/html", "utf-8", null);

        }
    }
}
