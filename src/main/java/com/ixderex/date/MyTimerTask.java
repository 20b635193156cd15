/*
 * Scrolls a LoopView to a target item at a fixed speed, one Timer tick at a time. The first tick
 * turns the item difference into pixels and picks a direction. Each tick then moves 10 px, or only
 * what is left, and sends 1000 to redraw. When under 1 px remains, it cancels its timer and sends
 * 2000 to settle.
 */
package com.ixderex.date;

import java.util.Timer;
import java.util.TimerTask;

final class MyTimerTask extends TimerTask {
	final LoopView loopView;
	final int target;
	final Timer timer;
	float distance;
	float speed;

	MyTimerTask(LoopView loopview, final int target, final Timer timer) {
	    loopView = loopview;
		this.target = target;
		this.timer = timer;
		// sentinel: distance not yet initialised
		distance = Integer.MAX_VALUE;
		speed = 0.0F;
	}

	@Override
	public final void run() {

		int step;
		if (distance == Integer.MAX_VALUE) {
			// The distance in pixels is the item difference times the pitch.
			distance = (float) (target - LoopView.getSelectItem(loopView))
					* loopView.lineSpacingMultiplier* loopView.textHeight;
			// Target 5 from item 3 with pitch 50 gives distance 100 and speed -1000. The step is
			// then -10, so totalScrollY rises by 10 each tick, and ten ticks bring the distance to
			// 0.
			if (target > LoopView.getSelectItem(loopView))
				speed = -1000F;
			else
				speed = 1000F;
		}
		// If the target is already selected, the distance is 0 and the first tick only sends the
		// settle message.
		if (Math.abs(distance) < 1.0f) {
			timer.cancel();
			loopView.handler.sendEmptyMessage(2000);
			return;
		}
		step = (int) ((speed * 10F) / 1000F);
		// Clamps the last move: with 4 px left the step becomes -4, so the distance lands on 0 and
		// does not overshoot.
		if (Math.abs(distance) < Math.abs(step))
			step = (int) -distance;
		loopView.totalScrollY = loopView.totalScrollY - step;
		distance = distance + step;
		loopView.handler.sendEmptyMessage(1000);

	}

}
