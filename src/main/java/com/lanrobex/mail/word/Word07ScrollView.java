/*
 * Turns two-finger drags inside a vertical scroll view into a live zoom preview on its first
 * child, a WordView, and commits one zoom step when the gesture ends. Each multi-pointer move
 * compares the current finger spacing with the spacing recorded at the start of the gesture, and
 * previews a factor around the fingers' midpoint. Fields carry the previous pointer positions and
 * the first and latest spacing between events. On the final up, the preview is cleared and zoomIn
 * or zoomOut is called once if the spacing changed. Single-finger events fall through to normal
 * scrolling.
 */
package com.lanrobex.mail.word;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.lanrobex.mail.word.rendering.WordConstants;
import com.lanrobex.mail.word.util.MultiTouchHelper;
import com.lanrobex.mail.word07.rendering.WordView;

public class Word07ScrollView extends ScrollView {
	
	public Word07ScrollView(Context context){
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// The cast assumes the only child is a WordView, and it runs for every event.
		WordView word07View=(WordView)this.getChildAt(0);
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_MOVE) {
				int pointerCount = MultiTouchHelper.getPointerCount(ev);
				// Only the first pointer and the pointer at index 1 are used; any further fingers
				// are ignored.
				if (pointerCount > 1) {					
					float v0x0 = ev.getX();
					float v0y0 = ev.getY();
					
					int index = 1;
					int pointerId1 = MultiTouchHelper.getPointerID(index, ev);
					float v1x0 = MultiTouchHelper.getX(pointerId1, ev);
					float v1y0 = MultiTouchHelper.getY(pointerId1, ev);
										
					// On the first two-finger move there are no previous points, so nothing is
					// previewed and the positions are only recorded.
					if(prevPoint0 != null && prevPoint1 != null){
						float pv0x = prevPoint0[0];
						float pv0y = prevPoint0[1];
						float pv1x = prevPoint1[0];
						float pv1y = prevPoint1[1];

						double distance1 = MultiTouchHelper.computeDistance(pv0x, pv0y, pv1x, pv1y);
						double distance2 = MultiTouchHelper.computeDistance(v0x0, v0y0, v1x0, v1y0);
						// The value -1 marks the start spacing as unset, so it is taken once per
						// gesture. As a result, delta measures the total change since the gesture
						// began, not the change since the last move.
						if(distance_first == -1){
							distance_first = (int) distance1;
						}
						distance_last = (int) distance2;
						double delta = distance_last-distance_first;
						// With an 800 pixel high view this is 80, so a delta of 80 previews at
						// factor 2 and a delta of -200 previews at 0.8.
						int minDelta = WordConstants.VIEW_HEIGHT/10;
						
						float midX = MultiTouchHelper.getMidpoint(v0x0, v1x0);
						float midY = MultiTouchHelper.getMidpoint(v0y0, v1y0);
						
						Log.i("", "distance1: "+distance1+", distance2: "+distance2 + ", delta: "+delta);
						
						// With minDelta 80, a delta of 40 previews 1.5 and a delta of -50 previews
						// 0.95. A delta from -1 to 10 leaves the preview unchanged.
						if (delta > 10) {
							word07View.setZoomingFactor(1.0f + (float) delta / minDelta, midX, midY);
						} else if(delta < -1){
							word07View.setZoomingFactor(1.0f - (float) (Math.abs(delta)/1000) , midX, midY);
						} 
					}
					
					// New arrays are stored on every move, so the next move measures against these
					// positions.
					prevPoint0 = new float[2];
					prevPoint0[0] = v0x0;
					prevPoint0[1] = v0y0;
					prevPoint1 = new float[2];
					prevPoint1[0] = v1x0;
					prevPoint1[1] = v1y0;
					
					// The pinch is consumed so that the ScrollView does not also scroll.
					return true;
				} else{
					return super.onTouchEvent(ev);
				}
			} else if (action == MultiTouchHelper.ACTION_POINTER_UP) {
				// If this arrives before the final up, both distances are already -1 when the up
				// is handled, and no zoom step is committed.
				prevPoint0 = null;
				prevPoint1 = null;		
				distance_first = -1;
				distance_last = -1;
			} else if (action == MotionEvent.ACTION_UP) {
				word07View.setZoomingFactor(1.0f, 0, 0);
				prevPoint0 = null;
				prevPoint1 = null;
				
				// The spacing must change by at least two pixels. For example, 100 to 102 zooms
				// in, while 100 to 101 does nothing.
				if(distance_last > distance_first+1){
					word07View.zoomIn();
				} else if(distance_last+1 < distance_first){
					word07View.zoomOut();
				}
				distance_first = -1;
				distance_last = -1;
			}
			// Pointer-up, up and all other actions still reach the normal ScrollView handling.
			return super.onTouchEvent(ev);
	}
	
	
	
	
	/**
	 * Holds the last position as [x, y]; it is null between gestures.
	 */
	private float[] prevPoint0 ;
	private float[] prevPoint1 ;
	
	//start distance and end distance
	private int distance_first = -1;
	private int distance_last = -1;
	
	
	
}
