/*
 * Holds one beacon's name, UUID, major and minor as strings, exactly as given. Nothing changes
 * them after construction, and BeaconAdministrationAdapter reads them through the getters.
 */
package com.fenbevio.beaconadministration;

/**
 * One registered beacon.
 */
public class BeaconAdministrationItem {
	private String name;
	private String uuid;
	private String major;
	private String minor;
	
	public BeaconAdministrationItem(String name, String uuid, String major, String minor) {
		this.name = name;
		this.uuid = uuid;
		this.major = major;
		this.minor = minor;
	}
	
	public String getName() {
		return name;
	}
	
	public String getUuid() {
		return uuid;
	}
	
	public String getMajor() {
		return major;
	}
	
	public String getMinor() {
		return minor;
	}
}
