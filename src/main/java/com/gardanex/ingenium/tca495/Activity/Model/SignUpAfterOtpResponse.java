/*
 * Gson target for most API answers: success as a Double, result as an untyped map, each null when
 * absent.
 */
package com.gardanex.ingenium.tca495.Activity.Model;

import java.util.Map;

public class SignUpAfterOtpResponse {

    private Double success;
    private Map result;

    public Double getSuccess() {
        return success;
    }

    public Map getResult() {
        return result;
    }
}
