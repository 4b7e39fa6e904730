package com.torlelin.ehm.api;

import java.util.Collection;

/**
 * Remote facade served at /remoting/EhmFacade through EhmClientFactory.
 */
public interface EhmFacade extends ServerToAgentFacadeBase {
    public String getVersion();

    /**
     * create a EhmSessionState based on a given sessionInfo
     *
     * @param sessionInfo    the EhmSessionInfo
     * @return a EhmSessionState
     */
    public EhmSessionState createStaForSessionId(EhmSessionInfo sessionInfo, Ehm2CloudConnectionInfo cloudAccessKey, boolean secured, int profilingSecondsDelay)
            throws EhmException;

    /**
     * Takes a device id as well as the session id, so both are needed to find a session.
     */
    public void removeStaBySessionId(String deviceId, String sessionId);

    /**
     * @return collection of EhmSessionState
     */
    @Override
    public Collection<EhmSessionState> getCurrentSate();

    /**
     * Looks a session up by device id alone, which suggests at most one session per device.
     */
    public EhmSessionState getEhmSessionPerDevice(String deviceId);

}
