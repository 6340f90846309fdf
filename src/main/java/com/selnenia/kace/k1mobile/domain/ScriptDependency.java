/*
 * A file a script depends on, named through NamedEntity, with a size and checksum that default to
 * 0 and empty.
 */
package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

public class ScriptDependency extends NamedEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public Integer fileSize = 0;
    public String checksum = "";

}
