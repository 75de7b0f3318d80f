/*
 * Draws a circular radar with a phone icon at the centre and one coloured, icon-topped dot per
 * BeaconRadarItem. setBeaconRadarItems stores the list and redraws. onDraw places each item at a
 * distance from the centre scaled by its rssi, rotates it to its own angle and writes the drawn
 * position back into the item. onTouch reads those positions to find the tapped item and passes it
 * to the BeaconRadar given to setBeaconRadar.
 */
package com.fenbevio.beaconradar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenbevio.R;

import java.util.ArrayList;

/**
 * Custom view responsible for drawing the radar widget and the items.
 * Allows touch gestures to select one of the elements.
 * 
 */
public class BeaconRadarView extends View implements View.OnTouchListener {

	private Paint paintRadarBackground;
	private Paint paintRadarBorder;
	private Bitmap bitmapSmartphone;
	private int bitmapSmartphoneWidthPx;
	private int bitmapSmartphoneHeightPx;
	private Paint paintCircle;
	private Matrix matrix;
	private BeaconRadar beaconRadar;
	private ArrayList<BeaconRadarItem> beaconRadarItems;
	
	public BeaconRadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public BeaconRadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public BeaconRadarView(Context context) {
		super(context);
		initialize();
	}
	
	private void initialize() {
		paintRadarBackground = new Paint();
		paintRadarBackground.setAntiAlias(true);
		paintRadarBackground.setStyle(Paint.Style.FILL);
		paintRadarBackground.setColor(getResources().getColor(R.color.radar));
		
		paintRadarBorder = new Paint();
		paintRadarBorder.setAntiAlias(true);
		paintRadarBorder.setStyle(Paint.Style.STROKE);
		paintRadarBorder.setColor(Color.WHITE);
		paintRadarBorder.setStrokeWidth(1 * getResources().getDisplayMetrics().density + 0.5f);
		
		// Converts dp to pixels rounded to nearest: density 2 gives 28*2+0.5 = 56.5, cast to 56
		// px.
		bitmapSmartphoneWidthPx = (int)(28 * getResources().getDisplayMetrics().density + 0.5f);
		bitmapSmartphoneHeightPx = (int)(48 * getResources().getDisplayMetrics().density + 0.5f);
		bitmapSmartphone = BitmapFactory.decodeResource(getResources(), R.drawable.smartphone);
		bitmapSmartphone = Bitmap.createScaledBitmap(bitmapSmartphone, bitmapSmartphoneWidthPx, bitmapSmartphoneHeightPx, true);
		
		paintCircle = new Paint();
		paintCircle.setAntiAlias(true);
		paintCircle.setStyle(Paint.Style.FILL);
		
		matrix = new Matrix();
		
		setOnTouchListener(this);
	}
	
	public void setBeaconRadar(BeaconRadar beaconRadar) {
		this.beaconRadar = beaconRadar;
	}
	
	/**
	 * Ring radii use integer division: for min(width, height) = 800 the disc radius is 400, the
	 * outer ring 400/3*2 = 266 and the middle ring 133.
	 */
	@Override
	protected void onDraw(Canvas canvas) {		
		//Background
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.min(getWidth(), getHeight()) / 2, paintRadarBackground);
		
