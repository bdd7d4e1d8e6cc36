/*
 * Contract for reacting to an ad join, a newly installed package and a request to retry pending
 * rewards.
 */
package com.jalbevel.atom;

interface RewardHandler {
    void processAdJoin(RewardApp rewardApp);

    void processAddedPackage(String packageName);

    void retryPending();
}
