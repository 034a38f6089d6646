/*
 * Keeps five connection profiles loaded from SharedPreferences and tracks which one is active.
 * set() first makes sure at least one profile carries the default flag. It then reads each
 * profile's name, device, host, port, 3G and ICSP values into the Profile array, picks the default
 * index, and resolves the active profile from the stored apply value, writing that value back when
 * the stored one is unusable. setSettings() pushes an incoming settings map into every Profile
 * through one editor and records default and apply changes. getHost() and getPort() read the
 * active profile, so set() must run before them.
 */
package com.weltero.tpc.preference;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.weltero.tpc.R;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class Profiles {

	/**
	 * Number of profile slots; the Profile array and the resource-id lists hold this many entries,
	 * and the index checks use it as the exclusive upper bound.
	 */
	public static final int MAX_COUNT = 5;
	
	public static final String TPCCMD_PROFILE_FOR_PARAMS = "PROFILE_FOR_PARAMS";
	
	/**
	 * Position i holds the profile built with number i + 1, and set() fills them by position, so
	 * profile 1 goes in index 0.
	 */
	Profile[] profiles = { new Profile(1), new Profile(2), new Profile(3), new Profile(4), new Profile(5) };
	/**
	 * Zero-based index into profiles; it stays -1 until set() resolves it, and getHost()/getPort()
	 * index the array with it.
	 */
	int activeProfile = -1;
	
	/**
	 * Resolved preference key strings, filled once by initStringArrays(); while they are null,
	 * getIndexByStringName() returns -1.
	 */
	public static ArrayList<String> arrayStringName = null;
	public static ArrayList<String> arrayStringDefault = null;
	
	/**
	 * Parallel resource-id lists: position i in each one refers to profile i + 1.
	 */
	public static final ArrayList<Integer> arrayProfile = new ArrayList<Integer>( Arrays.asList( new Integer[] { R.string.key_profile1, R.string.key_profile2, 
																			R.string.key_profile3, R.string.key_profile4, R.string.key_profile5 } ) );
	public static final ArrayList<Integer> arrayProfilePref = new ArrayList<Integer>( Arrays.asList( new Integer[] { R.string.pref_profile1, R.string.pref_profile2, 
																			R.string.pref_profile3, R.string.pref_profile4, R.string.pref_profile5 } ) );
	public static final ArrayList<Integer> arrayName = new ArrayList<Integer>( Arrays.asList( new Integer[] { R.string.key_profile1_name, R.string.key_profile2_name, 
																			R.string.key_profile3_name, R.string.key_profile4_name, R.string.key_profile5_name } ) );
	public static final ArrayList<Integer> arrayDefault = new ArrayList<Integer>( Arrays.asList( new Integer[] { R.string.key_profile1_default, R.string.key_profile2_default, 
																			R.string.key_profile3_default, R.string.key_profile4_default, R.string.key_profile5_default } ) );
	
	/**
	 * Each list is built only while it is null, so later calls with other Resources keep the first
	 * strings.
	 */
	public static void initStringArrays( Resources resources ) {
		if ( arrayStringName==null ) {
			arrayStringName = new ArrayList<String>();
			for ( int key : arrayName ) arrayStringName.add( resources.getString( key ) );
			// The shared default key goes after the five name keys, so looking it up by name
			// yields index 5.
			arrayStringName.add( resources.getString( R.string.key_profile_default ) );
		}
		if ( arrayStringDefault==null ) {
			arrayStringDefault = new ArrayList<String>();
			for ( int key : arrayDefault ) arrayStringDefault.add( resources.getString( key ) );
		}
	}
	/**
	 * Returns the position in arrayStringName: 0 to 4 for a profile name key, 5 for the default
	 * key, and -1 for null, an unknown string, or a list not yet built.
	 */
	public static int getIndexByStringName( String sName ) {
		if (sName!=null && arrayStringName!=null) {
			return arrayStringName.indexOf( sName );
		}
		else return -1;
	}
	
	/**
	 * Ensures at least one profile has its default flag set before set() reads the flags.
	 */
	private void initDefault( Resources resources, SharedPreferences preferences ) {
		boolean bDefaultFlag = false;
		// Stops at the first profile whose flag is true; a missing flag counts as false.
		for ( int key : arrayDefault ) {
			bDefaultFlag = preferences.getBoolean( resources.getString(key), false );
			if (bDefaultFlag) break;
		}
		if (!bDefaultFlag) { // there are no chosen profile
			SharedPreferences.Editor editor = preferences.edit();
			bDefaultFlag = true;
			// The flag starts true and is cleared after the first write, so profile 1 gets true
			// and profiles 2 to 5 get false.
			for ( int key : arrayDefault ) {
				editor.putBoolean( resources.getString(key), bDefaultFlag );
				if (bDefaultFlag) bDefaultFlag = false;
			}
			// Also records index 0 under the shared default key, in the same zero-based string
			// form that setSettings() writes.
			editor.putString( resources.getString( R.string.key_profile_default ), "0" );
			editor.commit();
		}
	}
	
	public void set( Resources resources, SharedPreferences preferences ) {
		
		// Must run first so that at least one default flag is stored before the flags are read
		// below.
		initDefault( resources, preferences );
		
		// Stays 0 unless a later profile has its flag set, and each later true flag overwrites it:
		// with flags on profiles 2 and 4 the result is 3.
		int defaultProfileIndex = 0;
		String pn, dn, did, h, p, enable3G;
		boolean prmt_icsp, df;
		String prmt_icspuser, prmt_icsppswd;
		
		// profile 1 -------------------------------------------------------
		pn = preferences.getString(resources.getString(R.string.key_profile1_name), "");
    
		// Profile 1 takes its device name and id from the global keys rather than profile-specific
		// ones, and its host and port from the local-host keys.
		dn = preferences.getString(resources.getString(R.string.key_device_name),
        			resources.getString(R.string.pref_device_name_default));
		did = preferences.getString(resources.getString(R.string.key_device_id),
				resources.getString(R.string.pref_device_id_default));
		
		h = preferences.getString(resources.getString(R.string.key_local_host), resources.getString(R.string.def_local_host));
		p = preferences.getString(resources.getString(R.string.key_local_port), "1319");
		
		// Profile 1 counts as default when its flag is absent, while the other profiles fall back
		// to false.
		df = preferences.getBoolean(resources.getString(R.string.key_profile1_default), true);
		
		// The 3G setting may be stored as a boolean, which makes getString throw. The boolean is
		// then read instead, with true mapping to "2" and false to "0".
		try {
	    	enable3G = preferences.getString(resources.getString(R.string.key_enable_3g), "0");
	    } catch(Exception ex) {
	    	boolean enable3GFlag = preferences.getBoolean( resources.getString(R.string.key_enable_3g), false );
			enable3G = (enable3GFlag ? "2" : "0");
	    	Logger.d( ex.toString() );
	    }
		
		prmt_icsp = preferences.getBoolean( resources.getString(R.string.key_icsp), false );
		prmt_icspuser = preferences.getString( resources.getString(R.string.key_icspuser), "" );
		prmt_icsppswd = preferences.getString( resources.getString(R.string.key_icsppswd), "" );
		
		// Arguments go in this order: name, host, port, device name, device id, default flag, 3G,
		// ICSP flag, user, password. Every block below keeps the same order.
		profiles[0].set( pn, h, p, dn, did, df, enable3G, prmt_icsp, prmt_icspuser, prmt_icsppswd );
		
		// profile 2 -------------------------------------------------------
		pn = preferences.getString(resources.getString(R.string.key_profile2_name), "");
		
		dn = preferences.getString(resources.getString(R.string.key_profile2_device_name),
				resources.getString(R.string.pref_device_name_default));
		did = preferences.getString(resources.getString(R.string.key_profile2_device_id),
				resources.getString(R.string.pref_device_id_default));
		
		// Profile 2 reads the remote host and port keys, while profiles 3 to 5 use their own keys;
		// the host defaults to empty and the port to "1319".
		h = preferences.getString(resources.getString(R.string.key_remote_host), "");
		p = preferences.getString(resources.getString(R.string.key_remote_port), "1319");
		
		df = preferences.getBoolean(resources.getString(R.string.key_profile2_default), false);
		
		enable3G = preferences.getString(resources.getString(R.string.key_profile2_enable_3g), "0");
		
		prmt_icsp = preferences.getBoolean( resources.getString(R.string.key_icsprmt), false );
		prmt_icspuser = preferences.getString( resources.getString(R.string.key_icsprmtuser), "" );
		prmt_icsppswd = preferences.getString( resources.getString(R.string.key_icsprmtpswd), "" );
		
		profiles[1].set( pn, h, p, dn, did, df, enable3G, prmt_icsp, prmt_icspuser, prmt_icsppswd );
		if (df) defaultProfileIndex = 1;
		
		// profile 3 -------------------------------------------------------
		pn = preferences.getString(resources.getString(R.string.key_profile3_name), "");
		
		dn = preferences.getString(resources.getString(R.string.key_profile3_device_name),
				resources.getString(R.string.pref_device_name_default));
		did = preferences.getString(resources.getString(R.string.key_profile3_device_id),
				resources.getString(R.string.pref_device_id_default));
		
		h = preferences.getString(resources.getString(R.string.key_profile3_host), "");
		p = preferences.getString(resources.getString(R.string.key_profile3_port), "1319");
		
		df = preferences.getBoolean(resources.getString(R.string.key_profile3_default), false);
		
		enable3G = preferences.getString(resources.getString(R.string.key_profile3_enable_3g), "0");
		
		prmt_icsp = preferences.getBoolean( resources.getString(R.string.key_profile3_icsp), false );
		prmt_icspuser = preferences.getString( resources.getString(R.string.key_profile3_icspuser), "" );
		prmt_icsppswd = preferences.getString( resources.getString(R.string.key_profile3_icsppswd), "" );
		
		profiles[2].set( pn, h, p, dn, did, df, enable3G, prmt_icsp, prmt_icspuser, prmt_icsppswd );
		if (df) defaultProfileIndex = 2;
		
		// profile 4 -------------------------------------------------------
		pn = preferences.getString(resources.getString(R.string.key_profile4_name), "");
		
		dn = preferences.getString(resources.getString(R.string.key_profile4_device_name),
				resources.getString(R.string.pref_device_name_default));
		did = preferences.getString(resources.getString(R.string.key_profile4_device_id),
				resources.getString(R.string.pref_device_id_default));
		
		h = preferences.getString(resources.getString(R.string.key_profile4_host), "");
		p = preferences.getString(resources.getString(R.string.key_profile4_port), "1319");
		
		df = preferences.getBoolean(resources.getString(R.string.key_profile4_default), false);
		
		enable3G = preferences.getString(resources.getString(R.string.key_profile4_enable_3g), "0");
		
		prmt_icsp = preferences.getBoolean( resources.getString(R.string.key_profile4_icsp), false );
		prmt_icspuser = preferences.getString( resources.getString(R.string.key_profile4_icspuser), "" );
		prmt_icsppswd = preferences.getString( resources.getString(R.string.key_profile4_icsppswd), "" );
		
		profiles[3].set( pn, h, p, dn, did, df, enable3G, prmt_icsp, prmt_icspuser, prmt_icsppswd );
		if (df) defaultProfileIndex = 3;
		
		// profile 5 -------------------------------------------------------
		pn = preferences.getString(resources.getString(R.string.key_profile5_name), "");
		
		dn = preferences.getString(resources.getString(R.string.key_profile5_device_name),
				resources.getString(R.string.pref_device_name_default));
		did = preferences.getString(resources.getString(R.string.key_profile5_device_id),
				resources.getString(R.string.pref_device_id_default));
		
		h = preferences.getString(resources.getString(R.string.key_profile5_host), "");
		p = preferences.getString(resources.getString(R.string.key_profile5_port), "1319");
		
		df = preferences.getBoolean(resources.getString(R.string.key_profile5_default), false);
		
		enable3G = preferences.getString(resources.getString(R.string.key_profile5_enable_3g), "0");
		
		prmt_icsp = preferences.getBoolean( resources.getString(R.string.key_profile5_icsp), false );
		prmt_icspuser = preferences.getString( resources.getString(R.string.key_profile5_icspuser), "" );
		prmt_icsppswd = preferences.getString( resources.getString(R.string.key_profile5_icsppswd), "" );
		
		profiles[4].set( pn, h, p, dn, did, df, enable3G, prmt_icsp, prmt_icspuser, prmt_icsppswd );
		if (df) defaultProfileIndex = 4;
		
		// ----------------------------------------------------------------------
		
		if ( setProfileActive( defaultProfileIndex, preferences.getString( resources.getString(R.string.key_profile_apply), resources.getString(R.string.pref_profile_apply_default) ) ) ) {

			// Reached only when the stored apply value was missing, unparseable or out of range;
			// it writes the fallback index back so later loads find a valid one.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString( resources.getString(R.string.key_profile_apply), String.valueOf(activeProfile) );
			editor.commit();
			
		}
	}
	
	/**
	 * Applies a received settings map through the given editor and returns true when any profile,
	 * the default index or the apply index changed. The current default is read from the Profile
	 * flags before the profiles are updated.
	 */
	public boolean setSettings( Map<String, Object> d, Resources resources, SharedPreferences.Editor editor ) {
		boolean bChanged = false;
		
		int defaultProfileIndexCur = 0;
		Profile pd = getDefaultProfile();
		if (pd!=null) defaultProfileIndexCur = pd.getNumber() - 1;
		// A result of -1 means the map sets no default, so the current default is kept and no
		// change is recorded for it.
		int defaultProfileIndex = Profile.correctDefault( d );
		if ( defaultProfileIndex==-1 ) defaultProfileIndex = defaultProfileIndexCur;
		
		for (Profile p : profiles) {
			// p.setSettings is the left operand, so it still runs for every profile after bChanged
			// becomes true.
			if (p.setSettings( d, resources, editor ) && !bChanged) bChanged = true;
		}
		
		if ( defaultProfileIndexCur!=defaultProfileIndex ) {
			
			bChanged = true;
			editor.putString( resources.getString(R.string.key_profile_default), String.valueOf(defaultProfileIndex) ).apply();
			
		}
		
		if (d.containsKey("profileapply")) {
			// The map carries a one-based number, so subtracting one gives the index: "3" becomes
			// 2. The fallback activeProfile + 1 maps back to activeProfile and so records no
			// change.
			int ap = StringUtils.toInt( (String)d.get("profileapply"), activeProfile + 1 ) - 1;
			// Only a valid index that differs from the active one is written; activeProfile itself
			// is not changed here.
			if ( isCorrectProfileIndex( ap ) && activeProfile!=ap ) {
				
				bChanged = true;
				editor.putString( "profileapply", String.valueOf( ap ) ).apply();
				
			}
		}
		
		return bChanged;
	}
	
	/**
	 * Zero-based range, 0 to 4.
	 */
	public static boolean isCorrectProfileIndex(int i) {
		return i>=0&&i<MAX_COUNT;
	}

	/**
	 * One-based range, 1 to 5.
	 */
	public static boolean isCorrectProfileNumber(int n) {
		return n>0&&n<=MAX_COUNT;
	}

	/**
	 * Parses s with Integer.decode, so decimal, 0x hex and leading-zero octal forms are accepted.
	 * It returns true only when it had to fall back to iDef: "2" gives 2 and false, while "9" or
	 * "abc" gives iDef and true.
	 */
	private boolean setProfileActive( int iDef, String s ) {
		boolean bFlag = false;
		try {
			activeProfile = Integer.decode( s );
		} catch (NumberFormatException ex) {
			Logger.e( ex.toString() );
			activeProfile = -1;
		}
		if ( activeProfile<0 || activeProfile>=MAX_COUNT ) {
			activeProfile = iDef;
			bFlag = true;
		}
		return bFlag;
	}
	
	/**
	 * Requires set() to have made activeProfile a valid index.
	 */
	public int getPort() {
		return profiles[ activeProfile ].getPort();
	}
	
	public String getHost() {
		return profiles[ activeProfile ].getHost();
	}
	
	@Override
	public String toString() {
		return getClass().getName() + ":activeProfile=" + String.valueOf(activeProfile);
	}
	
	/**
	 * Returns the first profile whose default flag is set, or null when none is.
	 */
	public Profile getDefaultProfile() {
		for (Profile p : profiles) {
			if (p.isDefault()) return p;
		}
		return null;
	}
}
