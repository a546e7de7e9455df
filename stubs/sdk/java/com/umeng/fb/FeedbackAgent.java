// Stand-in for the Umeng feedback SDK (not rebuilt): the call only logs.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	/**
	 * No screen opens, unlike Umeng's agent, which starts its feedback activity.
	 */
	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "startFeedbackActivity");
	}
}
