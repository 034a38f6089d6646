/*
 * Runs a device verification request off the UI thread and reports each step through
 * HelperReceiver1 messages. The number of arguments passed to execute sets the mode: none for
 * plain verification, one for a cloud run, and two or more for a PIN run with the PIN as the
 * second argument. doInBackground publishes START, calls ServiceHelper and, on OK, runs the
 * TPCloud parser on the first argument, then publishes the final status. onProgressUpdate picks a
 * message per status and mode, and onPostExecute notifies the listener.
 */
package com.weltero.tpc.tp4.manager;

import android.os.AsyncTask;

import com.weltero.tpc.net.web.ServiceHelper;
import com.weltero.tpc.net.web.VerifyDeviceResponseType;
import com.weltero.tpc.preference.TPCloudXMLParser;
import com.weltero.tpc.receivers.helper.HelperReceiver1;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.view.ToastMaker;

public class VerifyDevice extends AsyncTask<Object, Object, Object> {

	/**
	 * These values are compared against the argument count stored in thisPinOrCloud; any count of
	 * 2 or more takes the thisPin branches.
	 */
	private static final int thisVer = 0;
	private static final int thisCloud = 1;
	private static final int thisPin = 2;
	
	private int thisPinOrCloud = thisVer;
	private static boolean hideUpdateCancelled = false;
    private OnResultListener mResultListener;

	public VerifyDevice(OnResultListener resultListener) {
		mResultListener = resultListener;
	}

	@Override
	protected Object doInBackground(Object... xmlFiles) {
		String pin = null;

		thisPinOrCloud = xmlFiles.length;

		// The PIN stays null unless a second argument is given, and is passed to sendVerifyDevice
		// either way.
		if (thisPinOrCloud > 1)
			pin = xmlFiles[1].toString();
		
		VerifyDeviceResponseType responseType = new VerifyDeviceResponseType();
		
		responseType.setStatus(VerifyDeviceResponseType.VerifyDeviceStatus.START);
		
		// START is published before the network call so that the UI can show the waiting state.
		publishProgress(responseType);
			
		// A fresh object goes to the service, which fills in the status and error message read
		// below.
		responseType = new VerifyDeviceResponseType();
		responseType.setStatus(VerifyDeviceResponseType.VerifyDeviceStatus.START);
		
		ServiceHelper sh = ServiceHelper.getInstance();
		sh.sendVerifyDevice(responseType, pin);
		
		Logger.i("responseType.getStatus()="+responseType.getStatus());

		if (responseType.getStatus() == VerifyDeviceResponseType.VerifyDeviceStatus.OK)
		{
			// Only runs that have a first argument start the parser. It waits 3 s first, and an
			// interruption is only logged.
			if (thisPinOrCloud > thisVer)
			{
				try
				{
					Thread.sleep(3000);
				}
				catch(InterruptedException ie)
				{
					Logger.d(ie.toString());
				}
				
				try
				{
					// Any parser exception is dropped, so the published status still reflects only
					// the verify result.
					TPCloudXMLParser.getInstance(true).tpcloudRun((String) xmlFiles[0]);
				}
				catch(Exception e)
				{
				}
			}
		}
		
		publishProgress(responseType);
		
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... resp) {
		super.onProgressUpdate(resp);

		VerifyDeviceResponseType responseType;
		int n= resp.length;
		for (int i=0;i<n;i++)
		{
			responseType = (VerifyDeviceResponseType) resp[i];
			
			Logger.d("responseType.getStatus()="+responseType.getStatus());
			
			if (responseType.getStatus() == VerifyDeviceResponseType.VerifyDeviceStatus.START)
			{
				// Plain verification (no arguments) shows nothing on START.
				if (thisPinOrCloud == thisCloud)
				{
					HelperReceiver1.receiveMessage(5);
				}
				else if (thisPinOrCloud != thisVer)
				{
					HelperReceiver1.receiveMessage(4, 
							"DialogMsgCode", 1);					
				}
			}
			else if (responseType.getStatus() == VerifyDeviceResponseType.VerifyDeviceStatus.OK)
			{
				HelperReceiver1.receiveMessage(8, 
						"DialogMsg", responseType.getErrorMessage(),
						"DialogIcon", ToastMaker.ToastType.INFORMATION.toString()
						);					
			}
			else
			{
				// Covers any status other than START and OK. In cloud mode an error "X" gives
				// "TPCloud update has been cancelled. X"; a null or empty error leaves the base
				// text.
				if (thisPinOrCloud == thisCloud)
				{
					String theMsg = "TPCloud update has been cancelled.";
					if ((responseType.getErrorMessage() != null) && (!responseType.getErrorMessage().isEmpty()))
						theMsg = theMsg + String.format(" %s",responseType.getErrorMessage());
					HelperReceiver1.receiveMessage(5,
							"DialogMsg", theMsg);
				}
				else if (responseType.getStatus() == VerifyDeviceResponseType.VerifyDeviceStatus.NOT_VERIFIED)
				{
					HelperReceiver1.receiveMessage(8, 
							"DialogMsgCode", 4, 
							"DialogMsg", responseType.getErrorMessage(),
							"DialogIcon", ToastMaker.ToastType.WARNING.toString()
							);					
				}
				else
				{
					HelperReceiver1.receiveMessage(6, 
							"DialogMsgCode", 4, 
							"DialogMsg", responseType.getErrorMessage(),
							"DialogIcon", ToastMaker.ToastType.WARNING.toString()
							);					
				}
			}
		}
	}

	/**
	 * Notifies the result listener once the background work has finished.
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
        if (mResultListener != null)
            mResultListener.onResult();
	}

	/**
	 * The field is static, so setting it affects every instance.
	 */
	public static void setHideUpdateCancelled(boolean hideUpdateCancelled) {
		VerifyDevice.hideUpdateCancelled = hideUpdateCancelled;
	}
}
