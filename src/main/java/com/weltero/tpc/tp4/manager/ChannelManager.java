package com.weltero.tpc.tp4.manager;

import android.content.Context;

import com.weltero.tpc.tp4.model.utils.ModelsHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * ChannelManager is used for setting channels listeners
 */

public final class ChannelManager implements Manager, PortCodeConstants {

    /**
     * Interface ChannelChangeListener that receives notifications for the channel changes.
     */

    public interface ChannelChangeListener {
        /**
         * Receives notifications for the channel changes.
         *
         * @param portCode Integer value
         * @param value    boolean value
         */
        void onChannelChange(Integer portCode, boolean value);
    }

    /**
     * Holds channels values mapped with channels port codes
     */
    private final Map<Integer, Boolean> channels = Collections.synchronizedMap(new TreeMap<Integer, Boolean>());

    /**
     * Map of Integer and HashSet. Every Integer corresponds to a port code and HashSet holds a
     * collection of channel change listeners
     */
    private final TreeMap<Integer, HashSet<ChannelChangeListener>> listeners = new TreeMap<Integer, HashSet<ChannelChangeListener>>();

    /**
     * isRunning boolean variable, for managers that are running on the
     * resumed or stopped application state.
     */
    private boolean isRunning;

    /**
     * Enables ChannelManager on application start
     */
    @Override
    public void start(Context context) {
        isRunning = true;
    }

    /**
     * Stops the ChannelManager, clears all listener objects from the container,
     * and clears channels values mapped with channels port codes.
     */
    @Override
    public void stop() {
        if (isRunning) {
            isRunning = false;
            // Stopping drops both listeners and values, so after a restart every channel reads
            // false and has no listeners.
            listeners.clear();
            channels.clear();
        }
    }

    /**
     * Tracks channels according to given channel port code and add it to listener collection
     * {@link #listeners}.
     *
     * @param portCode Integer value
     * @param listener instance of {@code ChannelChangeListener}
     */
    public void addChannelChangeListener(Integer portCode, ChannelChangeListener listener) {
        if (portCode == null || listener == null)
            return;

        HashSet<ChannelChangeListener> channelListeners = listeners.get(portCode);
        if (channelListeners == null) {
            channelListeners = new HashSet<ChannelChangeListener>();
            // There is one listener set per port code. Adding the same listener twice has no extra
            // effect.
            listeners.put(portCode, channelListeners);
        }
        channelListeners.add(listener);
    }

    /**
     * Sets the {@code value} for the port code if it is a new value
     * and fires the channel change listeners.
     *
     * @param key   Integer value
     * @param value boolean value
     */
    public void setChannel(Integer key, boolean value) {
        // A missing key reads as false. Setting false on an unknown channel, or repeating the
        // current value, stores nothing and fires nothing.
        if (getChannel(key) != value) {
            channels.put(key, value);
            // The value is stored before listeners run, so a listener that calls getChannel sees
            // the new value.
            fireChannelChangeEvent(key, value);
        }
    }

    /**
     * Gets the channel state by port code
     *
     * @param key Integer value
     * @return channel state
     */
    public boolean getChannel(Integer key) {
        final Boolean channelState = channels.get(key);
        return (channelState != null && channelState);
    }

    /**
     * Removes the listener for the given port code {@code portCode}
     * from {@link #listeners} listeners.
     *
     * @param portCode Integer value
     * @param listener instance of {@code ChannelChangeListener}
     */
    public void removeChannelChangeListener(Integer portCode, ChannelChangeListener listener) {
        if (portCode == null || listener == null)
            return;

        final HashSet<ChannelChangeListener> channelListeners = listeners.get(portCode);
        // The set for a port code is kept even when its last listener is removed.
        if (channelListeners != null)
            channelListeners.remove(listener);
    }

    /**
     * Fires the channel listeners on the collections list picking up
     * changed port code address.
     *
     * @param portCode portCode address
     * @param value    boolean value
     */
    private void fireChannelChangeEvent(Integer portCode, boolean value) {
        final HashSet<ChannelChangeListener> channelListeners = listeners.get(portCode);
        if (channelListeners != null) {
            for (ChannelChangeListener listener : new HashSet<ChannelChangeListener>(channelListeners)) {
                listener.onChannelChange(portCode, value);
            }
        }
    }

    /**
     * Resets connected NetLinx managed values. Sets all channels that are mapped
     * to a non-zero port and a non-zero channel code to false.
     */
    public void resetNlManagedValues() {
        // Only channels with a non-zero port and a non-zero code are reset. Port-0 channels such
        // as 0:292 keep their values.
        for (Integer port_code : channels.keySet()) {
            final short port = ModelsHelper.getPort(port_code);
            final short code = ModelsHelper.getCode(port_code);
            // Listeners fire only for channels that were true, because setChannel ignores
            // unchanged values.
            if (port != 0 && code != 0)
                setChannel(port_code, false);
        }
    }
}
