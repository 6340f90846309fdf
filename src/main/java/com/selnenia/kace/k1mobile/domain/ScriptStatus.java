/*
 * Run status for one script, grouping its machines into targeted, pending, success, pushFailed and
 * failed lists, each starting empty.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.Entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScriptStatus extends Entity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Has no default, so it stays null until it is set.
     */
    public Integer scriptId;
    public List<ScriptMachine> targeted = new ArrayList<ScriptMachine>();
    public List<ScriptMachine> pending = new ArrayList<ScriptMachine>();
    public List<ScriptMachine> success = new ArrayList<ScriptMachine>();
    public List<ScriptMachine> pushFailed = new ArrayList<ScriptMachine>();
    public List<ScriptMachine> failed = new ArrayList<ScriptMachine>();
}
