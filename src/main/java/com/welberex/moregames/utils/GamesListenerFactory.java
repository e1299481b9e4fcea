/*
 * Makes click listeners for the more-games screens. This one, on each click, parses the group
 * address and starts an ACTION_VIEW intent for it from the given activity.
 */
package com.welberex.moregames.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class GamesListenerFactory {
	/**
	 * Opens the social network group's page.
	 */
	public static View.OnClickListener getSocialNetworkGroupBtnClickListener(final Activity activity, final String groupUrl) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(groupUrl)));
			}
		};
	}
}
