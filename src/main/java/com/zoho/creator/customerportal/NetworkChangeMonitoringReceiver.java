package com.zoho.creator.customerportal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

/**
 * A BroadcastReceiver used to handle network state changes. When the
 * connection is up again, the service that downloads files is restarted.
 *
 */
public class NetworkChangeMonitoringReceiver extends BroadcastReceiver
{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// EXTRA_NO_CONNECTIVITY is true only when connectivity is lost. If the extra is absent,
		// the default false triggers the download service restart.
		boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		if (noConnectivity) {
			Log.d("true", "No internet connection");
		}else {
			MobileUtil.restartServiceFroDownload();
			Log.d("false", "Interet connection is UP");
		}
	}
}
