/*
 * Gson target for the Zoom start answer; success is null when the answer lacks it.
 */
package com.gardanex.ingenium.tca495.Model.response;

public class ZoomMeetingResponse {

    private Integer success;

    public Integer getSuccess() {
        return success;
    }
}
