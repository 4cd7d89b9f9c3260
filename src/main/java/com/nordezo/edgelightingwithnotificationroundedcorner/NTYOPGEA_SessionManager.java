/*
 * Stores call, volume, autostart, theme video path, PIN and service flags in the private
 * "Location" shared preferences file, with one key per value. The constructor opens the file and
 * creates one editor that every setter reuses. Each setter writes its key and commits
 * synchronously, so the value is on disk when the setter returns. Getters read straight from the
 * preferences and return false for an unset flag and null for an unset string.
 */
package com.nordezo.edgelightingwithnotificationroundedcorner;

import android.content.Context;
import android.content.SharedPreferences;

public class NTYOPGEA_SessionManager
{

	private static String TAG = NTYOPGEA_SessionManager.class.getSimpleName();
	Context _context;
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	public static final String PREF_NAME = "LockScreen";
	SharedPreferences.Editor editor;
	public SharedPreferences pref;
	/**
	 * The strings from here down are the preference keys. Renaming one leaves values stored under
	 * the old key unreadable through these methods.
	 */
	public String phone = "phone";
	public String volume = "ringtone_volume";
	public String phoneState = "phone_state";
	public String autostart_state = "autostart_state";
	public String theme_video_path = "theme_video_path";
	public String pincode = "pincode";
	public String phone_number = "phone_number";
	public String phone_name = "phone_name";
	public String incoming_call = "incoming_call";
	public String iscall = "call";
	public String iscalling = "iscalling";
	public String service = "service";

	public NTYOPGEA_SessionManager(Context context)
	{
		this._context = context;
		pref = _context.getSharedPreferences("Location", PRIVATE_MODE);
		// This one editor serves every setter and clearSession for the life of this object.
		editor = pref.edit();
	}

	public void clearSession()
	{
		// Removes every key in the "Location" file, including keys not named in this class. The
		// commit applies the change before the method returns.
		editor.clear();
		editor.commit();
	}

	public boolean getVolume()
	{
		return pref.getBoolean(volume, false);
	}

	public void setVolume(boolean state)
	{
		editor.putBoolean(volume, state);
		editor.commit();
	}

	public boolean getPhoneVolumeState()
	{
		return pref.getBoolean(phoneState, false);
	}

	public void setPhoneVolumeState(boolean state)
	{
		editor.putBoolean(phoneState, state);
		editor.commit();
	}

	public boolean getAutoStart()
	{
		return pref.getBoolean(autostart_state, false);
	}

	public void setAutoStart(boolean state)
	{
		editor.putBoolean(autostart_state, state);
		editor.commit();
	}

	public String getThemeVideoPath()
	{
		return pref.getString(theme_video_path, null);
	}

	public void setThemeVideoPath(String path)
	{
		editor.putString(theme_video_path, path);
		editor.commit();
	}

	public String getIncomingNumber()
	{
		return pref.getString(phone_number, null);
	}

	/**
	 * Passing null to putString removes the key, so a later get returns null again. The same holds
	 * for the other string setters.
	 */
	public void setIncomingNumber(String number)
	{
		editor.putString(phone_number, number);
		editor.commit();
	}

	public String getIncomingName()
	{
		return pref.getString(phone_name, null);
	}

	public void setIncomingName(String name)
	{
		editor.putString(phone_name, name);
		editor.commit();
	}

	public boolean getIncomingCall()
	{
		return pref.getBoolean(incoming_call, false);
	}

	public void setIncomingCall(boolean state)
	{
		editor.putBoolean(incoming_call, state);
		editor.commit();
	}

	public boolean getCallState()
	{
		return pref.getBoolean(iscall, false);
	}

	public void setCallState(boolean state)
	{
		editor.putBoolean(iscall, state);
		editor.commit();
	}

	public boolean getisCalling()
	{
		return pref.getBoolean(iscalling, false);
	}

	public void setisCalling(boolean state)
	{
		editor.putBoolean(iscalling, state);
		editor.commit();
	}

	/**
	 * Reads the same incoming_call key as getIncomingCall, so the busy flag and the incoming flag
	 * are one stored value.
	 */
	public boolean getBusyCall()
	{
		return pref.getBoolean(incoming_call, false);
	}

	/**
	 * Also writes incoming_call, so this overwrites whatever setIncomingCall stored, and
	 * setIncomingCall overwrites this.
	 */
	public void setBusyCall(boolean state)
	{
		editor.putBoolean(incoming_call, state);
		editor.commit();
	}

	public void setPin(String pin)
	{
		editor.putString(pincode, pin);
		editor.commit();
	}

	public String getPin()
	{
		return pref.getString(pincode, null);
	}
	
	public boolean getStartServices()
	{
		return pref.getBoolean(service, false);
	}

	public void setStartServices(boolean state)
	{
		editor.putBoolean(service, state);
		editor.commit();
	}

}
