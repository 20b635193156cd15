/*
 * Turns message codes sent from timer threads into LoopView work on this handler's thread. This
 * keeps invalidate, settling and selection notices off the Timer threads.
 */
package com.ixderex.date;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {

	final LoopView loopView;

	MessageHandler(LoopView loopview) {
		loopView = loopview;

	}

	// 1000: redraw, 2000: settle scrolling, 3000: scrolling finished
	public final void handleMessage(Message msg) {
		// Message 1000 can arrive on every tick, so each scroll step causes a redraw.
		if (msg.what == 1000) {
			loopView.invalidate();
		}
		if (msg.what == 2000)
			LoopView.settle(loopView);
		else if (msg.what == 3000) {
			loopView.notifySelected();
		}
		super.handleMessage(msg);
	}

}
