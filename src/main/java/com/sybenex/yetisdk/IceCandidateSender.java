/*
 * Sends one local ICE candidate to the room's streamId as a Candidate message, or holds it in the
 * client's pendingActions until the answer has been accepted. It runs on the client's handler
 * thread, posted by onIceCandidate, and reads the client's answerSent flag and signaling
 * parameters, reporting failures through reportError.
 */
package com.sybenex.yetisdk;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

final class IceCandidateSender
implements Runnable {
    final CliGateAppRTCClient client;
    final org.webrtc.IceCandidate candidate;

    IceCandidateSender(CliGateAppRTCClient client, org.webrtc.IceCandidate iceCandidate) {
        this.client = client;
        this.candidate = iceCandidate;
    }

    @Override
    public final void run() {
        JSONObject json = new JSONObject();
        CliGateAppRTCClient.Companion companion = CliGateAppRTCClient.companion;
        // The keys label, id and candidate match what parseIceCandidate reads, and Value carries
        // their JSON text, for example label 0, id 0 and the candidate line.
        companion.putJsonField(json, "label", this.candidate.sdpMLineIndex);
        companion = CliGateAppRTCClient.companion;
        String sdpMid = this.candidate.sdpMid;
        companion.putJsonField(json, "id", sdpMid);
        CliGateAppRTCClient.Companion sdpCompanion = CliGateAppRTCClient.companion;
        String sdp = this.candidate.sdp;
        sdpCompanion.putJsonField(json, "candidate", sdp);
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Value", json.toString());
        // answer 전송이 끝났으면 바로 보내고, 아니면 대기열에 추가함.
        final Function0<Unit> sendCandidate = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // streamId is read when the send happens, not when the candidate was queued.
                YetiApiClient.getInstance().sendMessage("Candidate",
                        client.getSignalingParams().streamId, RequestIdHolder.Companion.getCurrentId(), params, new ResultCallback() {
                            @Override
                            public void onCompleted(ApiResult result) {
                                YetiLog.debug(CliGateAppRTCClient.getTag(), "sendSignaling Command : CANDIDATE result : " + result.toJsonString());
                                // Errors go through reportError; a success only logs.
                                if (result.hasError()) {
                                    YetiError errorData = YetiError.get(result.getError());
                                    client.reportError(errorData);
                                }
                            }
                        });
                return Unit.INSTANCE;
            }
        };

        // Checked once here: if answerSent is still false, the candidate waits until the answer
        // callback flushes the queue.
        if (client.answerSent) {
            sendCandidate.invoke();
        } else {
            client.pendingActions.add(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    sendCandidate.invoke();
                    return Unit.INSTANCE;
                }
            });
        }
    }
}
