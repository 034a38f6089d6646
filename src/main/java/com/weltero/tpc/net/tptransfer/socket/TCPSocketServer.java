/*
 * Runs a TCP server on its own thread, accepts one connection at a time, reads a 4-byte function
 * id and dispatches on it. It answers search, progress and manifest requests, hands file uploads
 * to a TasksFragment, and exchanges small typed packets that read or update Bar and the
 * preferences. While fileTransferState is 0, each pass of the loop closes the previous connection
 * before accepting, so a connection serves one request unless it starts an upload. The unpack
 * task's callbacks move fileTransferState from 1 to 2 or 3, and the loop then reports the result
 * or closes the connection. The outer loop rebinds after each failure or restart, pausing
 * RETRY_PERIOD first, until stop clears isAlive.
 */
package com.weltero.tpc.net.tptransfer.socket;

import android.os.SystemClock;
import android.widget.Toast;

import com.weltero.tpc.Application;
import com.weltero.tpc.R;
import com.weltero.tpc.fragments.TasksFragment;
import com.weltero.tpc.net.Bar;
import com.weltero.tpc.net.tptransfer.answers.AnswerManifestID;
import com.weltero.tpc.net.tptransfer.answers.AnswerProgressID;
import com.weltero.tpc.net.tptransfer.answers.AnswerSearchV1;
import com.weltero.tpc.net.tptransfer.util.TransferFactory;
import com.weltero.tpc.tasks.ProgressiveTask;
import com.weltero.tpc.utils.Logger;
import com.weltero.tpc.view.ToastMaker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class TCPSocketServer implements Runnable, ProgressiveTask.UpdateCallBack
{
	/**
	 * Used both as the read timeout on accepted sockets and as the pause before rebinding the
	 * server socket.
	 */
	public static final int RETRY_PERIOD = 10000;
	/**
	 * Function ids arrive as the first 4 bytes of a connection; searchID holds the same value as
	 * UDPSocketServer.SEARCH_ID.
	 */
	private static final int searchID = 45558712;
	private static final int dataRequestID = 653711;
	private static final int dataContent = 45123418;
	private static final int finishedNotificationID = 32178238;
	private static final int sizeTp4FileID = 653710;
	private static final int ProgressRequestID =431288832;
	private static final int manifestRequestID = 921342123;
	/**
	 * PACKAGE_DATA_* values are packet types carried inside dataRequestID frames.
	 */
	public static final int PACKAGE_DATA_RESTORE = 513;
	private static final int PACKAGE_DATA_BL = 512;
	private static final int PACKAGE_DATA_TR = 511;
	private static final int PACKAGE_DATA_GETTYPE = 100;
	private static final int PACKAGE_DATA_SETTYPE = 101;
	private static final int PACKAGE_DATA_GET_L = 1;
	private static final int PACKAGE_DATA_SET_L = 2;
	private static final int PACKAGE_DATA_EL = 3;
	private static final int PACKAGE_DATA_ET = 4;
	private static final int PACKAGE_DATA_TPT = 5;
	private static final int PACKAGE_DATA_TP4NAME = 6;
	private static final int PACKAGE_DATA_SLOTSCOUNT = 7;
	private static final int PACKAGE_DATA_NUMBER_SENDING_SLOT = 8;
	private static final int PACKAGE_DATA_DA = 529;
	private static final int PACKAGE_DATA_UN = 508;
	private static final int PACKAGE_DATA_PROFILE = 9;
	/**
	 * Static, so shared by all instances; the constructor resets it, and tptNewVersion sets it so
	 * the version toast is shown once.
	 */
	private static boolean versionNotified = false;
	private AtomicBoolean isRunning = new AtomicBoolean(true);

	/**
	 * 0 means idle or accepting, 1 an upload being unpacked, 2 upload succeeded and 3 upload
	 * failed.
	 */
	private AtomicInteger fileTransferState = new AtomicInteger(0);

	private Socket socket;
	private ServerSocket serverSocket;
	private Thread thread;
	private TasksFragment tasksFragment;
	private int socketPort;
	private InputStream in;
	private OutputStream out;
	/**
	 * isAlive ends the outer rebind loop; isRunning only ends the inner serving loop, which forces
	 * a close and rebind.
	 */
	private AtomicBoolean isAlive = new AtomicBoolean(true);

	public TCPSocketServer()
	{
		socket = null;
		serverSocket = null;
		versionNotified = false;
	}


	public static boolean forceParam(int paramNumber) {
		return paramNumber == PACKAGE_DATA_RESTORE || paramNumber == PACKAGE_DATA_BL || paramNumber ==  PACKAGE_DATA_DA;
	}

	public static void tptNewVersion(int version){
		if (version != 0 && !versionNotified) {
			versionNotified = true;
			try {
				String v1 = (version & 0xFF) + "";
				String v2 = (version >> 8 & 0xFF) + "";
				String v3 = (version >> 16 & 0xFF) + "";
				String v4 = (version >> 24) + "";
				String ver = version == 8 ? "" : "(" +v1+"." + v2+ "." + v3+ "." + v4 + ")";
				final String message = Application.getContext().getResources().getString(R.string.tpt_new_version).replace("_v_", ver);
				// The toast is built inside a Runnable posted to the application handler instead
				// of on this socket thread.
				Application.getHandler().post(new Runnable() {
					@Override
					public void run() {
						ToastMaker.construct(message, ToastMaker.ToastType.INFORMATION, Toast.LENGTH_LONG).show();
					}
				});
			} catch (Exception e) {
				// Clearing the flag on failure lets a later version packet try again.
				versionNotified = false;
			}
		}
	}

	@Override
	public void run() {
		while (isAlive.get()) {
			isRunning.set(true);
			try {
				// If binding fails, isRunning is cleared, so the inner loop is skipped and the
				// thread sleeps and retries.
				serverSocket = new ServerSocket(socketPort);
				// The 1-second accept timeout makes accept return regularly, so a cleared
				// isRunning is noticed.
				serverSocket.setSoTimeout(1000);
			} catch (IOException e) {
				Logger.d(e.toString());
				isRunning.set(false);
			}
			byte[] buff = null;
			int func = 0;
			while (isRunning.get()) {
				try {
					// The first switch advances the connection state; the second acts on the
					// function id read from the current connection.
					switch (fileTransferState.get()) {
					case 0:
						if (socket != null)
							socket.close();
						socket = serverSocket.accept();
						// Reads on the client socket fail after RETRY_PERIOD without data.
						socket.setSoTimeout(RETRY_PERIOD);
						in = socket.getInputStream();
						out = socket.getOutputStream();
						// buff is a 4-byte scratch array reused for every integer field below.
						buff = new byte[4];
						read(in, buff, 0, buff.length);
						func = TransferFactory.byteToInt(buff);
						break;
					case 1://download in progress
						// Clearing func makes the dispatch below do nothing while the task unpacks
						// the upload.
						func = 0;
						break;
					case 2://successful finish
						fileTransferState.set(0);
						buff = TransferFactory.makeByte4FromInt(finishedNotificationID);
						// The finish notice is 8 bytes: the id followed by four zero bytes; the
						// server waits for one byte from the peer before closing.
						byte[] answerFinishedBuff = { buff[0], buff[1], buff[2], buff[3], 0, 0, 0, 0 };
						out.write(answerFinishedBuff);
						in.read();
						socket.close();
						break;
					case 3://fail finish
						fileTransferState.set(0);
						socket.close();
						break;
					}
					switch (func)
					{
						case searchID:
							read(in, buff, 0, buff.length);
							AnswerSearchV1 answerSearch = new AnswerSearchV1(socketPort);
							byte[] answerSearchBuff = answerSearch.getBytes(TransferFactory.byteToInt(buff));
							out.write(answerSearchBuff);
							break;
						case ProgressRequestID:
							// While the PIN dialog is visible the request gets no reply, and the
							// next pass closes the connection.
							if(!Application.getPrefs().isPinDialogVisible()) {
								AnswerProgressID answerProgressID = new AnswerProgressID();
								answerProgressID.setIp(socket.getLocalAddress().getAddress());
								byte[] answerProgressIDBuff = answerProgressID.getBytes();
								out.write(answerProgressIDBuff);
							}
							break;
						case manifestRequestID:
							if(!Application.getPrefs().isPinDialogVisible()) {
								AnswerManifestID answerManifestID = new AnswerManifestID();
								answerManifestID.setIsLicenseRequest(1);
								answerManifestID.setIsManifestExists(1);
								answerManifestID.setManifestContent(ByteBuffer.allocate(0));

								byte[] answerManifestIDBuff = answerManifestID.getBytes();
								out.write(answerManifestIDBuff);
								// The first integer after the manifest answer is discarded; the
								// second selects the parameter, and a failure reading it closes
								// the connection.
								read(in, buff, 0, buff.length);
								try {
									read(in, buff, 0, buff.length);
								} catch (IOException e) {
									socket.close();
									break;
								}
								int readingParametr = TransferFactory.byteToInt(buff);
								switch (readingParametr) {
									case sizeTp4FileID:
										// State 1 is set before unpacking so the loop stops
										// accepting new connections during the upload.
										fileTransferState.set(1);
										read(in, buff, 0, buff.length);
										int tp4FileSize = TransferFactory.byteToInt(buff);

										// The upload header is the parameter id, the file size and
										// one more 4-byte field, followed by the file bytes.
										read(in, buff, 0, buff.length);
										int textureReplace = TransferFactory.byteToInt(buff);

										if (tasksFragment != null) {
											// Removing before adding keeps this callback from
											// being registered twice across uploads.
											tasksFragment.removeProgressCallback(this);
											tasksFragment.addProgressCallback(this);
											// unpackFrom is given the socket stream and the file
											// size; its onFinish or onFailed callback moves the
											// state to 2 or 3.
											tasksFragment.unpackFrom(in, tp4FileSize);
										} else {
											Logger.d("tasksFragment is NULL");
										}
										break;
								}
							}
							break;
						case dataContent:
							if(!Application.getPrefs().isPinDialogVisible()) {
								read(in, buff, 0, buff.length);
								// The payload is length-prefixed; Bar.set gets the raw bytes, and
								// the reply is built by sendPalette.
								int packetSize = TransferFactory.byteToInt(buff);
								byte[] packet = readPacket(in, packetSize);
								Bar.set(packet);
								out.write(sendPalette());
							}
							break;
						case dataRequestID:
                            if(!Application.getPrefs().isPinDialogVisible()) {
                                read(in, buff, 0, buff.length);//read packet size
                                int packetSize = TransferFactory.byteToInt(buff);
                                read(in, buff, 0, buff.length);//read packet type
                                int packetType = TransferFactory.byteToInt(buff);
                                // The size field counts the 12-byte header of id, size and type,
                                // so a size of 20 leaves 8 payload bytes.
                                int packageSize = packetSize - 12;
                                byte[] packet = null;
                                switch (packetType) {
                                    case PACKAGE_DATA_GETTYPE:
                                        String tmp = AnswerSearchV1.xmlData();
                                        // Replies use the same frame layout: the id, the total
                                        // length including the header, the type, then the payload.
                                        packet = new byte[tmp.getBytes().length + 12];
                                        int j = 0;
                                        System.arraycopy(TransferFactory.makeByte4FromInt(dataRequestID), 0, packet, j, 4);
                                        j += 4;
                                        System.arraycopy(TransferFactory.makeByte4FromInt(packet.length), 0, packet, j, 4);
                                        j += 4;
                                        System.arraycopy(TransferFactory.makeByte4FromInt(PACKAGE_DATA_SETTYPE), 0, packet, j, 4);
                                        j += 4;
                                        System.arraycopy(tmp.getBytes(), 0, packet, j, tmp.getBytes().length);
                                        out.write(packet);
                                        break;
                                    case PACKAGE_DATA_SETTYPE:
                                        packet = readPacket(in, packageSize);
                                        // A payload shorter than 12 bytes is read and dropped;
                                        // otherwise three ints are read from its first 12 bytes.
                                        if (packageSize >= 12) {
                                            byte[] bt = new byte[4];
                                            bt[0] = packet[0];
                                            bt[1] = packet[1];
                                            bt[2] = packet[2];
                                            bt[3] = packet[3];
                                            int uid = TransferFactory.byteToInt(bt);
                                            bt[0] = packet[4];
                                            bt[1] = packet[5];
                                            bt[2] = packet[6];
                                            bt[3] = packet[7];
                                            int amx = TransferFactory.byteToInt(bt);
                                            bt[0] = packet[8];
                                            bt[1] = packet[9];
                                            bt[2] = packet[10];
                                            bt[3] = packet[11];
                                            int tab = TransferFactory.byteToInt(bt);
                                            Bar.setDeviceInfo(uid, amx, tab);
                                        }
                                        break;
                                    case PACKAGE_DATA_GET_L:
                                        packet = Bar.getScname().getBytes();
                                        j = 0;
                                        byte[] packet_temp = new byte[12 + packet.length];
                                        System.arraycopy(TransferFactory.makeByte4FromInt(dataRequestID), 0, packet_temp, j, 4);
                                        j += 4;
                                        System.arraycopy(TransferFactory.makeByte4FromInt(packet_temp.length), 0, packet_temp, j, 4);
                                        j += 4;
                                        System.arraycopy(TransferFactory.makeByte4FromInt(PACKAGE_DATA_SET_L), 0, packet_temp, j, 4);
                                        j += 4;
                                        System.arraycopy(packet, 0, packet_temp, j, packet.length);
                                        out.write(packet_temp);
                                    	break;
                                    case PACKAGE_DATA_EL:
                                        packet = readPacket(in, packageSize);
                                        Bar.setScname(packet);
                                    	break;
                                    case PACKAGE_DATA_ET:
                                        packet = readPacket(in, packageSize);
                                        Bar.setET(packet);
                                        break;
                                    case PACKAGE_DATA_PROFILE:
                                        // A non-empty payload stores a profile; an empty one is a
                                        // request, answered with a frame of type 10 carrying
                                        // xmlData.
                                        if (packageSize > 0) {
                                            packet = readPacket(in, packageSize);
                                            Application.getPrefs().setProfile(new String(packet));
                                        } else {
                                            String xmlData = AnswerSearchV1.xmlData();
                                            if (xmlData != null) {
                                                packet = xmlData.getBytes();
                                                j = 0;
                                                byte[] packet_tmp = new byte[12 + packet.length];
                                                System.arraycopy(TransferFactory.makeByte4FromInt(dataRequestID), 0, packet_tmp, j, 4);
                                                j += 4;
                                                System.arraycopy(TransferFactory.makeByte4FromInt(packet_tmp.length), 0, packet_tmp, j, 4);
                                                j += 4;
                                                System.arraycopy(TransferFactory.makeByte4FromInt(10), 0, packet_tmp, j, 4);
                                                j += 4;
                                                System.arraycopy(packet, 0, packet_tmp, j, packet.length);
                                                out.write(packet_tmp);
                                            }
                                        }
                                        break;
                                    case PACKAGE_DATA_TPT:
                                        // The payload is only read until a version toast has been
                                        // shown.
                                        if (!versionNotified) {
                                            packet = readPacket(in, packageSize);
                                            tptNewVersion(TransferFactory.byteToInt(packet));
                                        }
                                        break;
                                    case PACKAGE_DATA_BL:
                                    case PACKAGE_DATA_TR:
                                    case PACKAGE_DATA_UN:
                                    case PACKAGE_DATA_DA:
                                    case PACKAGE_DATA_RESTORE:
                                        // These types consume their payload, and only the type
                                        // itself is passed to Bar.setPacket.
                                        packet = readPacket(in, packageSize);
                                        Bar.setPacket(packetType);
                                    default:
                                }
                            }
                            break;
					}
				}

				catch (SocketTimeoutException e) {
					// A transfer whose header timed out never reached unpackFrom: leave state 1,
					// or the loop spins there and never accepts again.
					if (fileTransferState.compareAndSet(1, 0) && tasksFragment != null)
						tasksFragment.removeProgressCallback(this);
					// This branch also runs on every 1-second accept timeout, when socket is the
					// previous, already closed connection.
					if (socket != null)
						try {
							socket.close();
						} catch (IOException exc) {
						}
				}
				catch (BindException e) {

				}
				catch (IOException e) {
					// An I/O error during an upload resets the state and cancels the task, so the
					// loop can accept again.
					if (fileTransferState.get() == 1) {
						fileTransferState.set(0);
						if (tasksFragment != null) {
							tasksFragment.removeProgressCallback(this);
							tasksFragment.cancelTask();
						}
					}
					if (socket != null)
						try {
							socket.close();
						} catch (IOException exc) {
						}
				}
				catch (Exception e) {
					Logger.w(e);
				}
			}
			try {
				if (socket != null)
					try {
						socket.close();
					} catch (IOException e) {
					}
				// serverSocket may be null when binding failed; the exception is swallowed.
				serverSocket.close();
			} catch (Exception e) {
			}
			// Resetting here means a rebind never starts in an upload state.
			fileTransferState.set(0);
			SystemClock.sleep(RETRY_PERIOD);
		}
	}

	/**
	 * Fills exactly len bytes by looping over short reads, and throws IOException if the stream
	 * ends first.
	 */
	private void read(InputStream in, byte[] buff, int off, int len) throws IOException
	{
		for (int r = 0; r < len;)
		{
			int n = in.read(buff, off + r, len - r);
			if (n < 0)
				throw new IOException();

			r += n;
		}
	}

	/**
	 * Reads len bytes in chunks of at most 8192, so memory grows only as data arrives; for 20000
	 * bytes each read asks for at most 8192, 8192, then 3616. A len of 0 returns an empty array,
	 * and a negative len throws.
	 */
	private byte[] readPacket(InputStream in, int len) throws IOException
	{
		if (len < 0)
			throw new IOException();
		byte[] chunk = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream bos = new ByteArrayOutputStream(chunk.length);
		for (int r = 0; r < len;)
		{
			int n = in.read(chunk, 0, Math.min(chunk.length, len - r));
			if (n < 0)
				throw new IOException();
			bos.write(chunk, 0, n);
			r += n;
		}
		return bos.toByteArray();
	}

	/**
	 * Reply layout: state, day off, the value 40, a 40-byte udid area, then the name length and
	 * name bytes. The array has 56 + name length bytes; with an empty name the last 4 bytes are
	 * left as zero.
	 */
	private byte[] sendPalette()
	{
		String lName = Bar.getName();
		int lNameLength = lName.length();
		byte[] packet = new byte[4 + 4 + 4 + 40 + 4 + lNameLength];
		int i = 0;
		//set state
		System.arraycopy(TransferFactory.makeByte4FromInt(Bar.getState()), 0, packet, i, 4);
		i += 4;
		//set day off
		System.arraycopy(TransferFactory.makeByte4FromInt(Bar.getDayOff()), 0, packet, i, 4);
		i += 4;
		//set udid length
		int StartUp = 40;
		System.arraycopy(TransferFactory.makeByte4FromInt(StartUp), 0, packet, i, 4);
		i += 4;
		for (byte b = 0; b < StartUp; b = (byte)(b + 1)){
			packet[i] = 0;
		}
		//Set udid
		byte[] udid = AnswerSearchV1.getUdid();
		System.arraycopy(udid, 0, packet, i, udid.length);
		i += StartUp;
		//Set name
		if (lNameLength > 0)
		{
			System.arraycopy(TransferFactory.makeByte4FromInt(lName.length()), 0, packet, i, 4);
			i += 4;
			System.arraycopy(lName.getBytes(), 0, packet, i, lName.length());
			i += lName.length();
		}
		return packet;
	}

	/**
	 * Clearing both flags ends both loops; closing the sockets makes a blocked accept or read
	 * return with an exception.
	 */
	private void destroy()
	{
		isAlive.set(false);
		isRunning.set(false);
		if (socket != null)
			try
			{
				try
				{
					socket.close();
				}
				catch (IOException e)
				{

				}
				in.close();
				out.close();
			}
			catch (Exception e)
			{

			}

		if (serverSocket != null)
		{
			try
			{
				serverSocket.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Only moves from state 1, so a callback arriving after the state was reset has no effect.
	 */
	private void finishDownload(boolean fail)
	{
		if (fileTransferState.get() == 1) {
			fileTransferState.set(fail ? 3 : 2);
		}
	}

	@Override
	public void onFailed()
	{
		// A failure reported while no fragment is attached does not change the state.
		if (tasksFragment != null)
			finishDownload(true);
	}

	@Override
	public void onTaskStart()
	{}

	@Override
	public void onProgressUpdate(int progress, String message, long eta)
	{}

	@Override
	public void onFinish()
	{
		finishDownload(false);
	}

	/**
	 * The fragment is replaced on every call, but the port is only taken and the thread only
	 * created when no thread exists.
	 */
	public void start(int port, TasksFragment f)
	{
		tasksFragment = f;
		if (thread == null) {
			socketPort = port;
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * The thread is not joined; destroy only signals it to exit.
	 */
	public void stop()
	{
		if (tasksFragment != null)
		{
			tasksFragment.removeProgressCallback(this);
			tasksFragment = null;
		}
		if (thread != null)
		{
			destroy();
			thread = null;
		}
	}

	/**
	 * Clearing isRunning makes the loop close its sockets, sleep RETRY_PERIOD, then bind the new
	 * port.
	 */
	public void restart(int port)
	{
		if (socketPort != port)
		{
			socketPort = port;
			isRunning.set(false);
		}
	}
}
