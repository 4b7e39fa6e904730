/*
 * iOS-specific ExecutionPlanFacade that adds no methods of its own.
 */
package com.torlelin.cloudagent.api;

public interface IosExecutionPlanFacade extends ExecutionPlanFacade {
}
