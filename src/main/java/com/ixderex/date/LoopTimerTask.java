/*
 * Runs a LoopView fling one Timer tick at a time, on the timer's thread. The first tick clamps the
 * starting velocity to ±2000. Each later tick moves totalScrollY by velocity/100 pixels, lowers
 * the velocity by 20 toward zero and sends message 1000 to redraw. Without looping, hitting the
 * first or last item clamps the scroll and sets a bounce velocity of ±40. Once the speed falls to
 * 20 or below, it cancels its own timer and sends 2000 so the view settles.
 */
package com.ixderex.date;

import java.util.Timer;
import java.util.TimerTask;

final class LoopTimerTask extends TimerTask {
	final LoopView loopView;
	  final Timer timer;
	  final float initialVelocity;
	  float velocity;
	  
	LoopTimerTask (LoopView loopview, float initialVelocity, Timer timer) {
			super();
			loopView = loopview;
			this.initialVelocity = initialVelocity;
			this.timer = timer;
			// sentinel: velocity not yet initialised
			velocity = Integer.MAX_VALUE;
	}

	@Override
	public final void run() {
		int step;
		 // Only the first run sees the sentinel, so the clamp happens once: 3000 becomes 2000 and
		 // -2500 becomes -2000.
		 if (velocity == Integer.MAX_VALUE) {
	        if (Math.abs(initialVelocity) > 2000.0F)
	        {
	            if (initialVelocity > 0.0F)
	            {
	                velocity = 2000.0F;
	            } else
	            {
	                velocity = -2000.0F;
	            }
	        } else
	        {
	            velocity = initialVelocity;
	        }
	    }
		  // The stop check runs before moving, so with a velocity of 20 or less the last move is
		  // skipped.
		  if (Math.abs(velocity) >= 0.0F && Math.abs(velocity) <= 20F)
	        {
	    		timer.cancel();
	            loopView.handler.sendEmptyMessage(2000);
	            return;
	        }
		 // Velocity 2000 gives a step of 20 px, and 150 gives 1 px (integer division cuts off
		 // 1.5).
		 step = (int)((velocity * 10F)  / 1000F);
	        loopView.totalScrollY = loopView.totalScrollY - step;
	        if (!loopView.isLoop)
	        {
	            // The top limit is -initPosition times the item pitch, so initPosition 3 with
	            // pitch 50 clamps at -150.
	            if (loopView.totalScrollY <= (int) (-loopView.initPosition * (   loopView.lineSpacingMultiplier *loopView.textHeight )))
	            {
	                // A positive velocity gives a negative step that pushes the scroll back away
	                // from the top limit.
	                velocity = 40F;
	                loopView.totalScrollY = (int) (-loopView.initPosition * (  loopView.lineSpacingMultiplier *loopView.textHeight ));
	            } else
	            if (loopView.totalScrollY >= (int) ((   loopView.items.size() - 1 - loopView.initPosition) * (  loopView.lineSpacingMultiplier *loopView.textHeight )))
	            {
	                loopView.totalScrollY = (int) ((   loopView.items.size() - 1 - loopView.initPosition) *  (  loopView.lineSpacingMultiplier *loopView.textHeight 
	                        ));
	                velocity = -40F;
	            }
	        }
	        // Speed drops by 20 each tick, so a clamped 2000 fling moves about 99 ticks before it
	        // stops.
	        if (velocity < 0.0F)
	        {
	            velocity = velocity + 20F;
	        } else
	        {
	            velocity = velocity - 20F;
	        }
	        loopView.handler.sendEmptyMessage(1000);
	}


}
