/*
 * Gson target for the Google Meet start answer; success is null when the answer lacks it.
 */
package com.gardanex.ingenium.tca495.Model.response;

public class MeetResponse {

    private Integer success;

    public Integer getSuccess() {
        return success;
    }
}
