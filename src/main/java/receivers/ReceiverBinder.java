package receivers;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers and unregisters broadcast receivers on some context.
 */
public interface ReceiverBinder {
	void unregister(BroadcastReceiver rec);

	Intent register(BroadcastReceiver rec, IntentFilter filter);

	void destroy();
}
