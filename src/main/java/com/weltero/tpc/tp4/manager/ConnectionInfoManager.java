/*
 * Mirrors a numeric connection status onto a setup-port level and, as on for any nonzero status,
 * onto a setup-port channel; start and stop do nothing.
 */
package com.weltero.tpc.tp4.manager;

import android.content.Context;

import com.weltero.tpc.tp4.model.utils.ModelsHelper;

public final class ConnectionInfoManager implements Manager, PortCodeConstants {
    
    private static final Integer CHANNEL_CODE_CONNECTION_STATUS_KEY = ModelsHelper.createPortCode(SETUP_PORT, CHANNEL_CODE_CONNECTION_STATUS);
    private final LevelManager.LevelInfo connectionLevelInfo;
    private final ChannelManager channelManager;
    
    public ConnectionInfoManager(LevelManager levelManager, ChannelManager channelManager) {
        this.channelManager = channelManager;
        connectionLevelInfo = levelManager.getLevelInfo(ModelsHelper.createPortCode(SETUP_PORT, LEVEL_CODE_CONNECTION_STATUS));
    }

    @Override
    public void start(Context context) {
    }

    @Override
    public void stop() {
    }
    
    /**
     * For example, status 2 sets the level to 2 and turns the channel on, and status 0 sets the
     * level to 0 and turns the channel off.
     */
    public void setConnectionStatus(int status) {
        connectionLevelInfo.setValue(status);
        channelManager.setChannel(CHANNEL_CODE_CONNECTION_STATUS_KEY, (status != 0));
    }
    
}
