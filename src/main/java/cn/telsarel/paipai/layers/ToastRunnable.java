/*
 * Shows a message as a short toast centred on screen. Wrapping it in a Runnable lets it be posted
 * to the UI thread, for example with Activity.runOnUiThread, since a toast must be made on a
 * thread with a Looper.
 */
package cn.telsarel.paipai.layers;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

class ToastRunnable implements Runnable
{

	final PaiPaiLayer paiPaiLayer;
	final Activity activity;
	final String message;

	ToastRunnable(PaiPaiLayer paiPaiLayer, Activity activity, String message)
	{
		this.paiPaiLayer = paiPaiLayer;
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run()
	{
		Toast toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
