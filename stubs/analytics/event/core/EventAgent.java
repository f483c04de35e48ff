// Stand-in for the analytics SDK's analytics.event.core.EventAgent (event counting): records nothing.
package analytics.event.core;

import android.content.Context;

public class EventAgent {
	public static void onEvent(Context context, String event) {
	}
}
