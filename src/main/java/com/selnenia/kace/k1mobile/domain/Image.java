package com.selnenia.kace.k1mobile.domain;

import android.graphics.Bitmap;

import com.selnenia.kace.common.domain.NamedEntity;

import java.io.Serializable;

/**
 * This class captures detailed information for an image.
 *
 */
public class Image extends NamedEntity implements Serializable {
    /**
     * Fixes the serialized form of this class.
     */
    private static final long serialVersionUID = 1L;

    /** The stored image data. */
    public transient Bitmap photo;
}
