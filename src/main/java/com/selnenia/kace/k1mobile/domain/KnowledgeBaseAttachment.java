package com.selnenia.kace.k1mobile.domain;

import android.graphics.Bitmap;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

/**
 * This class captures all information for a Knowledge Base Article attachment.
 *
 */
public class KnowledgeBaseAttachment extends NamedEntity implements Serializable {
	
	/**
	 * Fixes the serialized form of this class.
	 */
	private static final long serialVersionUID = 1L;
	
	/** The file size. */
	public Long size;
	
	/** The bitmap image used when the attachment is an image. */
	public transient Bitmap bitmap; 
	
    @Override
    public boolean equals(Object compObj){
        if (this == compObj){
            return true;	
        }
                    
        // An exact class match is required, so subclass instances never compare equal.
        if (compObj == null || compObj.getClass() != this.getClass()){
            return false;	
        }
        
        boolean isEqual = false;
        // The base-class fields must match before size and bitmap are compared.
        if (super.equals(compObj)){
	        // object must be this type cast at this point
	        KnowledgeBaseAttachment att = (KnowledgeBaseAttachment) compObj;
	        isEqual =
        		objectsEqual(this.size, att.size) &&
        		objectsEqual(this.bitmap, att.bitmap);
        }
        
        return isEqual;      
    }	
	    
    @Override
    public int hashCode() {
    	int hashCode = super.hashCode();
		final int prime = 31;
		// Mixes in the same fields that equals compares, so equal objects give equal hashes.
		hashCode = prime * hashCode + objectHash(this.size);
		hashCode = prime * hashCode + objectHash(this.bitmap);
        return hashCode;
    }	
    
    @Override
    public Object clone(){
        // size and bitmap are copied through objectClone after the base clone.
        KnowledgeBaseAttachment c = (KnowledgeBaseAttachment) super.clone();
        c.size = (Long) objectClone(this.size);
        c.bitmap = (Bitmap) objectClone(this.bitmap);
        return c;
    }
}
