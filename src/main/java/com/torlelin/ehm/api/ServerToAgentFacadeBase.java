/*
 * Base contract that exposes the current collection of EhmSessionState. EhmFacade extends it and
 * redeclares the method.
 */
package com.torlelin.ehm.api;

import java.util.Collection;

public interface ServerToAgentFacadeBase {
    /**
     * @return collection of EhmSessionState
     */
    public Collection<EhmSessionState> getCurrentSate();
}
