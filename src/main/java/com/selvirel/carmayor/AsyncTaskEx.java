package com.selvirel.carmayor;

import android.os.AsyncTask;

import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.util.T;

import java.net.SocketTimeoutException;

/**
 * Runs handleTask off the UI thread; any exception returns "", so callers cannot tell a failure
 * from an empty result.
 */
public abstract class AsyncTaskEx extends AsyncTask<String, Integer, String> {

	protected abstract String handleTask(String... params) throws Exception;

	@Override
	protected String doInBackground(String... params) {
		try {
			return handleTask(params);
		} catch (SocketTimeoutException e) {
			Log.e("", e);
			// -1000 marks a timeout, which onProgressUpdate shows as a toast on the UI thread.
			publishProgress(-1000);
		} catch (Exception e) {
			Log.e("", e);
		}
		return "";
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		switch (values[0]) {
		case -1000:
			T.showShort(App.getInstance().getContext(), App.getInstance().getResources().getString(R.string.connect_timeout, -1000));
			break;
		default:
			break;
		}
	}

}
