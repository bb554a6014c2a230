/*
 * Handler that redraws its view when it gets message 0, until detach clears the view.
 */
package viewutil;

import android.os.Handler;
import android.os.Message;
import android.view.View;

public class ViewInvalidator extends Handler {

	private View view;

	public ViewInvalidator(View view) {
		this.view = view;
	}

	public void detach() {
		this.view = null;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			// After detach, messages still queued do nothing, and other what values are ignored.
			if (this.view != null)
				this.view.invalidate();
			break;
		}
		}
	}

}
