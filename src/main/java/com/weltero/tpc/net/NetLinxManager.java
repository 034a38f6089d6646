/*
 * Controls the lifecycle of a NetLinxConnection. start() creates a fresh connection, registers
 * itself and the fragment's listener, and runs a thread that calls connect() repeatedly with a 5 s
 * pause until stop() or a newer start() replaces the connection. As the connection's adapter it
 * receives connect and disconnect events on the UI thread and relays them to its own listener set.
 * The send methods build packets through the protocol into pooled buffers and queue them. Channel,
 * output channel and level sends are dropped before the handshake.
 */
package com.weltero.tpc.net;

import android.content.Context;

import com.weltero.tpc.Application;
import com.weltero.tpc.fragments.Tp4Fragment;
import com.weltero.tpc.tp4.manager.Manager;
import com.weltero.tpc.tp4.model.utils.ModelsHelper;
import com.weltero.tpc.utils.Logger;

import java.util.HashSet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NetLinxManager extends NetLinxConnection.Adapter implements Manager, Runnable {

	private static final int RECONNECT_TIMEOUT = 5000;

	/**
	 * onFinished is fired only from clearConnectionListeners.
	 */
	public static interface Listener {

		public void onConnected();

		public void onDisconnected();

        public void onFinished();
	}

    //------------------
    private volatile NetLinxConnection netLinxConnection;
    private NetLinxProtocol netLinxProtocol;

    //------------------
    private final Tp4Fragment tp4Fragment;

    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    private Thread thread;
    /**
     * Follows the last status reported through the two connection callbacks.
     */
    private boolean isConnected = true;

    /**
     * Guarded by synchronizing on itself. Events iterate over a snapshot, so a listener may add or
     * remove listeners during a callback.
     */
    private final HashSet<Listener> listeners = new HashSet<>();

    public NetLinxManager(final Tp4Fragment tp4Fragment) {
        this.tp4Fragment = tp4Fragment;
    }

	/**
	 * Forwards only while running, because netLinxConnection is null before the first start().
	 * Listeners passed in before that are not kept.
	 */
	public void addListener(final NetLinxConnection.Listener listener) {
		if (isRunning.get()) netLinxConnection.addListener(listener);
	}

	public void removeListener(final NetLinxConnection.Listener listener) {
		if (isRunning.get())
			netLinxConnection.removeListener(listener);
	}

	public void addConnectionListener(final Listener listener) {
		if(listener == null) return;
		synchronized (listeners) {
			if (!listeners.contains(listener)) listeners.add(listener);
		}
	}

	public void removeConnectionListener(final Listener listener) {
		if(listener == null) return;
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

    /**
     * Fires onFinished before clearing, so each listener registered at that point hears it once.
     */
    public void clearConnectionListeners() {
        fireFinishedEvent();
        synchronized (listeners) {
            listeners.clear();
        }
    }

    private Listener[] snapshotListeners() {
        synchronized (listeners) {
            return listeners.toArray(new Listener[0]);
        }
    }

	/**
	 * Unlike sendChannel, this does not check for a handshake; it needs start() to have run so the
	 * connection exists.
	 */
	public void sendString(short port, String string) {
	    netLinxConnection.send(netLinxProtocol.createString(port, string, netLinxConnection.getSendBuffer()));
	}

	public void sendChannel(Integer portCodeInt, boolean isPressed) {
        if(netLinxConnection.wasHandShake()) {
            // Unboxing a null Integer throws NullPointerException here.
            int portCode = portCodeInt;
            short port = ModelsHelper.getPort(portCode);
            short code = ModelsHelper.getCode(portCode);

            if(isPressed){
                netLinxConnection.send(netLinxProtocol.createChannelOn(port, code, netLinxConnection.getSendBuffer()));
            } else {
                netLinxConnection.send(netLinxProtocol.createChannelOff(port, code, netLinxConnection.getSendBuffer()));
            }
        }
    }

    public void sendOutputChannel(Integer portCodeInt, boolean value) {
        if(netLinxConnection.wasHandShake()) {
            int portCode = portCodeInt;
            short port = ModelsHelper.getPort(portCode);
            short code = ModelsHelper.getCode(portCode);

            netLinxConnection.send(netLinxProtocol.createOutputChannel(value, port, code, netLinxConnection.getSendBuffer()));
        }
    }

    public void sendCommand(short port, String queryString) {
        netLinxConnection.send(netLinxProtocol.createCommand(port, queryString, netLinxConnection.getSendBuffer()));
    }

    public void requestDateTime() {
        netLinxConnection.send(netLinxProtocol.commandRequestCurrentTimeDate(netLinxConnection.getSendBuffer()));
    }

    public void setDateTime(short month, short day, short year, short hours, short minutes, short seconds, short weekDay) {
        netLinxConnection.send(netLinxProtocol.commandSetTimeDate(month, day, year, hours, minutes, seconds, weekDay, netLinxConnection.getSendBuffer()));
    }

    public void sendCustomEvent(short type, short id, short port, short flag, int v1, int v2, int v3, String value) {
        netLinxConnection.send(netLinxProtocol.createCustomEvent(type, id, port, flag, v1, v2, v3, value, netLinxConnection.getSendBuffer()));
    }

    public void sendLevel(Integer portCodeInt, int value) {
        if(netLinxConnection.wasHandShake()) {
            int portCode = portCodeInt;
            short port = ModelsHelper.getPort(portCode);
            // Levels are sent only when the port derived from the code is positive.
            if(port > 0){
                short code = ModelsHelper.getCode(portCode);

                netLinxConnection.send(netLinxProtocol.createLevelValue(port, code, value, netLinxConnection.getSendBuffer()));
            }
        }
    }

    /**
     * compareAndSet makes concurrent starts create only one connection. A new connection per start
     * also ends any older run loop, which sees that netLinxConnection changed.
     */
    @Override
    public void start(final Context context) {
        if(isRunning.compareAndSet(false, true)) {
            netLinxConnection = new NetLinxConnection(tp4Fragment.tp4Project);
            netLinxProtocol = netLinxConnection.netLinxProtocol;

            netLinxConnection.addListener(this);
            addListener(tp4Fragment.networkListener);
            thread = new Thread(this);
            thread.start();
            Logger.d("Starting");
        }
    }

    @Override
    public void stop() {
        // close() unblocks the connection, so connect() returns and run() sees the cleared flag.
        if (isRunning.compareAndSet(true, false)) {
            isRunning.set(false);
            netLinxConnection.close();
            Logger.d("Stopping");
        }
    }

    private ScheduledFuture<?> scheduledFuture = null;

    private void stopMultitaskingTimeout() {
        if(scheduledFuture != null){
            // false lets a stop that has already started finish without being interrupted.
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
    }

    /**
     * Restoring cancels any pending stop and restarts if stopped. Otherwise, with the keep-WiFi
     * preference on, a stop is scheduled: a setting of 10 stops the connection 10 minutes later
     * unless a restore comes first, and 0 or less schedules nothing, so the connection keeps
     * running. With the preference off, it stops at once.
     */
    public void multitaskingTimeout(final boolean restore) {
        if(restore){
            stopMultitaskingTimeout();
            if (!isRunning.get()) start(null);
        } else if(Application.getPrefs().getKeepWiFiActive()){
            int minutes = Application.getPrefs().getMultitaskingTimeout();
            if(minutes > 0) {
                stopMultitaskingTimeout();
                scheduledFuture = tp4Fragment.executor.schedule(runnableStop, minutes, TimeUnit.MINUTES);
            }
        } else {
            stop();
        }
    }

    private Runnable runnableStop = new Runnable() {

        @Override
        public void run() {
            stop();
        }

    };

    /**
     * Captures the connection once, so the loop ends either on stop() or when start() installs a
     * different connection.
     */
    @Override
    public void run() {
        final NetLinxConnection connection = netLinxConnection;
        while (isRunning.get() && connection == netLinxConnection) {
            thread = null;
            connection.connect();

            // The pause is skipped after stop(), so the thread exits as soon as connect() returns.
            // An interrupt only cuts the wait short.
            if (isRunning.get()) {
                synchronized (this) {
                    try {
                        Logger.d("Waiting %s secs before reconnect attempt", (RECONNECT_TIMEOUT / 1000f));
                        Thread.sleep(RECONNECT_TIMEOUT);
                    } catch (final InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Status 0 means disconnected and any other value means connected. Both are relayed on the UI
     * thread, since the connection posts these callbacks there.
     */
    @Override
    public void onConnectedDisconnected(final int status) {
        if (status == 0) {
            if (isConnected) {
                isConnected = false;
            }
            fireDisconnectedEvent();
        } else {
            if (!isConnected) {
                isConnected = true;
            }
            fireConnectedEvent();
        }

    }

    @Override
    public void onConnectStatus(final int status) {

        // Statuses 1, 2, 5 and 6 count as connected. Any other non-zero value leaves the flag as
        // it is.
        switch (status) {
            case 0:
                if (isConnected) {
                    isConnected = false;
                }
                break;
            case 1:
            case 2:
            case 5:
            case 6:
                if (!isConnected) {
                    isConnected = true;
                }
                break;
        }

    }

    private void fireConnectedEvent() {
        for (final Listener listener : snapshotListeners()) {
            listener.onConnected();
        }
    }

    private void fireDisconnectedEvent() {
        for (final Listener listener : snapshotListeners()) {
            listener.onDisconnected();
        }
    }

    private void fireFinishedEvent() {
        for (final Listener listener : snapshotListeners()) {
            listener.onFinished();
        }
    }

    /**
     * If any setting changed, closing the connection ends the current session. The run loop then
     * reconnects after 5 s, and connect() builds its address from the updated host and port.
     */
    public void applySettings() {
        if(netLinxConnection != null) {
            final boolean isReset = netLinxConnection.updateSettings();
            if (isReset) {
                netLinxConnection.close();
            }
        }
    }

}
