package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

/**
 * This class captures detailed information for a document.
 *
 */
public class Document extends NamedEntity implements Serializable {
    /**
     * Fixes the serialized form of this class.
     */
    private static final long serialVersionUID = 1L;
    
    /** The MIME type for this document. */
    public String type;
    
    /** The file size for this document. */
    public Long size;
    
    /** The local file path for this document (if downloaded). */
    public String localFilePath;
}
