// Stand-in for the analytics SDK's app.stat.agent.StatAgent (usage statistics): records nothing.
package app.stat.agent;

import android.content.Context;

public class StatAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String event) {
	}
}
