/*
 * Holds one of five numbered connection profiles and maps each profile setting between three key
 * sets: flat command keys (keys[][]), cloud field names (TPCLOUD_KEYS) and preference resource
 * keys (keyi). Every table is indexed by the same slot order: 0 name, 1 host, 2 port, 3 device
 * name, 4 device ID, 5 default, 6 mobile-data mode, 7 ICSP flag, 8 ICSP user, 9 ICSP password.
 * Incoming cloud data is first flattened by keysTPCloudToTpcCmd, then corrected by correctDefault
 * so that one default remains. setSettings then copies the values that changed into the fields and
 * the SharedPreferences editor. The static helpers turn command names and profile numbers into the
 * matching flat keys.
 */
package com.weltero.tpc.preference;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.utils.StringUtils;

import java.util.Map;
import java.util.Objects;

public class Profile
	{
	/**
	 * Per-profile command-dictionary keys, ten per profile; profile 1 and profile 2 use their own
	 * unprefixed names rather than the profileN pattern.
	 */
	public static final String PROFILE1_NAME = "profile1name";
	public static final String PROFILE1_HOST = "localHost";
	public static final String PROFILE1_PORT = "localPort";
	public static final String PROFILE1_DEVICENAME = "deviceName";
	public static final String PROFILE1_DEVICEID = "deviceID";
	public static final String PROFILE1_DEFAULT = "profile1default";
	public static final String PROFILE1_ENABLE3G = "isEnable3G";
	public static final String PROFILE1_ICSP = "isICSP";
	public static final String PROFILE1_ICSP_USER = "icspuser";
	public static final String PROFILE1_ICSP_PSWD = "icsppswd";
	public static final String PROFILE2_NAME = "profile2name";
	public static final String PROFILE2_HOST = "remoteHost";
	public static final String PROFILE2_PORT = "remotePort";
	public static final String PROFILE2_DEVICENAME = "profile2deviceName";
	public static final String PROFILE2_DEVICEID = "profile2deviceId";
	public static final String PROFILE2_DEFAULT = "profile2default";
	public static final String PROFILE2_ENABLE3G = "profile2enable3g";
	public static final String PROFILE2_ICSP = "isICSPrmt";
	public static final String PROFILE2_ICSP_USER = "icsprmtuser";
	public static final String PROFILE2_ICSP_PSWD = "icsprmtpswd";
	public static final String PROFILE3_NAME = "profile3name";
	public static final String PROFILE3_HOST = "profile3host";
	public static final String PROFILE3_PORT = "profile3port";
	public static final String PROFILE3_DEVICENAME = "profile3deviceName";
	public static final String PROFILE3_DEVICEID = "profile3deviceId";
	public static final String PROFILE3_DEFAULT = "profile3default";
	public static final String PROFILE3_ENABLE3G = "profile3enable3g";
	public static final String PROFILE3_ICSP = "profile3icsp";
	public static final String PROFILE3_ICSP_USER = "profile3icspuser";
	public static final String PROFILE3_ICSP_PSWD = "profile3icsppswd";
	public static final String PROFILE4_NAME = "profile4name";
	public static final String PROFILE4_HOST = "profile4host";
	public static final String PROFILE4_PORT = "profile4port";
	public static final String PROFILE4_DEVICENAME = "profile4deviceName";
	public static final String PROFILE4_DEVICEID = "profile4deviceId";
	public static final String PROFILE4_DEFAULT = "profile4default";
	public static final String PROFILE4_ENABLE3G = "profile4enable3g";
	public static final String PROFILE4_ICSP = "profile4icsp";
	public static final String PROFILE4_ICSP_USER = "profile4icspuser";
	public static final String PROFILE4_ICSP_PSWD = "profile4icsppswd";
	public static final String PROFILE5_NAME = "profile5name";
	public static final String PROFILE5_HOST = "profile5host";
	public static final String PROFILE5_PORT = "profile5port";
	public static final String PROFILE5_DEVICENAME = "profile5deviceName";
	public static final String PROFILE5_DEVICEID = "profile5deviceId";
	public static final String PROFILE5_DEFAULT = "profile5default";
	public static final String PROFILE5_ENABLE3G = "profile5enable3g";
	public static final String PROFILE5_ICSP = "profile5icsp";
	public static final String PROFILE5_ICSP_USER = "profile5icspuser";
	public static final String PROFILE5_ICSP_PSWD = "profile5icsppswd";
	public static final String PROFILE_APPLY = "profileapply";

	// Hardcoded commands:
	public static final String TPCCMD_PROFILE_INFO = "ProfileInfo-";
	public static final String TPCCMD_PROFILE_NAME = "ProfileName";
	public static final String TPCCMD_QUERY_PROFILE = "QueryProfile";
	public static final String TPCCMD_HOST = "LocalHost";
	public static final String TPCCMD_PORT = "LocalPort";
	public static final String TPCCMD_DEVICE_NAME = "DeviceName";
	public static final String TPCCMD_DEVICE_ID = "DeviceID";
	public static final String TPCCMD_DEFAULT = "DefaultProfile";
	public static final String TPCCMD_UseMobileData = "UseMobileData";
	public static final String TPCCMD_ICSP = "eICSP";
	public static final String TPCCMD_ICSP_USER = "eICSPu";
	public static final String TPCCMD_ICSP_PSWD = "eICSPp";
	public static final String TPCCMD_USE3G = "Use3G";
	public static final String TPCCMD_VALUE_TRUE = "true";
	public static final String TPCCMD_VALUE_FALSE = "false";
	public static final String TPCCMD_VALUE_WithWiFi = "withWiFi";
	public static final String TPCCMD_VALUE_WithoutWiFi = "withoutWiFi";
	public static final String TPCCMD_APPLY = "ApplyProfile";

	/**
	 * Mobile-data modes held in enable3G; mobileDataFromString parses text into them and
	 * getUseMobileDataByIndex turns them back into command values.
	 */
	public static final int UseMobileData_None = 0;
	public static final int UseMobileData_WithWiFi = 1;
	public static final int UseMobileData_WithoutWiFi = 2;

	/**
	 * Row N-1 holds profile N's keys in slot order, so a lookup is keys[number - 1][slot]; callers
	 * must pass a profile number from 1 to 5.
	 */
	private static final String[][] keys = 
		{
			{
			PROFILE1_NAME,
			PROFILE1_HOST,
			PROFILE1_PORT,
			PROFILE1_DEVICENAME,
			PROFILE1_DEVICEID,
			PROFILE1_DEFAULT,
			PROFILE1_ENABLE3G,
			PROFILE1_ICSP,
			PROFILE1_ICSP_USER,
			PROFILE1_ICSP_PSWD
			},

			{
			PROFILE2_NAME,
			PROFILE2_HOST,
			PROFILE2_PORT,
			PROFILE2_DEVICENAME,
			PROFILE2_DEVICEID,
			PROFILE2_DEFAULT,
			PROFILE2_ENABLE3G,
			PROFILE2_ICSP,
			PROFILE2_ICSP_USER,
			PROFILE2_ICSP_PSWD
			},
						
			{
			PROFILE3_NAME,
			PROFILE3_HOST,
			PROFILE3_PORT,
			PROFILE3_DEVICENAME,
			PROFILE3_DEVICEID,
			PROFILE3_DEFAULT,
			PROFILE3_ENABLE3G,
			PROFILE3_ICSP,
			PROFILE3_ICSP_USER,
			PROFILE3_ICSP_PSWD
			},

			{
			PROFILE4_NAME,
			PROFILE4_HOST,
			PROFILE4_PORT,
			PROFILE4_DEVICENAME,
			PROFILE4_DEVICEID,
			PROFILE4_DEFAULT,
			PROFILE4_ENABLE3G,
			PROFILE4_ICSP,
			PROFILE4_ICSP_USER,
			PROFILE4_ICSP_PSWD
			},

			{
			PROFILE5_NAME,
			PROFILE5_HOST,
			PROFILE5_PORT,
			PROFILE5_DEVICENAME,
			PROFILE5_DEVICEID,
			PROFILE5_DEFAULT,
			PROFILE5_ENABLE3G,
			PROFILE5_ICSP,
			PROFILE5_ICSP_USER,
			PROFILE5_ICSP_PSWD
			},
		};

	/**
	 * Command names in slot order; getKeyForTpcCmdKey uses the matched index as the slot into
	 * keys[][].
	 */
	public static final String[] TPCCMD_KEYS = 
		{
		TPCCMD_PROFILE_NAME,	// 0
		TPCCMD_HOST,	// 1
		TPCCMD_PORT,	// 2
		TPCCMD_DEVICE_NAME,	// 3
		TPCCMD_DEVICE_ID,	// 4
		TPCCMD_DEFAULT,		// 5
		TPCCMD_UseMobileData, // 6
		TPCCMD_ICSP,	// 7
		TPCCMD_ICSP_USER,	// 8
		TPCCMD_ICSP_PSWD,	// 9
		};

	/**
	 * Cloud field names in slot order; keysTPCloudToTpcCmd matches them case-insensitively and
	 * uses the index as the slot.
	 */
	public static final String[] TPCLOUD_KEYS = 
		{
		"ProfileName",	// 0
		"host",	// 1
		"port",	// 2
		"deviceName",	// 3
		"deviceID",	// 4
		"default",		// 5
		"UseMobileData", // 6 (int)
		"isICSP",	// 7 (bool)
		"icspuser",	// 8
		"icsppswd",	// 9
		};

	// Preference key resources, in the same order as keys[][]
	int[][] keyi = 
		{
			{
			R.string.key_profile1_name,
			R.string.key_local_host,
			R.string.key_local_port,
			R.string.key_device_name,
			R.string.key_device_id,
			R.string.key_profile1_default,
			R.string.key_enable_3g,
			R.string.key_icsp,
			R.string.key_icspuser,
			R.string.key_icsppswd,
			},

			{
			R.string.key_profile2_name,
			R.string.key_remote_host,
			R.string.key_remote_port,
			R.string.key_profile2_device_name,
			R.string.key_profile2_device_id,
			R.string.key_profile2_default,
			R.string.key_profile2_enable_3g,
			R.string.key_icsprmt,
			R.string.key_icsprmtuser,
			R.string.key_icsprmtpswd,
			},
			
			{
			R.string.key_profile3_name,
			R.string.key_profile3_host,
			R.string.key_profile3_port,
			R.string.key_profile3_device_name,
			R.string.key_profile3_device_id,
			R.string.key_profile3_default,
			R.string.key_profile3_enable_3g,
			R.string.key_profile3_icsp,
			R.string.key_profile3_icspuser,
			R.string.key_profile3_icsppswd,
			},

			{
			R.string.key_profile4_name,
			R.string.key_profile4_host,
			R.string.key_profile4_port,
			R.string.key_profile4_device_name,
			R.string.key_profile4_device_id,
			R.string.key_profile4_default,
			R.string.key_profile4_enable_3g,
			R.string.key_profile4_icsp,
			R.string.key_profile4_icspuser,
			R.string.key_profile4_icsppswd,
			},

			{
			R.string.key_profile5_name,
			R.string.key_profile5_host,
			R.string.key_profile5_port,
			R.string.key_profile5_device_name,
			R.string.key_profile5_device_id,
			R.string.key_profile5_default,
			R.string.key_profile5_enable_3g,
			R.string.key_profile5_icsp,
			R.string.key_profile5_icspuser,
			R.string.key_profile5_icsppswd,
			},
		};

	/**
	 * One-based profile number (1..5), used as keys[number - 1] and compared with the zero-based
	 * active index in isActive.
	 */
	private int number = 1;
	private String name;
	private String host;
	private int port;
	private String deviceName;
	private String deviceID;
	private boolean isDefault;
	/**
	 * Holds a UseMobileData_* mode (0..2), not a boolean.
	 */
	private int enable3G;
	
	private boolean icsp;
	private String icspuser;
	private String icsppswd;

	public Profile(int profile)
		{
		number = profile;
		}

	/**
	 * Port text goes through setPort and the mobile-data text through mobileDataFromString; unlike
	 * setSettings, null strings are stored as they are.
	 */
	public void set(String name, String host, String port, String deviceName, String deviceID, boolean isDefault, String enable3G, boolean icsp, String icspuser, String icsppswd)
		{
		this.name = name;
		this.host = host;
		setPort(port);
		this.deviceName = deviceName;
		this.deviceID = deviceID;
		this.isDefault = isDefault;
		this.enable3G = mobileDataFromString(enable3G);
		this.icsp = icsp;
		this.icspuser = icspuser;
		this.icsppswd = icsppswd;
		}

	// Returns true if changes were applied:
	public boolean setSettings(Map<String, Object> dict, Resources rs, SharedPreferences.Editor editor)
		{
		// Only slots whose key is present in dict are looked at; a slot is written to the editor
		// only when its parsed value differs from the field, and each write is applied at once.
		boolean wasChanged = false;
		for( int i = 0; i < keys[number - 1].length; i++ )
			{
			if( dict.containsKey(keys[number - 1][i]) )
				{
				String key = keys[number - 1][i];
				switch(i)
					{
					case 0:	// profileN_NAME
						{
						// String slots expect a String or null here; a null value becomes "" so an
						// absent value clears the field and still compares with equals.
						String bnew = (String) dict.get(key);
						if (bnew == null)
							{
							bnew = "";
							}
						if (!bnew.equals(this.name))
							{
							this.name = bnew;
							wasChanged = true;
							editor.putString(rs.getString(keyi[number - 1][i]), bnew).apply();
							}
						}
						break;
						
					case 1:	// profileN_HOST
						{
						String bnew = (String) dict.get(key);
						if (bnew == null)
							{
							bnew = "";
							}
						if (!bnew.equals(this.host))
							{
							this.host = bnew;
							wasChanged = true;
							editor.putString(rs.getString(keyi[number - 1][i]), bnew).apply();
							}
						}
						break;
						
					case 2:	// profileN_PORT (int)
						{
						// The current port is the fallback for toInt, so text that yields the same
						// number leaves the port unchanged and is not saved; the port is saved as
						// its decimal string.
						int inew = StringUtils.toInt((String) dict.get(key), this.port);
						if (inew != this.port)
							{
							this.port = inew;
							wasChanged = true;
							editor.putString(rs.getString(keyi[number - 1][i]), String.valueOf(inew)).apply();
							}
						}
						break;
						
					case 3:	// profileN_DEVICENAME
						{
						String bnew = (String) dict.get(key);
						if (bnew == null)
							{
							bnew = "";
							}
						if (!bnew.equals(this.deviceName))
							{
							this.deviceName = bnew;
							wasChanged = true;
							editor.putString(rs.getString(keyi[number - 1][i]), bnew).apply();
							}
						}
						break;
						
					case 4:	// profileN_DEVICEID
						{
						String bnew = (String) dict.get(key);
						if (bnew == null)
							{
							bnew = "";
							}
						if (!bnew.equals(this.deviceID))
							{
							this.deviceID = bnew;
							wasChanged = true;
							editor.putString(rs.getString(keyi[number - 1][i]), bnew).apply();
							}
						}
						break;
						
					case 5:	// profileN_DEFAULT (boolean)
						{
						boolean bnew = StringUtils.toBool((String) dict.get(key), this.isDefault);
						if (bnew != this.isDefault)
							{
							this.isDefault = bnew;
							wasChanged = true;
							editor.putBoolean(rs.getString(keyi[number - 1][i]), bnew).apply();
							}
						}
						break;

					case 6: // profileN_ENABLE3G (int)
						{
						// Objects.toString lets a non-String value, such as a number from cloud
						// data, reach the parser; a null value maps to UseMobileData_None.
						int inew = mobileDataFromString(Objects.toString(dict.get(key), null));
						if (inew != this.enable3G)
							{
							this.enable3G = inew;
							wasChanged = true;
							// Stored as the mode's number in text, e.g. "2" for WithoutWiFi.
							editor.putString(rs.getString(keyi[number - 1][i]), String.valueOf(inew)).apply();
							}
						}
						break;

					case 7: // profileN_ICSP (bool)
						{
						// The current flag is the fallback passed to toBool.
						boolean bnew = StringUtils.toBool(Objects.toString(dict.get(key), null), this.icsp);
						if (bnew != this.icsp)
							{
							this.icsp = bnew;
							wasChanged = true;
							editor.putBoolean(rs.getString(keyi[number - 1][i]), bnew).apply();
							}
						}
						break;

					case 8: // profileN_ICSP_USER
						{
						String bnew = (String) dict.get(key);
						if (bnew == null)
							{
							bnew = "";
							}
						if (!bnew.equals(icspuser))
							{
							this.icspuser = bnew;
							wasChanged = true;
							editor.putString(rs.getString(keyi[number - 1][i]), bnew).apply();
							}
						}
						break;

					case 9: // profileN_ICSP_PSWD
						{
						String bnew = (String) dict.get(key);
						if (bnew == null)
							{
							bnew = "";
							}
						if (!bnew.equals(this.icsppswd))
							{
							this.icsppswd = bnew;
							wasChanged = true;
							editor.putString(rs.getString(keyi[number - 1][i]), bnew).apply();
							}
						}
						break;
					}
				}
			}
		return wasChanged;
		}
	
	public boolean isActive()
		{
		// activeProfile is zero-based, so index 1 matches profile number 2.
		int i = Application.getPrefs().getProfiles().activeProfile;
		return (i+1 == this.number);
		}


	public String getName()
		{
		// Traced: profile 2 with an empty name that is also active gives "2. " + the pref_profile
		// resource text + " (Active)"; if that resource lookup fails, the text is "2. Profile 2
		// (Active)".
		String s = this.number + ". ";
		String name = null;
		if (TextUtils.isEmpty(this.name))
			{
			try
				{
				name = Application.getContext().getResources().getString(R.string.pref_profile);
				}
			catch (Exception ignore){}
			if (name == null)
				{
				name = "Profile " + this.number;
				}
			}
		else
			{
			name = this.name;
			}
		if (this.isActive())
			{
			name += " (Active)";
			}
		s += name;
		return s;
		}
	
	public void setName(String name)
		{
		this.name = name;
		}


	public String getHost()
		{
		return host;
		}

	
	/**
	 * Traced: null or "false" gives 0; "true" or "withWiFi" gives 1; "withoutWiFi" gives 2, all
	 * ignoring case; "2" gives 2; "7" is out of range and gives 0.
	 */
	private static int mobileDataFromString(String s)
		{
		int i;
		if( s == null || s.equalsIgnoreCase("false") )
			i = Profile.UseMobileData_None;
		else if( s.equalsIgnoreCase("true") || s.equalsIgnoreCase("withWiFi") )
			i = Profile.UseMobileData_WithWiFi;
		else if( s.equalsIgnoreCase("withoutWiFi") )
			i = Profile.UseMobileData_WithoutWiFi;
		else
			{
			// Any other text goes to toInt with None as the default, and the range check below
			// maps results outside 0..2 back to None.
			i = StringUtils.toInt(s, Profile.UseMobileData_None);
			if( i < Profile.UseMobileData_None || i > Profile.UseMobileData_WithoutWiFi )
				i = Profile.UseMobileData_None;
			}
		return i;
		}
	
	private void setPort(String port)
		{
		try
			{
			if (port == null)
				{
				this.port = 0;
				}
			else
				{
				// Integer.decode also reads hex and octal, so "0x1F" gives 31 and "010" gives 8.
				this.port = Integer.decode(port).intValue();
				}
			}
		catch (NumberFormatException ex)
			{
			// Unparseable text is logged and the port becomes 0, the same as for null.
			Logger.e(ex.toString());
			this.port = 0;
			}
		}
	
    public int getPort()
		{
		return port;
		}
	
	@Override
	public String toString()
		{
		String s;
		// The text spans several lines and includes the ICSP password.
		s = this.getClass().getName() + "[number=" + number + ", " +
	        "name=" + name + "\n" +
			", host:port=" + host + ":" + port + "\n" +
	        ", deviceName=" + deviceName +
	        ", deviceId=" + deviceID + "\n" +
	        ", isDefault=" + isDefault +
	        ", enable3G=" + enable3G + "\n" +
	 		", icsp=" + icsp + ", icspuser=" + icspuser +
	 		", icsppswd=" + icsppswd + "]";
		return s;
		}

	public boolean isDefault()
		{
		return this.isDefault;
		}

	public int getNumber()
		{
		return this.number;
		}

	public void setDefault(boolean b)
		{
		this.isDefault = b;
		// The field is set before saveDefaultProfile runs, so the save sees the new flag.
		Application.getPrefs().saveDefaultProfile(this);
		}
	
	/**
	 * Maps a received command name, ignoring case, to its dictionary key, or returns null if
	 * nothing matches; numProfile is used only when the match reaches keys[][].
	 */
	public static String getKeyForTpcCmdKey(String cmdGot, int numProfile)
		{
		String key = null;
		if( cmdGot != null )
			{
			for( int tag = 0; tag < Profile.TPCCMD_KEYS.length; tag++ )
				{
				if( cmdGot.equalsIgnoreCase(Profile.TPCCMD_KEYS[tag]) )
					{
					// Host (tag 1) and default (tag 5) return the command name itself rather than
					// a profile key; e.g. "devicename" with profile 3 gives "profile3deviceName",
					// while "localhost" gives "LocalHost".
					if( tag != 1 && tag != 5 )
						key = keys[numProfile - 1][tag];
					else
						key = Profile.TPCCMD_KEYS[tag];
					break;
					}
				}
			// Names outside TPCCMD_KEYS: Use3G goes to the same mobile-data slot as UseMobileData,
			// while ApplyProfile and QueryProfile become fixed keys that do not depend on the
			// profile.
			if( key == null )
				{
				if( cmdGot.equalsIgnoreCase(Profile.TPCCMD_USE3G) )
					{
					key = keys[numProfile - 1][6];	// PROFILE1..5_ENABLE3G
					}
				else if( cmdGot.equalsIgnoreCase(Profile.TPCCMD_APPLY) )
					{
					key = Profile.PROFILE_APPLY;
					}
				else if( cmdGot.equalsIgnoreCase(Profile.TPCCMD_QUERY_PROFILE) )
					{
					key = Profile.TPCCMD_QUERY_PROFILE;
					}
				}
			}
		return key;
		}
	
	/**
	 * Replaces the nested "profiles" map with flat per-profile keys in dict itself; e.g.
	 * {"profiles": {"profile2": {"host": "a", "PORT": "80"}}} adds remoteHost="a", remotePort="80"
	 * and "" for every other profile 2 key.
	 */
	public static void keysTPCloudToTpcCmd(Map<String, Object> dict)
		{
		Map<String, Object> dictProfiles = (Map<String, Object>) dict.remove("profiles");
		if( dictProfiles != null )
			{
			for( String keyProfile : dictProfiles.keySet() )
				{
				// The number comes from the text after "profile", so "profile3" gives 3; a key of
				// just "profile" or shorter gives 0 and is skipped.
				int profile = keyProfile.length() > "profile".length()
					? StringUtils.toInt(keyProfile.substring("profile".length()), 0)
					: 0;
				if( profile < 1 || profile > keys.length )
					{
					Logger.e("Bad profile's key:" + keyProfile);
					continue;
					}
				Map<String, Object> dictProfile = (Map<String, Object>) dictProfiles.get(keyProfile);
				// Each profile entry must itself be a map; cloud fields with no match in
				// TPCLOUD_KEYS are dropped.
				for( String key : dictProfile.keySet() )
					{
					for( int i = 0; i < TPCLOUD_KEYS.length; i++ )
						{
						if( key.equalsIgnoreCase(TPCLOUD_KEYS[i]) )
							{
							dict.put(keys[profile - 1][i], dictProfile.get(key));
							break;
							}
						}
					}
				// Filling missing slots with "" makes setSettings see every slot of a sent
				// profile, so string fields the cloud left out are cleared.
				for( String key : keys[profile - 1] )
					{
					if( !dict.containsKey(key) )
						{
						dict.put(key, "");
						}
					}
				}
			}
		}

	// Returns default profile number (0..4), or -1 if profiles are not sent.
	// Exactly one profile should be default, but fix things if not.
	public static int correctDefault(Map<String, Object> dict)
		{
		// Only the default slot (5) of each of the five profiles is read; default values are
		// expected to be strings.
		int iDefault = 5,	// we chose one of keys[][], and [][5] is for default one
			defaultProfileIndex = -1;
		boolean hasProfileCommand = false;
		for( int i = 0; i < 5; i++ )
			{
			if( dict.containsKey(keys[i][iDefault]) )
				{
				hasProfileCommand = true;
				boolean b = StringUtils.toBool((String) dict.get(keys[i][iDefault]), false);
				if( b )
					{
					// The first profile that reads as default wins; e.g. if profiles 2 and 4 both
					// read true, the result is 1 and profile 4's value is rewritten to "0".
					if( defaultProfileIndex == -1 )
						{
						defaultProfileIndex = i;
						}
					else
						{
						dict.put(keys[i][iDefault], "0");
						}
					}
				}
			}
		// If some default value was sent but none read true, profile 1 is made the default and 0
		// is returned; if no default value was sent at all, -1 is returned and dict is left as it
		// was.
		if( defaultProfileIndex == -1 && hasProfileCommand )
			{
			defaultProfileIndex = 0;
			dict.put(keys[0][iDefault], "1");
			}
		return defaultProfileIndex;
		}
	
	public static String getKeyHostForTpcCmdKey(int numProfile)
		{
		return keys[numProfile - 1][1];
		}

	public static String getKeyPortForTpcCmdKey(int numProfile)
		{
		return keys[numProfile - 1][2];
		}

	public static String getKeyDefaultForTpcCmdKey(int numProfile)
		{
		return keys[numProfile - 1][5];
		}
	
	/**
	 * Turns a mobile-data mode back into command text: 1 gives "withWiFi", 2 gives "withoutWiFi",
	 * and 0 or any other number gives "false", which mobileDataFromString reads back as the same
	 * mode.
	 */
	public static String getUseMobileDataByIndex(int indx)
		{
		String s = Profile.TPCCMD_VALUE_FALSE;
		switch( indx )
			{
			case Profile.UseMobileData_WithWiFi:
				s = Profile.TPCCMD_VALUE_WithWiFi;
				break;

			case Profile.UseMobileData_WithoutWiFi:
				s = Profile.TPCCMD_VALUE_WithoutWiFi;
				break;
			}
		return s;
		}

}
