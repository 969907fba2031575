// Stand-in for the ad service's SDK (see README): a banner that fetches nothing and shows the
// state it was last put in by its activity.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only sets a text, unlike the SDK's loadAd, which fetches a banner.
	 */
	public void loadAd(AdRequest request) {
		setText("ad loaded");
	}

	public void pause() {
		setText("ad paused");
	}

	public void resume() {
		setText("ad resumed");
	}

	public void destroy() {
		setText("ad destroyed");
	}
}
