/*
 * Stand-in for the phone's statistics service (stubs/host): the binder that answers the app's
 * IStatisticsInterface, keeping the user-improvement state that the settings switch shows and sets.
 */
package com.obtatec.gncustomerservice.host;

import gn.com.android.statistics.aidl.IStatisticsInterface;

public class StatisticsService extends IStatisticsInterface.Stub {
    private boolean mUserImprovementState;

    @Override
    public boolean getUserImprovementState() {
        return mUserImprovementState;
    }

    @Override
    public void setUserImprovementState(boolean state) {
        mUserImprovementState = state;
    }
}
