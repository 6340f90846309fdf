package com.selnenia.kace.k1mobile.domain;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * Contains the results of the version API call.
 *
 */
public class Version extends TreeMap<String, String> implements Serializable
{
    /**
     * Generated Serial Version ID 
     */
    private static final long serialVersionUID = 1L;
}
