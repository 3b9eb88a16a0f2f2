package com.jieli.lib.stream.beans;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Stand-in for the Jieli DV SDK's StateInfo: one message from the dashcam (a reply or an unasked
 * notification), i.e. its command number and its parameters. Sent as an intent extra.
 */
public class StateInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String cmdNumber;
    private final String[] param;

    public StateInfo(String cmdNumber, String[] param) {
        this.cmdNumber = cmdNumber;
        // 至少一个参数（没有时为 ""）
        if (param == null || param.length == 0) {
            param = new String[]{""};
        }
        this.param = param;
    }

    public String getCmdNumber() {
        return cmdNumber;
    }

    public String[] getParam() {
        return param;
    }

    @Override
    public String toString() {
        return "StateInfo{cmdNumber=" + cmdNumber + ", param=" + Arrays.toString(param) + "}";
    }
}
