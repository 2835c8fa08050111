/*
 * Draws a round speedometer dial with ticks, numbers, a digital speed readout, the unit name, an
 * optional odometer, an optional red range arc and a needle. The activity calls setters that only
 * store values in fields. mDraw reads those fields once per frame on the DisplayThread, which
 * surfaceCreated starts and surfaceDestroyed stops and joins. surfaceChanged sets the geometry
 * that every drawing step uses. mMaxSpeed and mUnit are row indexes into the Cts tables.
 */
package b33m.gpsspeedometer1;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Locale;

public class Display extends SurfaceView  {
	
	
	private DisplayThread mDisplayThread;	
	
	// intern limits
	private	int mMaxSpeed=Cts.S40;
	/**
	 * While true, the setters and calcSmoothMode raise mMaxSpeed one row at a time until the speed
	 * fits. The scale never shrinks by itself; only setMaxSpeed resets it.
	 */
	private boolean mAutoSpeed=true;
	private int mUnit=Cts.UMETERSEC;
	private boolean smoothMove = false;
	private boolean mShowOdo=false;
	private float mHLAstart=0;
	private float mHLAstop=0;
	private boolean mDoHLA = false;
	
	// needle values
	private float oldSpeed=0.0f;
	/**
	 * Speed in the selected unit, shown by the needle and the readout. It is never negative,
	 * because every assignment uses Math.abs or zero.
	 */
	private float displaySpeed=0.0f;
	private float fraction;
	private float fractionCnt;
	private double mOdoValue = 876543.1875d;
	
	private float unitTextHeight; // depending on screen size

	// size items on screen
	private int centerx;
	private int centery;
	/**
	 * Radius of the dial in pixels, 45% of the shorter view side, set in surfaceChanged and zero
	 * before that.
	 */
	private int dia;
	
	private Display mThis = this;
	
	// the paints functions
	private Paint linePaint = new Paint();
	private Paint circleTextPaint;
	private Paint textSpeedPaint;
	private Paint odoPaint;
	private Paint needlePaint;
	private Paint hlaPaint;
	private Typeface tf1;
	private Rect textBounds;
	private RectF r;  //  rectangle for circle drawings