		//Outer border
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, (Math.min(getWidth(), getHeight()) / 2) / 3 * 2, paintRadarBorder);
		
		//Middle border
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, (Math.min(getWidth(), getHeight()) / 2) / 3, paintRadarBorder);
		
		//Smartphone
		canvas.drawBitmap(bitmapSmartphone, getWidth() / 2 - bitmapSmartphoneWidthPx / 2, getHeight() / 2 - bitmapSmartphoneHeightPx / 2, null);

		if(beaconRadarItems != null && beaconRadarItems.size() > 0) {
			float[] pts;
			int angle = 0;
			// y is the innermost slot, one phone height above the centre; yMin keeps the outermost
			// item half an icon inside the top of a circle of radius width/2.
			int y = getHeight() / 2 - bitmapSmartphoneHeightPx;
			int yMin = getHeight() / 2 - getWidth() / 2 + BeaconRadarItem.getBitmapBeaconRadarItemSizePx() / 2;
			int yRange = y - yMin;
			// Index 0 is read as the strongest signal and the last index as the weakest, so
			// percentage stays in 0..1 only for a list ordered strongest first, the order
			// ComparatorRssi gives.
			int rssiHighest = beaconRadarItems.get(0).getRssi();
			int rssiLowest = beaconRadarItems.get(beaconRadarItems.size() - 1).getRssi();
			float rssiRange = (rssiHighest - rssiLowest);
			float percentage;
			if(beaconRadarItems.size() > 1) {
				for(int i = beaconRadarItems.size() - 1; i >= 0; i--) {
					BeaconRadarItem beaconDisplay = beaconRadarItems.get(i);
					paintCircle.setColor(beaconDisplay.getColor());
					if(rssiRange > 0f) {
						// The strongest item gets 0 and sits nearest the phone, the weakest gets 1
						// and sits at yMin; with rssi -50, -70 and -90 the range is 40, so -70
						// gets 20/40 = 0.5. Equal rssi values all go to the middle slot.
						percentage = (rssiHighest - beaconDisplay.getRssi()) / rssiRange;
					} else {
						percentage = 0.5f;
					}
					pts = rotate(angle, getWidth() / 2, (int) (y - (yRange * percentage)));
					// Integer division makes each step 51 degrees with 7 items; the loop starts
					// from the weakest, so that item is drawn straight above the centre.
					angle += 360 / beaconRadarItems.size();
					canvas.drawCircle(pts[0], pts[1], BeaconRadarItem.getBitmapBeaconRadarItemSizePx() / 2, paintCircle);
					canvas.drawBitmap(beaconDisplay.getBitmap(), pts[0] - BeaconRadarItem.getBitmapBeaconRadarItemSizePx() / 2, pts[1] - BeaconRadarItem.getBitmapBeaconRadarItemSizePx() / 2, null);
					// onTouch hit-tests against these stored centres, so an item only becomes
					// tappable once it has been drawn.
					beaconDisplay.setX(pts[0]);
					beaconDisplay.setY(pts[1]);
				}
			} else {
				BeaconRadarItem beaconDisplay = beaconRadarItems.get(0);
				paintCircle.setColor(beaconDisplay.getColor());
				// A lone item has no rssi range, so it goes to the middle slot, straight up.
				percentage = 0.5f;
				pts = rotate(angle, getWidth() / 2, (int) (y - (yRange * percentage)));
				angle += 360 / beaconRadarItems.size();
				canvas.drawCircle(pts[0], pts[1], BeaconRadarItem.getBitmapBeaconRadarItemSizePx() / 2, paintCircle);
				canvas.drawBitmap(beaconDisplay.getBitmap(), pts[0] - BeaconRadarItem.getBitmapBeaconRadarItemSizePx() / 2, pts[1] - BeaconRadarItem.getBitmapBeaconRadarItemSizePx() / 2, null);
				beaconDisplay.setX(pts[0]);
				beaconDisplay.setY(pts[1]);
			}
		}
	}
	
	/**
	 * Rotates (x, y) by angle degrees about the view centre with the shared matrix and returns the
	 * result in a new array.
	 */
	private float[] rotate(float angle, int x, int y) {
		matrix.setRotate(angle, getWidth() / 2, getHeight() / 2);
		float[] pts = new float[2];
	    pts[0] = x;
	    pts[1] = y;
	    matrix.mapPoints(pts);
	    return pts;
	}
	
	/**
	 * The list is kept by reference, not copied; invalidate schedules onDraw to place the items.
	 */
	public void setBeaconRadarItems(ArrayList<BeaconRadarItem> beaconRadarItems) {
		this.beaconRadarItems = beaconRadarItems;
		invalidate();
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Only a finger lift selects. The first item whose stored centre is within half an icon
		// size of the touch point gets showDialog, so setBeaconRadar must have been called first.
		if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
			if(beaconRadarItems != null) {
				//Check if one of the beacon radar items is clicked
				for(int i = 0; i < beaconRadarItems.size(); i++) {
			        BeaconRadarItem beaconRadarItem = beaconRadarItems.get(i);
			        float distToBeacon = (float) Math.sqrt(Math.pow(beaconRadarItem.getX() - motionEvent.getX(), 2) + Math.pow(beaconRadarItem.getY() - motionEvent.getY(), 2));
			        if(distToBeacon <= BeaconRadarItem.getBitmapBeaconRadarItemSizePx() / 2) {
			            beaconRadar.showDialog(beaconRadarItem);
			            break;
			        }
			    }
			}
		}
		// Returning true claims the gesture from ACTION_DOWN on, which lets the later ACTION_UP
		// reach this listener.
		return true;
	}
	
}
