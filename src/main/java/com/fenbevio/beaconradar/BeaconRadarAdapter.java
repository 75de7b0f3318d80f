/*
 * Supplies one list row per BeaconRadarItem, filling title, subtitle and image from the item. A
 * row is inflated only when no recycled view is passed in, and every field is rewritten on each
 * call so a reused row never keeps another item's content.
 */
package com.fenbevio.beaconradar;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbevio.R;
import com.fenbevio.adapter.BaseArrayAdapter;

import java.util.List;

public class BeaconRadarAdapter extends BaseArrayAdapter <BeaconRadarItem> {
	private LayoutInflater layoutInflater;
	
	public BeaconRadarAdapter(Context context, List <BeaconRadarItem> objects) {
		super(context, 0, objects);
		
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.beacon_radar_row, parent, false);
		}
		
		BeaconRadarItem beaconRadarItem = getItem(position);
		TextView textView = (TextView) convertView.findViewById(R.id.textViewTitle);
		
		textView.setText(beaconRadarItem.getTitle());
		
		textView = (TextView) convertView.findViewById(R.id.textViewSubtitle);
		
		textView.setText(beaconRadarItem.getSubtitle());
		
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
		
		// Not yet attempted keeps the image INVISIBLE so the row keeps its height, attempted with
		// data shows the decoded bitmap, and attempted without data hides it with GONE.
		if (beaconRadarItem.isImageLoaded()) {
			if (beaconRadarItem.getImageData() != null) {
				imageView.setImageBitmap(BitmapFactory.decodeByteArray(beaconRadarItem.getImageData(), 0, beaconRadarItem.getImageData().length));
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.GONE);
			}
		} else {
			imageView.setVisibility(View.INVISIBLE); // retain row size
		}
		
		return convertView;
	}
}
