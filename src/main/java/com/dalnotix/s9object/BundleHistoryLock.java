/*
 * Nests request bodies for locking and unlocking a bundle history; each carries the history id.
 */
package com.dalnotix.s9object;

/**
 * Lock and unlock request parameters for {@link BundleHistory}'s.
 */
public class BundleHistoryLock
{
    public static class CreateParam
    {
        public static class Lock
        {
            public String bundleHistoryId;

            public Lock(String bundleHistoryId)
            {
                this.bundleHistoryId = bundleHistoryId;
            }
        }

        public static class Unlock
        {
            public String bundleHistoryId;

            public final boolean expire;

            public Unlock(String bundleHistoryId)
            {
                // Always set to true, and final, so every unlock body carries expire as true.
                this.expire = true;
                this.bundleHistoryId = bundleHistoryId;
            }
        }
    }

}
