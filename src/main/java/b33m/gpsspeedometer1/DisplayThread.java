/*
 * Runs the frame loop for a Display. Each pass locks the canvas, calls mDraw while holding the
 * holder's monitor, posts the canvas and sleeps out the rest of the frame. setRunning(false) from
 * another thread ends the loop after the current pass, which is why mRun is volatile.
 */
package b33m.gpsspeedometer1;

import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Thread that repeatedly draws the display on its surface
 */
public class DisplayThread extends Thread {

    private volatile boolean mRun = false;
    private SurfaceView mSurfaceView; // indicate view  		
    private SurfaceHolder mHolder;
    private Display mDisplay;
    /**
     * Target frame period in milliseconds.
     */
    private long ticksPS    = 25;
    public long sleepTime;
    private long startTime;
    
    public DisplayThread(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
        mHolder = mSurfaceView.getHolder();
        mDisplay = (Display) surfaceView;
    }

    public void setRunning(boolean run) {
   	 mRun = run;
	 }
  
    @Override
    public void run() {
    	Canvas c = null;
        
    	while (mRun) {

    	startTime = System.currentTimeMillis();
    	    try {
    	         c = mHolder.lockCanvas();          
      
    	         synchronized (mHolder) 
    		         { 
    			         if (c != null) mDisplay.mDraw(c);	 
    		         }    			     
           
    	      } finally {
    	         if (c != null) mHolder.unlockCanvasAndPost(c);
    	         }
    	   
    	    // Example: a 15 ms frame sleeps 10 ms, and a frame of 25 ms or more still sleeps 10
    	    // ms.
    	    sleepTime = ticksPS-(System.currentTimeMillis() - startTime);
    	    try{
        	    if (sleepTime>0) sleep(sleepTime);
        	    else sleep(10);
    	    }
    	    catch (Exception e){}
        }
    }
}
