package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.Entity;

import java.io.Serializable;

/**
 * This class represents an associated file.
 *
 */
public class AssociatedFile extends Entity implements Serializable {
	
	/**
	 * Fixes the serialized form of this class.
	 */
	private static final long serialVersionUID = 1L;
	
	/** 
	 * Name of the file. 
	 */
	public String name;
	
	/** 
	 * Size of the file.
	 */
	public Long fileSize;
}
