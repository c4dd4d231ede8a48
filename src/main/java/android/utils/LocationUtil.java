/*
 * Looks up the device's last known location and reverse-geocodes it into a
 * "country_adminArea_locality" string. getLocation must run first because it creates the Geocoder
 * that updateWithNewLocation uses, and getCityName calls them in that order. Location updates are
 * registered and then removed before getLocation returns, and the listener callbacks are empty.
 */
package android.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;

public class LocationUtil implements LocationListener{

	private Geocoder geocoder;

	// The minimum distance to change Updates in meters
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 40;

	// The minimum time between updates in milliseconds
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 10; // 1 minute * 10

	/**
	 * Prefers the network provider's last known fix and asks GPS only if that gives none. Returns
	 * null when neither provider is enabled or neither has a fix. Any exception, such as a missing
	 * permission, is printed, and whatever location was found so far is returned.
	 */
	public Location getLocation(Context context) {
		
		//---get current location---
		geocoder = new Geocoder(context);
	    Location location = null;
	    try {
	    	LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

	    	// getting GPS status
	    	boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

	    	// getting network status
	    	boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

	    	if (!isGPSEnabled && !isNetworkEnabled) {
	    		// no network provider is enabled
	    	} 
	    	else {
	    		// try the network provider first, fall back to GPS
		        if (isNetworkEnabled) {
		            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
		            if (locationManager != null) {
		            	location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		            }
		        }
		        if (isGPSEnabled && location == null) {
		            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
		            if (locationManager != null) {
		            	location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		            }
		        }

		        locationManager.removeUpdates(this);
	    	}
       }
       catch(Exception e)
       {
    	   e.printStackTrace();
       }
	    
	   return location;
     }

	public String getCityName(Context context) {
		Location location = getLocation(context);
		
		return updateWithNewLocation(location);
	}
	
	/**
	 * With a null location the lookup still runs at latitude and longitude 0. Only the first
	 * address is used, and an empty string is returned when geocoding fails or finds nothing.
	 */
	private String updateWithNewLocation(Location location) {
	     String cityName = "";
	     double lat = 0;
	     double lng = 0;
	     
	     List<Address> addList = null;
	     
	     if( location != null ) {
	    	lat = location.getLatitude();
	    	lng = location.getLongitude();
	     }
	     
	     try {
	       addList = geocoder.getFromLocation(lat, lng, 1);
	     } catch (IOException e) {
	       e.printStackTrace();
	     }
	     
	     if (addList != null && addList.size() > 0) {
	       
	       Address add = addList.get(0);
	       
	       cityName += add.getCountryName() + "_";
	       cityName += add.getAdminArea() + "_";
	       cityName += add.getLocality();
	       
	     }
	     
	     if( cityName.length() == 0 ) {
	    	 cityName = "";
	     }
	     
	     return cityName;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
	}
	@Override
	public void onProviderDisabled(String location) {
	}
	@Override
	public void onProviderEnabled(String location) {
	}
	@Override
	public void onStatusChanged(String location, int status, Bundle extras) {
	       
	}
}
