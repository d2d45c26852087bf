/*
 * Lets callers reach an implementer's TickScheduler through kantonpcs$getTickScheduler.
 */
package net.briretra.kantonpcs.util;

public interface ITickSchedulerAccess {
    TickScheduler kantonpcs$getTickScheduler();
}
