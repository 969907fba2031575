package net.ralrera.anbound;

import static net.ralrera.anbound.Await.until;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README's start command (not one of the tests): Robolectric plays Android and opens the activity
 * that the manifest names as launcher, lets its first page load from the stand-in server, and
 * prints its title and the list's rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Gives the manifest's launcher activity; if there is none, this is null and the next line
		// throws.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		ListView list = activity.findViewById(R.id.ListViewArticles);
		ListAdapter rows = list.getAdapter();
		// Waits until the last row holds a real topic, not just until a row exists.
		until(() -> rows.getCount() > 0 && rows.getItemId(rows.getCount() - 1) != 0);
		System.out.println("== " + activity.getTitle() + " ==");
		for (int i = 0; i < rows.getCount(); i++) {
			// A parent is given so the row inflates with layout params.
			View row = rows.getView(i, null, new FrameLayout(activity));
			System.out.println(((TextView) row.findViewById(R.id.ItemId)).getText() + "\t"
					+ ((TextView) row.findViewById(R.id.ItemTitle)).getText());
		}
	}
}
