/*
 * Orders BeaconRadarItems by rssi, highest first, returning -1 when the first item's rssi is
 * larger; getInstance creates one shared comparator on first use and then reuses it.
 */
package com.fenbevio.beaconradar;

import java.util.Comparator;

/**
 * Compare class that compares the received signal strength (<tt>rssi</tt>) of two given <tt>BeaconRadarItem</tt>s. 
 * 
 */
public class ComparatorRssi implements Comparator<BeaconRadarItem> {

	private static ComparatorRssi instance;

	@Override
	public int compare(BeaconRadarItem beaconRadarItem1,
			BeaconRadarItem beaconRadarItem2) {
		int rssi1 = beaconRadarItem1.getRssi();
		int rssi2 = beaconRadarItem2.getRssi();
		if(rssi1 > rssi2) {
			return -1;
		} else if(rssi1 < rssi2) {
			return 1;
		} else {
			return 0;
		}
	}
	
	public static ComparatorRssi getInstance() {
		if(instance == null) {
			instance = new ComparatorRssi();
		}
		return instance;
	}
	
}
