/*
 * Subclasses supply both steps, and the activity given to the constructor carries the result over
 * to its UI thread.
 */
package game.kemco.utility;

import android.app.Activity;

/**
 * start() runs doInBackground on a worker thread, then onPostExecute with its result on the
 * activity's UI thread.
 */
public abstract class simpleAsyncTask {
	private final Activity activity;

	public simpleAsyncTask(Activity activity) {
		this.activity = activity;
	}

	protected abstract String doInBackground();

	protected abstract void onPostExecute(String result);

	/**
	 * Each call starts a new thread; if doInBackground throws, onPostExecute is never posted.
	 */
	public void start() {
		new Thread(new Runnable() {
			public void run() {
				final String result = doInBackground();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onPostExecute(result);
					}
				});
			}
		}).start();
	}
}
