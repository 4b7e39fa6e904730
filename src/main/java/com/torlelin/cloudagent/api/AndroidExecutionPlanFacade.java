/*
 * Android subtype of ExecutionPlanFacade that adds no members.
 */
package com.torlelin.cloudagent.api;

public interface AndroidExecutionPlanFacade extends ExecutionPlanFacade{
}
