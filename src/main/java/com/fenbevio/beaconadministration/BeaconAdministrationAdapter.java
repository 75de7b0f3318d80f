/*
 * Turns each BeaconAdministrationItem into a two-line row, with the name as title and the UUID
 * followed by major and minor as subtitle. Filtering and the shared item list come from
 * BaseArrayAdapter.
 */
package com.fenbevio.beaconadministration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbevio.R;
import com.fenbevio.adapter.BaseArrayAdapter;

import java.util.List;

/**
 * Rows for BeaconAdministrationItem: the name, then the UUID, major and minor.
 */
public class BeaconAdministrationAdapter extends BaseArrayAdapter <BeaconAdministrationItem> {
	private LayoutInflater layoutInflater;
	
	public BeaconAdministrationAdapter(Context context, List <BeaconAdministrationItem> objects) {
		// Resource 0 is passed because getView is overridden below, so the superclass never
		// inflates its own row for the list.
		super(context, 0, objects);
		
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, because both text views are overwritten below and no
		// old text is left.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.beacon_administration_row, parent, false);
		}
		
		// For major "1" and minor "7", the subtitle is the UUID, then a second line "major: 1,
		// minor: 7".
		BeaconAdministrationItem beaconAdministrationItem = getItem(position);
		
		((TextView) convertView.findViewById(R.id.textViewTitle)).setText(beaconAdministrationItem.getName());
		((TextView) convertView.findViewById(R.id.textViewSubtitle)).setText(beaconAdministrationItem.getUuid() + "\nmajor: " + beaconAdministrationItem.getMajor() + ", minor: " + beaconAdministrationItem.getMinor());
		
		return convertView;
	}
}
