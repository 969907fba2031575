/*
 * Shows one topic in a WebView. onCreate takes the topic id from the end of the launching intent's
 * data URI and calls refresh. refresh runs AsyncLoader, which fills the shared Topic t in the
 * background, then sets up the WebView, fills the page's style placeholders from preferences and
 * starts AsyncCommentLoader. That loader pushes the comment list into the page through its
 * setComments function. The page calls back through a bridge named "android" for toasts, per-topic
 * saved values and the comment dialog, and a submitted comment goes through AsyncPoster, which
 * reloads the comments when the post succeeds.
 */
package net.ralrera.anbound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.ralrera.anbound.auxiliary.Cache;
import net.ralrera.anbound.auxiliary.Constants;
import net.ralrera.anbound.auxiliary.PostCommentDialog;
import net.ralrera.anbound.auxiliary.WebFormatter;
import net.ralrera.anbound.loader.CommentListLoader;
import net.ralrera.anbound.loader.CommentLoader;
import net.ralrera.anbound.loader.TopicLoader;
import net.ralrera.anbound.model.Comment;
import net.ralrera.anbound.model.CommentList;
import net.ralrera.anbound.model.Topic;

import org.apache.commons.lang3.StringEscapeUtils;

public class ItemViewer extends RalreraActivity
{
    public static final int SUCCESS_RETURN_CODE = 1;
    
