/*
 * Binds to MonitorService, keeps the instance handed over by its LocalBinder, and tracks a state
 * that decides whether unbind still has to call unbindService.
 */
package com.calvenix.applock.lock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class SafeServiceConnection implements ServiceConnection 
{
	private enum ConnectionState 
	{
		NOT_BOUND, BINDING, BOUND, UNBINDING;
	}
	private ConnectionState state = ConnectionState.NOT_BOUND;
	private MonitorService service;

	private void bindWithFlags(Context ctx, Intent serviceIntent, int flags) {
		ctx.bindService(serviceIntent, this, flags);
	}

	public void bind(Context ctx, Intent serviceIntent) {
		bindWithFlags(ctx, serviceIntent, 0);
		// The state becomes BOUND as soon as the request is made, before onServiceConnected, so
		// unbind works even if no connection has arrived yet.
		state = ConnectionState.BOUND;
	}

	public MonitorService getService() {
		return service;
	}

	public void unbind(Context ctx) {
		// Any state other than NOT_BOUND, including UNBINDING after a disconnect, leads to
		// unbindService; calling unbind twice does nothing the second time.
		if (state != ConnectionState.NOT_BOUND) {
			ctx.unbindService(this);
			state = ConnectionState.NOT_BOUND;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		Log.d("SafeServiceConnection","onServiceConnected");
		// The cast requires the binder to be a MonitorService.LocalBinder.
		service = ((MonitorService.LocalBinder) binder).getService();
		state = ConnectionState.BOUND;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The service field is left as it was, so getService can still return the last instance
		// after a disconnect.
		state = ConnectionState.UNBINDING;
	}

}
