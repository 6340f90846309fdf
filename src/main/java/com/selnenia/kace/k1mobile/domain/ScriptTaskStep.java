/*
 * Step parameters stored as name-value strings; the LinkedHashMap keeps them in insertion order
 * when iterated.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.Entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScriptTaskStep extends Entity implements Serializable {
    private static final long serialVersionUID = 1L;

    public Map<String, String> params = new LinkedHashMap<String, String>();
}
