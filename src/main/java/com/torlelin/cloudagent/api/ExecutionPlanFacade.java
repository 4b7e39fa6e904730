/*
 * Server-to-agent contract for running an execution plan on a device session. start opens it with
 * session, user, device address, connection details, an optional time limit, project, build and
 * tags. stop and updateLastUse then address it by session id.
 */
package com.torlelin.cloudagent.api;

import com.torlelin.ehm.api.Ehm2CloudConnectionInfo;
import com.torlelin.ehm.api.EhmSessionInfo;
import com.torlelin.ehm.api.EhmSessionState;
import com.torlelin.ehm.api.ServerToAgentFacadeBase;

import java.util.Collection;
import java.util.Map;

public interface ExecutionPlanFacade extends ServerToAgentFacadeBase {
    /**
     * timeLimitInSeconds is boxed, so null can be passed.
     */
    void start(EhmSessionInfo session, String userName, String deviceIp, Ehm2CloudConnectionInfo serverConnectionInfo, Long timeLimitInSeconds, String projectName, String buildName, Map<String, String> tags);

    void stop(String sessionId);

    void updateLastUse(String sessionId);

    @Override
    Collection<EhmSessionState> getCurrentSate();
}
