// Stand-in for the analytics SDK's app.analytics.page.PageTracker (page timing): records nothing.
package app.analytics.page;

import android.content.Context;

public class PageTracker {
	public static void pageStart(Context context) {
	}

	public static void pageEnd(Context context) {
	}
}
