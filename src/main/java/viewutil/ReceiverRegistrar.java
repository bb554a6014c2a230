/*
 * Registers and unregisters broadcast receivers by passing each call straight to the Context given
 * at construction.
 */
package viewutil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import receivers.ReceiverBinder;

public class ReceiverRegistrar implements ReceiverBinder {

	private Context context;
	
	public ReceiverRegistrar(Context context) {
		this.context = context;
	}

	@Override
	public void unregister(BroadcastReceiver rec) {
		context.unregisterReceiver(rec);
	}

	@Override
	public Intent register(BroadcastReceiver rec, IntentFilter filter) {
		return context.registerReceiver(rec, filter);
	}

	@Override
	public void destroy() {
		// After destroy, register and unregister throw NullPointerException because context is
		// null.
		context = null;

	}

}
