/*
 * Base activity for the app's screens. onCreate fills in default preference values, loads the
 * shared preferences into prefs and starts the ads SDK, so subclasses must call super.onCreate
 * before they read prefs. It also supplies the common menu, which can open search, preferences,
 * the remote or local lists or the hot tags. The subclass's refresh runs straight from the menu,
 * after the filter dialog closes, and on return from preferences.
 */
package net.ralrera.anbound;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.ads.MobileAds;

import net.ralrera.anbound.auxiliary.EditPreferences;
import net.ralrera.anbound.auxiliary.FilterDialog;

public abstract class RalreraActivity extends Activity
{
    private static final int PREFERENCE_SUB_ACTIVITY_REQUEST_CODE = 100;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Passing false fills in only the values that are missing and leaves existing user
        // settings as they are.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this
                .getApplicationContext());
        MobileAds.initialize(this.getApplicationContext(), this.getString(R.string.ad_unit_id));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.common, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.menu_search:
            return onSearchRequested();
        case R.id.menu_preferences:
            // The request code lets onActivityResult recognise the return from preferences.
            this.startActivityForResult(new Intent(this, EditPreferences.class),
                    PREFERENCE_SUB_ACTIVITY_REQUEST_CODE);
            break;
        case R.id.menu_remote:
            this.startActivity(new Intent(RalreraActivity.this,
                    RalreraViewer.class));
            break;
        case R.id.menu_local:
            this.startActivity(new Intent(RalreraActivity.this,
                    RalreraLocalViewer.class));
            break;
        case R.id.menu_refresh:
            refresh();
            break;
        case R.id.menu_hot_tag:
            this.startActivity(new Intent(this, HotTagViewer.class));
            break;
        case R.id.menu_filter:
            final FilterDialog filterDialog = new FilterDialog(this,
                    "RalreraViewer", new boolean[] {true,true});
            filterDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface arg0)
                {
                    refresh();
                }
            });
            filterDialog.show();
            break;
        default:
            // Returning false lets other handlers process items this menu does not know.
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        case PREFERENCE_SUB_ACTIVITY_REQUEST_CODE:
            // Refreshes whatever the result code is, so preference changes always take effect.
            refresh();
            break;
        default:
            break;
        }
    }

    /**
     * Set in onCreate and null before it.
     */
    protected SharedPreferences prefs;

    protected abstract void refresh();
}
