/*
 * One ordered task of a script: ordinal id, attempts, an onFailure value, and five ScriptTaskStep
 * parameter sets for verify and its success, failure and remediation outcomes, each created empty.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

public class ScriptTask extends NamedEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public Integer ordinalId = 0;
    public Integer attempts = 0;
    public String onFailure = "";
    public ScriptTaskStep verify = new ScriptTaskStep();
    public ScriptTaskStep onVerifySuccess = new ScriptTaskStep();
    public ScriptTaskStep onVerifyFailure = new ScriptTaskStep();
    public ScriptTaskStep onRemediationSuccess = new ScriptTaskStep();
    public ScriptTaskStep onRemediationFailure = new ScriptTaskStep();
}