	public Display(Context context) {
		super(context);
		linePaint.setARGB(255,255,255,255);
		linePaint.setAntiAlias(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(4.0f);
		circleTextPaint = new Paint();
		circleTextPaint.setARGB(255, 255, 255, 255);
		circleTextPaint.setAntiAlias(true);
		textSpeedPaint = new Paint();
		textSpeedPaint.setARGB(255, 75, 75, 75);
		textSpeedPaint.setAntiAlias(true);
		tf1 = Typeface.createFromAsset(context.getAssets(), "seg_bold_italic.ttf");
		textSpeedPaint.setTypeface(tf1); 	
		
		odoPaint = new Paint();
		odoPaint.setARGB(255, 255, 75, 0);
		odoPaint.setAntiAlias(true);
		odoPaint.setTypeface(tf1); 
		
		textBounds = new Rect();
		needlePaint = new Paint();
		needlePaint.setARGB(255,255,170,128);
		needlePaint.setAntiAlias(true);
		hlaPaint = new Paint();
		hlaPaint.setAntiAlias(true);
		hlaPaint.setStyle(Paint.Style.STROKE);
		hlaPaint.setARGB(200,255,0,0);
		r = new RectF();
		Log.i("BEEM","display constructor");

		setCallBacks();
		setFocusable(true);// make sure we get key events
	
	}

	/**
	 * Jumps straight to the new speed: m/s from the fix times the unit factor. Example in km/t: 20
	 * m/s gives 72, and from S40 the auto loop steps through 60 and 80 and stops at S80. The loop
	 * also stops at LASTSPEEDSUSED, so any speed above 1200 keeps the top scale.
	 */
	public void setNewSpeed(float newS)  { 	
		smoothMove = false;
		displaySpeed=Math.abs(Cts.UNITCONVERTION[mUnit]*newS);
		if (mAutoSpeed) {
			while (displaySpeed > Cts.SPEEDVALUE[mMaxSpeed] && mMaxSpeed < Cts.LASTSPEEDSUSED)
				mMaxSpeed += 1;		
		} 	  

	}		
	
	/**
	 * Starts a move of 40 equal steps from the speed now shown. The first step is applied here and
	 * calcSmoothMode applies one more per frame. Example: shown 40, new 60 gives fraction 0.5, so
	 * the gauge shows 40.5 now and 60 after 39 more frames.
	 */
	public void setNewSpeedSmooth(float newS) {
		smoothMove = true;
		float newSpeed = newS * Cts.UNITCONVERTION[mUnit];
		oldSpeed=displaySpeed;
		fraction=(newSpeed-oldSpeed)/40;
		fractionCnt=1.0f; // count small steps
		displaySpeed = Math.abs(oldSpeed + fraction*fractionCnt);
		if (mAutoSpeed) {
			while  (displaySpeed > Cts.SPEEDVALUE[mMaxSpeed] && mMaxSpeed < Cts.LASTSPEEDSUSED)
			mMaxSpeed += 1;	
		}
	}
	
	public void setShowOdo(boolean showOdo) {
		mShowOdo = showOdo;
	}
	
	public void setOdometer(double newValue){
		mOdoValue = newValue;	
	}
	
	/**
	 * Orange readout with a fix, grey without. Losing the fix also zeroes the speed and the smooth
	 * step, so calcSmoothMode keeps the needle at zero.
	 */
	public void setGpsAvailabe(boolean availabe) {
		if (availabe) {
			textSpeedPaint.setARGB(255, 255, 75, 0); 	
    	}
    	else {
    		textSpeedPaint.setARGB(255, 75, 75, 75); 
    		displaySpeed = 0.0f; 
    		fraction = 0.0f;
    		oldSpeed = 0.0f;
    	}
	}
		
	/**
	 * SAUTO turns on auto scaling and restarts it at S40, so mMaxSpeed never holds row 0, whose
	 * table entries are zeros that later serve as divisors. Any other value fixes the scale at
	 * that row.
	 */
	public void setMaxSpeed(int newMaxSpeed) {
		if (newMaxSpeed==Cts.SAUTO) {
			mAutoSpeed=true;
			mMaxSpeed = Cts.S40;
		}
		else {
			mAutoSpeed=false;
			mMaxSpeed=newMaxSpeed;
		}
	}
	
	public void setUnit(int newUnit) {
			mUnit=newUnit;
	}
	
	/**
	 * The arc is drawn only when both bounds are positive and stop exceeds start, so (0, 0)
	 * switches it off.
	 */
	public void setToFrom(int start,int stop) {
		mHLAstart = start;
		mHLAstop = stop;
		mDoHLA = start>0 && stop>0 && stop> start;
	}
	
	/**
	 * Called once per frame from mDraw while smoothMove is set. It recomputes from the start value
	 * instead of adding, so no rounding piles up, and it re-checks the auto scale because the
	 * shown speed changed.
	 */
	private void calcSmoothMode() {
			// The count stops at 40, so the needle then rests on the fix.
			if (fractionCnt < 40) fractionCnt++;
			displaySpeed = Math.abs(oldSpeed + fraction*fractionCnt);
			if (mAutoSpeed) {
				while  (displaySpeed > Cts.SPEEDVALUE[mMaxSpeed] && mMaxSpeed < Cts.LASTSPEEDSUSED)
				  mMaxSpeed += 1;
	
			}	
	}
	
	
	/**
	 * Drawing order matters. The range arc comes before the ticks so the ticks stay visible, and
	 * the needle comes last so it covers everything else.
	 */
	public void mDraw(Canvas canvas) {

		if (smoothMove) calcSmoothMode();
		canvas.drawColor(Color.BLACK);	
		drawCircle(canvas);
		if (mDoHLA) drawHLA(canvas);
		drawLinesOnCircle(canvas);
		drawNumbersOnCircle(canvas);
		drawTextvalue(canvas);
		drawUnit(canvas);		
		if (mShowOdo) drawOdometer(canvas);
		drawNeedle(canvas);
	}

	private void drawCircle(Canvas canvas) {
		linePaint.setStrokeWidth(1f);
		linePaint.setARGB(255,127,127,127);
		// Angles run clockwise from the positive x axis. The 270° arc therefore runs from 135° at
		// lower left to 405° at lower right, leaving the bottom gap where the readout sits.
		canvas.drawArc(r, 135, 270, false, linePaint);		
	}
	
	private void drawHLA(Canvas canvas) {
	    float start;
	    float stop;
	    float dist;
	    // Both bounds are clamped to the scale top and then mapped to angles. Example on the 100
	    // scale from 50 to 80: the start is 135 + 50*270/100 = 270° and the sweep is 30*270/100 =
	    // 81°.
	    start = Math.min(mHLAstart, Cts.SPEEDVALUE[mMaxSpeed]);
	    stop  = Math.min(mHLAstop,  Cts.SPEEDVALUE[mMaxSpeed]);
	    dist  = stop - start;
	    start = 135 + start *270 /  Cts.SPEEDVALUE[mMaxSpeed];
	    dist  = dist * 270 /  Cts.SPEEDVALUE[mMaxSpeed];
		canvas.drawArc(r,start, dist, false, hlaPaint);		
	}

	
	
	private void drawLinesOnCircle(Canvas canvas) {
		// Draws NOFLOOPS + 1 ticks, both ends included, 270/NOFLOOPS degrees apart. On the 100
		// scale that gives 101 ticks 2.7° apart; on the 300 scale it gives 31 ticks of 10 units
		// each.
		for (int n=0; n <= Cts.NOFLOOPS[mMaxSpeed]; n++ ) { 
			float part = 135 + n * 270f / Cts.NOFLOOPS[mMaxSpeed];
			float x = (float) (dia*Math.cos(part/180*Math.PI));
			float y = (float) (dia*Math.sin(part/180*Math.PI));
			float lineLength;
			linePaint.setStrokeWidth(2f);
			// Long ticks run from 0.9 to 1.1 of the radius, the others from 0.95 to 1.05. Medium
			// and minor ticks differ only in colour, white versus grey. Example on the 100 scale:
			// n = 10 is long, 15 is medium and 17 is minor.
			if ((n % Cts.DISTLONGLINES[mMaxSpeed]) == 0) {	
					lineLength = 0.1f;
					linePaint.setARGB(255, 255, 255, 255); 
			} else if ((n % Cts.DISTMEDLINES[mMaxSpeed]) == 0) {
					lineLength = 0.05f;
					linePaint.setARGB(255, 255, 255, 255); 
			}
			else {
				lineLength = 0.05f;
				linePaint.setARGB(255, 122, 122, 122); 							
			}
			canvas.drawLine(x*(1f-lineLength)+centerx, y*(1f-lineLength)+centery, x*(1f+lineLength)+centerx, y*(1f+lineLength)+centery, linePaint);				
			}
		}
	
	
	private void drawNumbersOnCircle(Canvas canvas){
	 float lineLength=0.1f ; // just to make it good
	// The number of label steps is NOFLOOPS / CIRCLENUMDIST by integer division, with one label on
	// every CIRCLENUMDIST-th tick. Example on the 140 scale: 140/20 = 7 steps, labels 0 to 140 by
	// 20.
	for (int n1=0; n1 <= Cts.NOFLOOPS[mMaxSpeed]/Cts.CIRCLENUMDIST[mMaxSpeed]; n1++) {
		
		 String s;
        // From S300 upward each tick stands for 10 units, so the label is multiplied by 10.
        // Example on the 400 scale: 40/5 = 8 steps, labels 0, 50, … 400.
        if (mMaxSpeed < Cts.S300) {
        	s = String.valueOf(Cts.CIRCLENUMDIST[mMaxSpeed] * n1);
        }
        else {
        	s = String.valueOf(n1*10*Cts.CIRCLENUMDIST[mMaxSpeed]);
        }
        float part = 135 + n1 * 270f / (Cts.NOFLOOPS[mMaxSpeed]/Cts.CIRCLENUMDIST[mMaxSpeed]) ; 
		float x = (float) (dia*Math.cos(part/180*Math.PI));
		float y = (float) (dia*Math.sin(part/180*Math.PI));		
        circleTextPaint.getTextBounds(s, 0, s.length(), textBounds);
        canvas.drawText(s ,(x*(0.85f-lineLength))+centerx -textBounds.width()/2f,     // xlength
        		        (y*(0.85f-lineLength))+centery +textBounds.height()/2f     , // ylength
        		        circleTextPaint);       
	  }		
	}
	
	public void drawTextvalue(Canvas canvas) {
		
			// One decimal, with a comma separator turned into a dot and the result left-padded to
			// six characters: 72.0 becomes "  72.0".
			String s_speed = String.format(Locale.getDefault(),"%1.1f",displaySpeed).replace(",",".");
			while (s_speed.length() < 6) s_speed = " " + s_speed;
		
			// Each character gets its own slot as wide as an "8", so the digits do not shift as
			// they change. Index 4, the separator, is never drawn as text; a small filled dot is
			// drawn in a slot as wide as a ".".
			textSpeedPaint.getTextBounds(".", 0, 1, textBounds);
			float p_width = textBounds.width();
			textSpeedPaint.getTextBounds("8", 0, 1, textBounds);
            float d_width = textBounds.width() ;		
            float t_start = (6 * d_width -  p_width)  / 2;
            canvas.drawText(s_speed.substring(0, 1), centerx-t_start   , centery+dia-unitTextHeight, textSpeedPaint);
            canvas.drawText(s_speed.substring(1, 2), centerx-t_start+d_width   , centery+dia-unitTextHeight, textSpeedPaint);
            canvas.drawText(s_speed.substring(2, 3), centerx-t_start+2*d_width , centery+dia-unitTextHeight, textSpeedPaint);
            canvas.drawText(s_speed.substring(3, 4), centerx-t_start+3*d_width , centery+dia-unitTextHeight, textSpeedPaint);
            canvas.drawText(s_speed.substring(5, 6), centerx-t_start+p_width+4*d_width , centery+dia-unitTextHeight, textSpeedPaint);
            canvas.drawCircle(centerx-t_start+4*d_width+p_width/2 ,centery+1*dia-unitTextHeight , dia / 80f , textSpeedPaint); 	
		}

	public void drawUnit(Canvas canvas) {
		float unit_width;
		String s = Cts.UNITNAME[mUnit];
		circleTextPaint.getTextBounds(s, 0, s.length(), textBounds); 
		unit_width = textBounds.width();
		canvas.drawText(s, centerx - unit_width / 2, centery + (dia * 1.05f), circleTextPaint);
		if (mShowOdo) {
			// The shared paint is shrunk to 70% for the length unit above the centre and then
			// restored, because the circle numbers use the same paint.
			float textSize = circleTextPaint.getTextSize();
			circleTextPaint.setTextSize(textSize*0.7f);
			s = Cts.UNITLENGTH[mUnit];
			circleTextPaint.getTextBounds(s, 0, s.length(), textBounds); 
			unit_width = textBounds.width();
			canvas.drawText(s, centerx - unit_width / 2, centery -(dia * 0.19f), circleTextPaint);
			circleTextPaint.setTextSize(textSize);			
		}
	}
	
	// draw round needle at center
	
	public void drawNeedle(Canvas canvas) {
		needlePaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(centerx, centery, (dia * 0.1f), needlePaint);
		needlePaint.setARGB(255,255,0,0);
		// Uses the same 270° mapping as the ticks, capped at 410°, which is 5° past the scale end.
		// A speed above the scale top therefore leaves the needle just beyond the last tick.
		float part = 135 + displaySpeed * 270 / Cts.SPEEDVALUE[mMaxSpeed] ; 
		if (part > 410) part = 410;
		float x = (float) (dia*Math.cos(part/180*Math.PI));
		float y = (float) (dia*Math.sin(part/180*Math.PI));	
		// The needle is 17 stacked lines. Their widths rise from 3 to 19 while their lengths fall
		// from 22/23 to 22/39 of the radius, so the needle is thick near the hub and thin at the
		// tip.
		for (int n1=3; n1<20; n1++) { 
			needlePaint.setStrokeWidth(n1);
			canvas.drawLine(centerx,centery, (22/(float)(n1+20))*x +centerx, (22/(float)(n1+20))*y+centery, needlePaint );
		}
		needlePaint.setARGB(255,255,255,255);
		needlePaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(centerx, centery, (dia * 0.1f), needlePaint);
	}
	
	public void drawOdometer(Canvas canvas) {
		
		// Shown in tenths: 123.45 becomes 1234, padded to "   1234" and split into "   123.4". The
		// "0" prefix makes values below one show as "0.x".
		String s_odo = String.format(Locale.getDefault(),"%d",(int) (mOdoValue * 10));
		if (s_odo.length() < 2) s_odo = "0" + s_odo;
		while (s_odo.length() < 7) s_odo = " " + s_odo;
		s_odo = s_odo.substring(0, 6) + "." + s_odo.substring(6,7);
	
		odoPaint.getTextBounds(".", 0, 1, textBounds);
		float p_width = textBounds.width();
		odoPaint.getTextBounds("8", 0, 1, textBounds);
        float d_width = textBounds.width() ;		
        // Uses the same slot layout as the speed readout with seven slots. The dot at index 6 is
        // drawn as a circle, not as text.
        float t_start = (7 * d_width -  p_width)  / 2;
        canvas.drawText(s_odo.substring(0, 1), centerx-t_start   +0*d_width       , centery-0.3f*dia , odoPaint);
        canvas.drawText(s_odo.substring(1, 2), centerx-t_start    +1*d_width     , centery-0.3f*dia , odoPaint);
        canvas.drawText(s_odo.substring(2, 3), centerx-t_start    +2*d_width     , centery-0.3f*dia , odoPaint);
        canvas.drawText(s_odo.substring(3, 4), centerx-t_start    +3*d_width     , centery-0.3f*dia , odoPaint);
        canvas.drawText(s_odo.substring(4, 5), centerx-t_start    +4*d_width     , centery-0.3f*dia , odoPaint);
        canvas.drawText(s_odo.substring(5, 6), centerx-t_start    +5*d_width     , centery-0.3f*dia , odoPaint);
        canvas.drawText(s_odo.substring(7, 8), centerx-t_start+p_width+6*d_width , centery-0.3f*dia , odoPaint);
        canvas.drawCircle(centerx-t_start+                               6*d_width +p_width/2 ,centery-0.3f*dia , dia / 150f , odoPaint);
		
	}	
	
	private void setCallBacks() {
        getHolder().addCallback(new SurfaceHolder.Callback() {
            
            public void surfaceCreated(SurfaceHolder holder) {
            	 Log.i("BEEM","surfaceCreated");
                mDisplayThread = new DisplayThread(mThis);
                mDisplayThread.setRunning(true);
                mDisplayThread.start();
                
            }
            
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                    int height) {
            	Log.i("BEEM","surfaceChanged");
            	// Derives all geometry from the view size. Example 1080×1920: centre (540, 960),
            	// radius 486, speed text about 128 px, odometer text about 62 px, number and unit
            	// text 54 px.
            	centerx = getWidth() / 2;
            	centery = getHeight() / 2;
        		float diaf = 0.45f * Math.min( getHeight(), getWidth() );
        		dia = Math.round(diaf);
        		r.set(centerx - dia, centery - dia,centerx + dia, centery + dia);
        		textSpeedPaint.setTextSize(diaf/3.8f);
        		odoPaint.setTextSize(diaf/7.8f);
        		hlaPaint.setStrokeWidth(diaf/40.0f);
        		unitTextHeight = diaf/9.0f;
        		circleTextPaint.setTextSize(unitTextHeight);
            	}
            
            public void surfaceDestroyed(SurfaceHolder holder) {
                // we have to tell thread to shut down & wait for it to finish, or else
                // it might touch the Surface after we return and explode
            	Log.i("BEEM","surfaceDistroyed");
                boolean retry = true;
                mDisplayThread.setRunning(false);
                while (retry) {
                    try {
                        mDisplayThread.join();
           
                        retry = false;
                    } catch (InterruptedException e) {
                    }
                }

            }
        });
    }
            
}
