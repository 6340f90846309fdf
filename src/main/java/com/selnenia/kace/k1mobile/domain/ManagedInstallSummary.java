package com.selnenia.kace.k1mobile.domain;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

/**
 * This class contains the properties that are used in the summary mode when
 * viewing a {@link ManagedInstall}
 * 
 *
 */
public class ManagedInstallSummary extends NamedEntity implements Serializable {
	/** pins the serialization */
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * Fixes the serialized form of this class.
	 */
	public Long software_id;
	public String version;
	public String publisher;
}
