/*
 * Snaps a LoopView onto an item boundary after a drag ends with a pixel offset inside an item. The
 * first tick picks a signed distance to the nearer boundary. Each tick adds a step of 10% of what
 * is left, and at least 1 px, to totalScrollY and sends 1000 to redraw. Once no distance is left,
 * it cancels its timer and sends 3000 so the view reports its selection.
 */
package com.ixderex.date;

import java.util.Timer;
import java.util.TimerTask;

final class MTimer extends TimerTask {
	final LoopView loopView;
	  final int offset;
	  final Timer timer;
	  int distance;
	  int step;


	MTimer (LoopView loopview, final int offset, final Timer timer) {
			super();
			loopView = loopview;
			this.offset = offset;
			this.timer = timer;
			// sentinel: distance not yet initialised
			distance = Integer.MAX_VALUE;
			step = 0;
	}

	@Override
	public final void run() {

	    if (distance == Integer.MAX_VALUE)
	    {
	        if (offset < 0)
	        {
	            // Past half an item it moves on to the next boundary. With a pitch of 50, offset 30
	            // gives distance 20, and offset 10 gives -10.
	            if (-offset > (   loopView.lineSpacingMultiplier *loopView.textHeight  / 2F))
	            {
	                // For a negative offset the signs flip: with pitch 50, offset -30 gives -50+30
	                // = -20, while offset -10 gives 10 in the branch below.
	                distance = (int)(-(   loopView.lineSpacingMultiplier *loopView.textHeight ) - offset);
	            } else
	            {
	                distance = -offset;
	            }
	        } else
	        if (offset > (   loopView.lineSpacingMultiplier *loopView.textHeight  / 2F))
	        {
	            distance = (int)((  loopView.lineSpacingMultiplier *loopView.textHeight ) - offset);
	        } else
	        {
	            distance = -offset;
	        }
	    }
	    // Distance 20 gives a step of 2, then 17 gives 1; under 10 the product truncates to 0, so
	    // the step is forced to ±1.
	    step = (int)(distance * 0.1F);
	    if (step == 0)
	    {
	        if (distance < 0)
	        {
	            step = -1;
	        } else
	        {
	            step = 1;
	        }
	    }
	    // A step never goes past the remaining distance, so it comes to exactly zero and this
	    // branch always ends the task.
	    if (Math.abs(distance) <= 0)
	    {
	    	timer.cancel();
	        loopView.handler.sendEmptyMessage(3000);
	    } else
	    {
	        loopView.totalScrollY = loopView.totalScrollY + step;
	        loopView.handler.sendEmptyMessage(1000);
	        distance = distance - step;
	    }
		
	}

}
