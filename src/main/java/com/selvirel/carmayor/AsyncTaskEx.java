package com.selvirel.carmayor;

import android.os.AsyncTask;

import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.util.T;

import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Runs handleTask off the UI thread; any exception returns "", so callers cannot tell a failure
 * from an empty result. The type arguments of the generic form (AsyncTaskEx<String, Void, String>)
 * name no types: the task always takes Strings and gives a String, in raw and generic form alike.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Object, Integer, String> {

	protected abstract String handleTask(String... params) throws Exception;

	@Override
	protected String doInBackground(Object... params) {
		try {
			return handleTask(Arrays.copyOf(params, params.length, String[].class));
		} catch (SocketTimeoutException e) {
			Log.e("", e);
			// -1000 marks a timeout, which onProgressUpdate shows as a toast on the UI thread.
			publishProgress(-1000);
		} catch (Exception e) {
			Log.e("", e);
		}
		return "";
	}

	// Declared here so that raw subclasses' onPostExecute(String) overrides it.
	@Override
	protected void onPostExecute(String result) {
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