    private WebView webView;
    /**
     * The one Topic shared by the loaders, the share action and the bridge. AsyncLoader copies
     * loaded data into this same object, so every holder of the reference sees the loaded topic.
     */
    protected Topic t;
    /**
     * The comment being written. postComment() creates it before the dialog opens, and
     * OnSubmitListener fills it in, so submit relies on that order.
     */
    Comment postComment;
    private AdView mAdView;
    

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.webview);

        // Look up the AdView as a resource and load a request.
        mAdView = (AdView) this.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        this.webView = (WebView) this.findViewById(R.id.WebItemTextContent);
        // Keeps the screen on unless the preference has been set to false; when the preference is
        // absent the default is true.
        this.webView.setKeepScreenOn(prefs.getBoolean("preference_keep_screen_on", true));
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        t = new Topic();

        try
        {
            // Example: a data string ending in "/archives/12345" gives "12345" after the last '/',
            // so the id is 12345. A missing data URI or a non-numeric tail throws here, and the
            // catch below handles it.
            String uri = this.getIntent().getDataString();
            long id = Long.parseLong(uri.substring(uri.lastIndexOf("/")+1));
            t.setId(id);
            this.refresh();
        }
        catch (Exception e)
        {
            Log.v(Constants.TAG, e.toString());
            // On any failure the activity closes instead of staying open with no topic id.
            finish();
        }
            
    }

    /* Creates the menu items */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.item_viewer, menu);
        return true;
    }

    /* Handles item selections */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.menu_comment:
            this.postComment();
            return true;
        case R.id.menu_share:
            // The shared text is the title, a CRLF, the topic HTML turned into plain text, then a
            // fixed suffix, all built from t at the moment of the tap.
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, t.getTitle() + "\r\n"
                    + WebFormatter.html2text(t.getView()) + this.getString(R.string.share_content_suffix));
            intent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.share_title_prefix));
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, this.getString(R.string.menu_share)));
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    private void postComment()
    {
        // Creates a new Comment for the current topic id each time, so the dialog never reuses an
        // earlier draft's author or content.
        this.postComment = new Comment(this.t.getId());
        PostCommentDialog pcd = new PostCommentDialog(this, new OnSubmitListener());
        pcd.show();
    }

    @Override
    protected void refresh()
    {
        // Load the topic
        try
        {
            // Passes t itself, so the background task writes its result into the object this
            // activity holds.
            new AsyncLoader().execute(this.t);
        }
        catch (Exception e)
        {
            Log.v(Constants.TAG, e.toString());
        }
    }
    
    private class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Archive links, over http or https, open in a new ItemViewer whose onCreate reads the
            // id from the URL tail. Gallery links go to ImageViewer, and any other link goes to
            // whatever app handles an implicit ACTION_VIEW.
            if (url.startsWith("http://www.news-portal.example/archives/"))
            {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url),
                        ItemViewer.this, ItemViewer.class);
                startActivity(i);
            }
            else if (url.startsWith("https://www.news-portal.example/archives/"))
            {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url),
                        ItemViewer.this, ItemViewer.class);
                startActivity(i);
            }
            else if (url.startsWith("http://www.news-portal.example/gallery/"))
            {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url),
                        ItemViewer.this, ImageViewer.class);
                startActivity(i);
            }
            else if (url.startsWith("https://www.news-portal.example/gallery/"))
            {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url),
                        ItemViewer.this, ImageViewer.class);
                startActivity(i);
            }
            else
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
            // Returning true in every branch stops the WebView from loading the link itself.
            return true;
        }
    }

    @Override
    public void onPause()
    {
        if (webView != null)
            this.webView.loadUrl("javascript:android.save('YOffset',getYOffset())");

        if (mAdView != null)
            mAdView.pause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (mAdView != null)
            mAdView.resume();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy()
    {
        // Destroy the AdView.
        if (mAdView != null)
            mAdView.destroy();
        super.onDestroy();
    }

    private class AsyncLoader extends AsyncTask<Topic, Integer, Topic>
    {
        @Override
        protected Topic doInBackground(Topic... params)
        {
            try
            {
                // copy overwrites this Topic's fields with the loaded one. A failure is only
                // logged, so onPostExecute still runs with t unchanged.
                Topic t = params[0];
                t.copy(new TopicLoader(ItemViewer.this, t.getId())
                        .getResult());
            }
            catch (Exception e)
            {
                Log.v(Constants.TAG, e.toString());
            }
            // This is the same object refresh passed in as params[0].
            return ItemViewer.this.t;
        }

        @Override
        protected void onPreExecute()
        {
            // The title reads "loading" until onPostExecute replaces it with the topic title.
            ItemViewer.this.setTitle(ItemViewer.this
                    .getString(R.string.loading));
        }
        
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        protected void onPostExecute(Topic result)
        {
            ItemViewer.this.setTitle(result.getTitle());
            ItemViewer.this.webView.getSettings().setBuiltInZoomControls(false);
            ItemViewer.this.webView
                    .setWebViewClient(new MyWebViewClient());
            ItemViewer.this.webView.getSettings().setJavaScriptEnabled(true);
            ItemViewer.this.webView.getSettings().setUseWideViewPort(false);
            ItemViewer.this.webView.getSettings().setLayoutAlgorithm(
                    WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // Registers the bridge under the name "android", the name the page's scripts call, for
            // example android.save in onPause. JavaScript must be on for the bridge to be reached.
            ItemViewer.this.webView.addJavascriptInterface(
                    new JavaScriptInterface(getApplicationContext()), "android");

            // Colours are stored as ints. When none are set, the font is 0xB4B4B4 and the
            // background is black.
            int fontColor = prefs.getInt("content_font_color", 0xB4B4B4);
            int backgroundColor = prefs.getInt("content_background_color", 0x000000);

            // Fills the placeholders in the topic HTML. The mask drops the alpha byte, so a stored
            // 0xFFB4B4B4 becomes "#B4B4B4". The font size defaults to "18px".
            String view = result
                    .getView()
                    .replace("FONT_SIZE",
                            prefs.getString("content_font_size", "18px"))
                    .replace(
                            "FONT_COLOR",
                            String.format("#%06X", (0xFFFFFF & fontColor)))
                    .replace(
                            "BACKGROUND_COLOR",
                            String.format("#%06X", (0xFFFFFF & backgroundColor)));
            // The asset base URL makes relative references in the HTML resolve to files in the
            // app's assets.
            ItemViewer.this.webView.loadDataWithBaseURL("file:///android_asset/",
                    view, "text/html", "utf-8", null);
            
            // Comments are fetched only after the topic page has been handed to the WebView, so
            // setComments targets that page.
            new AsyncCommentLoader().execute(result);
        }
    }
    
    private class JavaScriptInterface
    {
        Context mContext;
        Cache cache;

        JavaScriptInterface(Context c)
        {
            this.mContext = c;
            cache = new Cache(this.mContext);
        }

        @JavascriptInterface
        public void showToast(final String toast)
        {
            // Like postComment, called on the bridge's thread: the toast is shown on the UI thread.
            ItemViewer.this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
                }
            });
        }

        @JavascriptInterface
        public void save(String key, String value)
        {
            // Keys are namespaced by topic: topic 42 with key "YOffset" is stored as
            // "post_variable_42_YOffset". load reads the same key format, so values stay separate
            // for each topic.
            cache.write("post_variable_" + ItemViewer.this.t.getId() + "_" + key, value);
        }
        
        @JavascriptInterface
        public String load(String key)
        {
            return cache.read("post_variable_" + ItemViewer.this.t.getId() + "_" + key);
        }
        
        @JavascriptInterface
        public void postComment()
        {
            // The bridge runs on a thread of its own; the dialog must be made on the UI thread.
            ItemViewer.this.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    ItemViewer.this.postComment();
                }
            });
        }
    }
    
    private class AsyncCommentLoader extends AsyncTask<Topic, Integer, CommentList>
    {
        @Override
        protected CommentList doInBackground(Topic... params)
        {
            // Fetches the comment list for the topic's id.
            return new CommentListLoader(ItemViewer.this, params[0].getId()).getResult();
        }
        
        @Override
        protected void onPostExecute(CommentList cl)
        {
            // Escaping makes the comment HTML safe to place inside a single-quoted JavaScript
            // string. For example, a quote in it's becomes it\'s, and newlines become \n.
            ItemViewer.this.webView.loadUrl("javascript:setComments('" + StringEscapeUtils.escapeEcmaScript(cl.getView()) + "')");
        }
    }
    
    private class AsyncPoster extends AsyncTask<Comment, Integer, Boolean>
    {
        @Override
        protected Boolean doInBackground(Comment... params)
        {
            // post reports whether the comment was accepted, and onPostExecute picks its toast
            // from that result.
            return new CommentLoader(ItemViewer.this, params[0]).post();
        }
        
        @Override
        protected void onPreExecute()
        {
            Toast.makeText(ItemViewer.this, ItemViewer.this
                    .getString(R.string.CONTEXT_POST_COMMENT_START), Toast.LENGTH_SHORT).show();
        }
        
        @Override
        protected void onPostExecute(Boolean result)
        {
            if(result)
            {
                Toast.makeText(ItemViewer.this, ItemViewer.this
                        .getString(R.string.CONTEXT_POST_COMMENT_SUCCESS), Toast.LENGTH_SHORT).show();
                // Reloads the comments for the same topic so the new comment shows on the page.
                new AsyncCommentLoader().execute(ItemViewer.this.t);
            }
            else
                Toast.makeText(ItemViewer.this, ItemViewer.this
                        .getString(R.string.CONTEXT_POST_COMMENT_FAIL), Toast.LENGTH_SHORT).show();
        }
    }
    
    private class OnSubmitListener implements PostCommentDialog.SubmitListener
    {
        @Override
        public void submit(String author, String content)
        {
            ItemViewer.this.postComment.setAuthor(author);
            ItemViewer.this.postComment.setContent(content);
            // Empty content is refused with a toast and nothing is sent. An empty author is still
            // allowed. Author and content are stored on postComment before this check.
            if(content.length() > 0)
                new AsyncPoster().execute(ItemViewer.this.postComment);
            else
                Toast.makeText(ItemViewer.this, ItemViewer.this
                        .getString(R.string.CONTEXT_POST_COMMENT_EMPTY_CONTENT), Toast.LENGTH_SHORT).show();
        }
    }
    
}
