/*
 * The state of a script run on one machine: log id, request time, request status text, numeric
 * status and IP address.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

public class ScriptMachine extends NamedEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public Integer kbotLogId = 0;
    public String requestTime = "";
    public String requestStatus = "";
    public Integer status = 0;
    public String ip = "";
}
