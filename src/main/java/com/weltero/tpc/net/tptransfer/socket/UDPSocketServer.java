package com.weltero.tpc.net.tptransfer.socket;

import android.os.SystemClock;

import com.weltero.tpc.net.tptransfer.answers.AnswerSearchV1;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

public class UDPSocketServer implements Runnable
{
	private static final long RETRY_PERIOD = 10000;
	private static final int SEARCH_ID = 45558712;
	private static final int SEARCH_ID1 = 45558713;
	private static final int BROADCAST_ID = 4751;
	private static final int PERIOD = 10000;
	private static final byte[] BROADCAST_ADDRESS = new byte[] {(byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff};
	private final AtomicBoolean isRunning = new AtomicBoolean(true);
	private final AtomicBoolean isAlive = new AtomicBoolean(true);
	private DatagramSocket socket;
	private DatagramPacket datagramPacket;
	/**
	 * The 8-byte buffer receives datagrams and also builds the broadcast payload; byteBuffer reads
	 * and writes it little-endian.
	 */
	private final byte[] buffer = new byte[8];
	private final ByteBuffer byteBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
	private DatagramPacket packet;
	private int socketPort;
	private long lastBroadcast;
	private AnswerSearchV1 answer;
	private Thread thread;
	/**
	 * The last thread that was stopped; the next thread joins it so two loops never run at once.
	 */
	private Thread previous;

	public synchronized void start(int port)
	{
		if (thread == null)
		{
			socketPort = port;
			final Thread prior = previous;
			thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (prior != null)
							prior.join();
					}
					catch (InterruptedException e)
					{
						return;
					}
					synchronized (UDPSocketServer.this)
					{
						// If stop or a later start replaced this thread while it waited, it exits
						// without running.
						if (thread != Thread.currentThread())
							return;
						isRunning.set(true);
						isAlive.set(true);
					}
					UDPSocketServer.this.run();
				}
			});
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
	}
	
	public synchronized void stop()
	{
		isAlive.set(false);
		isRunning.set(false);
		if (thread != null)
			previous = thread;
		thread = null;
	}

	@Override
	public void run()
	{
		while (isAlive.get())
		{
			isRunning.set(true);
			initSocket();
			initAddress();
			while (isRunning.get())
			{
				// send runs first; a failed broadcast, a failed or timed-out receive (1-second
				// timeout) or a datagram shorter than 8 bytes skips the iteration.
				if (send() || receive() || packet.getLength() < buffer.length)
					continue;
				int search_id = byteBuffer.getInt();
				if (search_id != SEARCH_ID && search_id != SEARCH_ID1)
					continue;

				// The second int of the request is passed to getBytes.
				byte[] setArray = answer.getBytes(byteBuffer.getInt());
				// The received packet is reused for the reply, so it goes to the address it came
				// from.
				packet.setData(setArray);
				packet.setLength(setArray.length);
				try
				{
					socket.send(packet);
				}
				catch (IOException e)
				{
				}
			}
			if (socket != null)
				socket.close();
			if (isAlive.get())
				SystemClock.sleep(RETRY_PERIOD);
		}
	}
	
	private boolean receive()
	{
		((Buffer) byteBuffer).clear();
		// The reply may have replaced the packet's data, so the buffer is reattached before each
		// receive.
		packet.setData(buffer);
		packet.setLength(buffer.length);
		try
		{
			socket.receive(packet);
			return false;
		}
		catch (IOException e)
		{
		}

		return true;
	}

	// returns true only if a due broadcast could not be sent
	private boolean send()
	{
		long time = System.currentTimeMillis();
		// lastBroadcast starts at 0, so the first pass broadcasts immediately.
		if (time - lastBroadcast > PERIOD)
		{
			lastBroadcast = time;
			try
			{
				socket.send(datagramPacket);
			}
			catch (IOException e)
			{
				return true;
			}
		}

		return false;
	}

	private void initAddress()
	{
		InetAddress groupAddress;
		try
		{
			groupAddress = InetAddress.getByAddress(BROADCAST_ADDRESS);
		}
		catch (UnknownHostException e)
		{
			isRunning.set(false);
			return;
		}
		((Buffer) byteBuffer).clear();
		byteBuffer.putInt(BROADCAST_ID);
		// The payload is cloned so that later receives into buffer do not change the broadcast
		// bytes.
		datagramPacket = new DatagramPacket(byteBuffer.array().clone(), byteBuffer.array().length, groupAddress, socketPort);
		packet = new DatagramPacket(buffer, buffer.length);
		answer = new AnswerSearchV1(socketPort);
	}
	
	private void initSocket()
	{
		try
		{
			// If binding fails, isRunning is cleared and the thread waits RETRY_PERIOD before
			// trying again.
			socket = new DatagramSocket(socketPort);
			socket.setReuseAddress(false);
			socket.setBroadcast(true);
			socket.setSoTimeout(1000);
		}
		catch (SocketException e)
		{
			isRunning.set(false);
		}
	}

	/**
	 * A port change ends the inner loop, so the socket is closed and rebound on the new port after
	 * RETRY_PERIOD.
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
