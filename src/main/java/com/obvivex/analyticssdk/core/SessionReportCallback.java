/*
 * Finishes an upload started by reportCachedSessions. On failure, it clears stored sessions and
 * releases the manager's sessionReporting guard. On success, it writes each uploaded SessionInfo's
 * sequence, device tag and account tag back through updateSessionField. It then releases the guard
 * and clears and flushes sessions when uploads are enabled.
 */
package com.obvivex.analyticssdk.core;

import android.util.Log;

import com.obvivex.analyticssdk.net.AsyncRequest;
import com.obvivex.analyticssdk.net.RequestCallback;
import com.obvivex.analyticssdk.data.SdkDatabase;
import com.obvivex.analyticssdk.data.SessionData;
import com.obvivex.analyticssdk.data.SessionInfo;

import java.util.List;

class SessionReportCallback extends RequestCallback {

    private final SdkManager manager;
    private final List sessions;

    SessionReportCallback(SdkManager manager, AsyncRequest request, List sessions) {
        super(request);

        this.manager = manager;
        this.sessions = sessions;
    }

    @Override
    public void onFailure(int i, String s) {
        Log.i("AnalyticsSdk", "report sessions failure, cancel remote task");
        SdkDatabase.clearSessions();
        this.manager.sessionReporting = false;
    }

    @Override
    public void onSuccess(Object o) {
        Log.i("AnalyticsSdk", "report sessions success");

        for (Object oSession : this.sessions) {
            SessionData.SessionItem session = (SessionData.SessionItem)oSession;
            if (!(session.payload instanceof SessionInfo)) continue;

            SessionInfo info = (SessionInfo) session.payload;

            // No sequence update for the session that is still current. When no session is open,
            // every item's sequence is written.
            if (this.manager.currentSession == null || !this.manager.currentSession.sessionId.equals(info.sessionId)) {
                SdkDatabase.updateSessionField(0, String.valueOf(info.sequence));
            }

            SdkDatabase.updateSessionField(1, info.deviceTag);
            SdkDatabase.updateSessionField(2, info.accountTag);
        }

        // Released before the optional flush, so a new reportCachedSessions call can proceed.
        this.manager.sessionReporting = false;

        if (this.manager.uploadEnabled) {
            SdkDatabase.clearSessions();
            SdkDatabase.flushSessions();
        }
    }
}
