/*
 * Settings screen that loads its preferences from XML and attaches click handlers for clearing
 * caches and search history, resetting reading-view settings, showing an about dialog and checking
 * for updates. onCreate looks each preference up by key and binds the listener fields, so the keys
 * in the XML must match. Change listeners keep the proxy and IP-direct checkboxes mutually
 * exclusive. The update check runs on an AsyncTask: its background step fetches a version number,
 * and its UI step shows a dialog offering direct or market download.
 */
package net.ralrera.anbound.auxiliary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.ralrera.anbound.R;
import net.ralrera.anbound.loader.ImageLoader;
import net.ralrera.anbound.loader.TopicLoader;

public class EditPreferences extends PreferenceActivity {
	protected SharedPreferences prefs;

	/**
	 * Removes six reading-view and network keys from the default preferences, with one commit
	 * each, so later reads fall back to their defaults. Returning false leaves the click
	 * unconsumed, as the other listeners here also do.
	 */
	public Preference.OnPreferenceClickListener override_reset_item_view = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference pref) {
			
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
			.edit().remove("content_font_size").commit();
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
			.edit().remove("content_font_color").commit();
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
			.edit().remove("content_background_color").commit();
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
			.edit().remove("preference_keep_screen_on").commit();
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
			.edit().remove("preference_local_topic_display_size").commit();
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
			.edit().remove("preference_ip_direct_address_cache").commit();

			return false;
		}
	};
	
	public Preference.OnPreferenceClickListener override_clear_cache = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference pref) {
			// Each loader's truncateLocal runs first. Then every plain file directly inside the
			// cache directory is deleted; subdirectories are skipped and any exception is
			// swallowed, so the success toast shows regardless.
			TopicLoader tl = new TopicLoader(EditPreferences.this, 0L);
			tl.truncateLocal();
			ImageLoader il = new ImageLoader(EditPreferences.this, "");
			il.truncateLocal();
			try {
				File dir = getCacheDir();
				if (dir != null && dir.isDirectory()) {
					String[] children = dir.list();
					for (int i = 0; i < children.length; i++) {
						File file = new File(dir, children[i]);
						if (file.isFile())
							file.delete();
					}
				}
			} catch (Exception e) {}
			Toast.makeText(EditPreferences.this, 
					getString(R.string.dialog_clear_cache_successful), 
					Toast.LENGTH_SHORT).show();
			return false;
		}
	};

	public Preference.OnPreferenceClickListener override_clear_search = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference pref) {
			clearSearch();
			return false;
		}
	};
	
	public Preference.OnPreferenceClickListener override_check_update = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference pref) {
			checkUpdate();
			return false;
		}
	};
	
	public Preference.OnPreferenceClickListener override_about = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference pref) {
			showAbout();
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		findPreference("preference_clear_cache")
		.setOnPreferenceClickListener(override_clear_cache);
		findPreference("preference_clear_search")
		.setOnPreferenceClickListener(override_clear_search);
		findPreference("preference_check_update")
		.setOnPreferenceClickListener(override_check_update);
		findPreference("preference_about")
		.setOnPreferenceClickListener(override_about);
		findPreference("preference_reset_item_view")
		.setOnPreferenceClickListener(override_reset_item_view);
		
		// Checking IP-direct unchecks the proxy box, and the proxy listener below does the
		// reverse, so at most one stays on; unchecking either leaves the other alone. Returning
		// true lets the new value be saved.
		findPreference("preference_ip_direct_enable").setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						if ((Boolean)newValue) 
							((CheckBoxPreference)findPreference("preference_proxy_enable")).setChecked(false);
						return true;
					}
				}
		);
		
		findPreference("preference_proxy_enable").setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						if (((Boolean)newValue)) 
							((CheckBoxPreference)findPreference("preference_ip_direct_enable")).setChecked(false);
						return true;
					}
				}
		);
	}
	
	/**
	 * Each call starts a new task, so repeated taps run independent checks, each with its own
	 * progress dialog.
	 */
	public void checkUpdate() {
		new AsyncUpdateChecker().execute();
	}
	
	/**
	 * Asks for confirmation before wiping recent search suggestions; only the positive button
	 * clears the history kept under SearchSuggestionProvider's authority and mode.
	 */
	public void clearSearch() { 
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.dialog_clear_search));
		alertDialog.setMessage( getString(R.string.dialog_clear_search_sure) );
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				SearchRecentSuggestions suggestions = 
					new SearchRecentSuggestions(EditPreferences.this, 
							SearchSuggestionProvider.AUTHORITY, 
							SearchSuggestionProvider.MODE);

				suggestions.clearHistory();
				Toast.makeText(EditPreferences.this,
						getString(R.string.dialog_clear_search_successful),
						Toast.LENGTH_SHORT).show();
			} });
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.dialog_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					} });
		alertDialog.show();

	}
	
	/**
	 * Inflates the about layout, sets the credits text to its own default color and fills in the
	 * installed version name. If the package lookup fails, the version text is not filled in by
	 * this code, but the dialog still shows.
	 */
	public void showAbout() { 
		View messageView = getLayoutInflater().inflate(R.layout.about, null, false);
		TextView textView = (TextView) messageView.findViewById(R.id.about_credits);
		int defaultColor = textView.getTextColors().getDefaultColor();
		textView.setTextColor(defaultColor);
		
		try {
			PackageManager pm = getPackageManager();
			textView = (TextView) messageView.findViewById(R.id.about_version);
			textView.setText( getString(R.string.app_version) + " " + pm.getPackageInfo(getPackageName(), 0).versionName );		
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(Constants.TAG, e.toString());
		}
		
		AlertDialog.Builder builder;
		AlertDialog alertDialog;
		builder = new AlertDialog.Builder(EditPreferences.this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.app_name);
		builder.setView(messageView);
		alertDialog = builder.create();
		alertDialog.show();
	}
		
	/**
	 * The result is true when an update should be offered.
	 */
	private class AsyncUpdateChecker extends AsyncTask<Void, Integer, Boolean> {
		private ProgressDialog progressDialog;
		
		protected Boolean doInBackground(Void... params) {
			Boolean updateAvailable;
			try {
				// Every non-digit is stripped before parsing, so a file holding "v 42" gives 42,
				// which is compared with this package's versionCode; only a strictly higher number
				// counts as an update. Any exception, whether in downloading, in the package
				// lookup or in parsing (for example, text with no digits), is logged and treated
				// as an update being available.
				String s = Helper.download(Constants.getVersionUrl()).replaceAll("[^0-9]", "");
				int curVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				int newVersion = Integer.parseInt(s);
				updateAvailable = newVersion > curVersion;
			} catch (Exception e) {
				Log.v(Constants.TAG, e.toString());
				updateAvailable = true;
			}
			return updateAvailable;
		}

		/**
		 * Shown on the UI thread before the background step starts, and dismissed first thing in
		 * onPostExecute.
		 */
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(EditPreferences.this);
			progressDialog.setMessage(getString(R.string.progress_dialog_update_check));
			progressDialog.show();
		}

		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			
			// The market button is added only if some activity resolves the market intent. Direct
			// APK download is offered in both outcomes, so the user can reinstall even when no
			// update is found.
			boolean isMarketAvailable;
			Intent intent_update_market		= new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.market_url));
			Intent intent_update_direct		= new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.getApkUrl()));
			// MATCH_DEFAULT_ONLY limits the query to activities that accept the default category,
			// which are the ones startActivity can launch for this implicit intent.
			List<ResolveInfo> activities 	= getPackageManager()
					.queryIntentActivities(intent_update_market, PackageManager.MATCH_DEFAULT_ONLY);

			isMarketAvailable = (activities.size() > 0);
			
			// The two branches differ only in their title and message strings.
			if (result) {
				AlertDialog.Builder adb;
				adb = new AlertDialog.Builder(EditPreferences.this)
						.setIcon(R.drawable.icon)
						.setTitle(getString(R.string.dialog_update_available_title))
						.setMessage(getString(R.string.dialog_update_available))
						.setPositiveButton(getString(R.string.dialog_use_direct), 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										startActivity(intent_update_direct);
									}
								})
								.setNegativeButton(getString(R.string.dialog_cancel_update), 
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// User clicked Cancel button
									}
								});
				
				if (isMarketAvailable) {
					adb.setNeutralButton(getString(R.string.dialog_use_market), 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									startActivity(intent_update_market);
								}
							});
				}
				
				adb.show();
			} else {
				AlertDialog.Builder adb;
				adb = new AlertDialog.Builder(EditPreferences.this)
						.setIcon(R.drawable.icon)
						.setTitle(getString(R.string.dialog_no_update_available_title))
						.setMessage(getString(R.string.dialog_no_update_available))
						.setPositiveButton(getString(R.string.dialog_use_direct), 
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										startActivity(intent_update_direct);
									}
								})
								.setNegativeButton(getString(R.string.dialog_cancel_update), 
										new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// User clicked Cancel button
									}
								});
				
				if (isMarketAvailable) {
					adb.setNeutralButton(getString(R.string.dialog_use_market), 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									startActivity(intent_update_market);
								}
							});
				}
				
				adb.show();
			}
		}
	}
}
