package com.weltero.tpc.net.web;

import android.content.res.Resources;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.net.tptransfer.answers.AnswerSearchV1;
import com.weltero.tpc.receivers.pushnotification.GCMHandler;
import com.weltero.tpc.tp4.command.TPCSCommandHandler;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.utils.NetHelper;
import com.weltero.tpc.utils.StringUtils;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Form-encoded POST requests to the web services: device verification, push token and push
 * feedback. The server chosen by TPCSCommandHandler (main, beta or beta2) picks the URL path for
 * verification, the push token and TPCloudXMLParser; push feedback has one URL, with no path per
 * server. Calls block, so they run off the UI thread.
 */
public class ServiceHelper {
	public static final int CONNECTION_TIMEOUT = 30 * 1000;

	private static ServiceHelper instance = null;

	private Resources resources;

	private ServiceHelper() {
		resources = Application.getContext().getResources();
	}

	public static synchronized ServiceHelper getInstance() {
		if (instance == null) {
			instance = new ServiceHelper();
		}
		return instance;
	}

	/**
	 * Formats the URL resource with the live, beta or beta2 path of the current server.
	 */
	public String getUrl(int url, int pathLive, int pathBeta, int pathBeta2) {
		String path = resources.getString(pathLive);
		if ("beta".equalsIgnoreCase(TPCSCommandHandler.getServerName())) {
			path = resources.getString(pathBeta);
		}
		if ("beta2".equalsIgnoreCase(TPCSCommandHandler.getServerName())) {
			path = resources.getString(pathBeta2);
		}
		return resources.getString(url, path);
	}

	private HttpResponse post(String url, List<NameValuePair> params) throws Exception {
		Logger.d("post URL: %s", url);
		HttpPost post_request = new HttpPost(url);
		post_request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		post_request.setHeader("User-Agent", NetHelper.getHttpHeader());
		HttpParams my_httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(my_httpParams, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(my_httpParams, CONNECTION_TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(my_httpParams);
		try {
			HttpResponse response = client.execute(post_request);
			if (response.getEntity() != null) {
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			return response;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Asks the server to verify this device (udid, deviceId and the pin when given). An answer
	 * with HTTP 200 has the status on its first line, OK or NOT_VERIFIED, and the message to show
	 * on the lines after it. Any other answer, or none, leaves ERROR with the "Message" header or
	 * a network error text.
	 */
	public void sendVerifyDevice(VerifyDeviceResponseType responseType, String pin) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("udid", Application.getUdid()));
		params.add(new BasicNameValuePair("deviceId", Integer.toString(AnswerSearchV1.getDeviceID())));
		if (pin != null) {
			params.add(new BasicNameValuePair("pin", pin));
		}
		responseType.setStatus(VerifyDeviceResponseType.VerifyDeviceStatus.ERROR);
		try {
			HttpResponse response = post(getUrl(R.string.verify_device_url, R.string.verify_device_url_path_live,
					R.string.verify_device_url_path_beta, R.string.verify_device_url_path_beta2), params);
			if (response.getStatusLine().getStatusCode() != 200) {
				Header[] h = response.getHeaders("Message");
				responseType.setErrorMessage((h != null) && (h.length > 0) ? h[0].getValue()
						: resources.getString(R.string.PIN_NETWORK_ERROR_MESSAGE));
				return;
			}
			String[] answer = EntityUtils.toString(response.getEntity(), "UTF-8").split("\n", 2);
			Logger.d("sendVerifyDevice status: %s", answer[0]);
			responseType.setErrorMessage(answer.length > 1 ? answer[1].trim() : null);
			if ("OK".equals(answer[0].trim())) {
				responseType.setStatus(VerifyDeviceResponseType.VerifyDeviceStatus.OK);
			} else if ("NOT_VERIFIED".equals(answer[0].trim())) {
				responseType.setStatus(VerifyDeviceResponseType.VerifyDeviceStatus.NOT_VERIFIED);
			}
		} catch (InterruptedIOException e) { // connect or read timeout
			Logger.d(e.toString());
			responseType.setErrorMessage(resources.getString(R.string.PIN_NETWORK_TIMEOUT_ERROR_MESSAGE));
		} catch (Exception e) {
			Logger.d(e.toString());
			responseType.setErrorMessage(resources.getString(R.string.PIN_NETWORK_ERROR_MESSAGE));
		}
	}

	/**
	 * Sends the push registration id with udid and devId. Once the server answers 200 they are kept
	 * as the registered key, so GCMHandler sends again only when one of them changes.
	 */
	public void sendC2dmToken() {
		String regId = GCMHandler.getPushRegistrationId();
		String udid = Application.getUdid();
		String devId = Application.getDevId();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("token", regId));
		params.add(new BasicNameValuePair("udid", udid));
		params.add(new BasicNameValuePair("devId", devId));
		params.add(new BasicNameValuePair("checksum", StringUtils.md5(String.format("%s%s%s%s", regId, udid, devId,
				resources.getString(R.string.c2dm_salt)))));
		try {
			HttpResponse response = post(getUrl(R.string.send_c2dm_token_url, R.string.send_c2dm_token_url_path_live,
					R.string.send_c2dm_token_url_path_beta, R.string.send_c2dm_token_url_path_beta2), params);
			Logger.i("sendC2dmToken: %s", response.getStatusLine());
			if (response.getStatusLine().getStatusCode() == 200) {
				GCMHandler.setPushKey(regId, udid, devId);
			}
		} catch (Exception e) {
			Logger.d(e.toString());
		}
	}

	/**
	 * Tells the server whether the push message was accepted (delivered=true) or declined.
	 */
	public void sendC2dmFeedback(String udid, String messageId, boolean isDelivered) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("udid", udid));
		params.add(new BasicNameValuePair("messageId", messageId));
		params.add(new BasicNameValuePair("delivered", String.valueOf(isDelivered)));
		params.add(new BasicNameValuePair("checksum", StringUtils.md5(String.format("%s%s%s", udid, messageId,
				resources.getString(R.string.c2dm_salt)))));
		try {
			HttpResponse response = post(resources.getString(R.string.send_c2dm_feedback_url), params);
			Logger.i("sendC2dmFeedback: %s", response.getStatusLine());
		} catch (Exception e) {
			Logger.d(e.toString());
		}
	}
}
