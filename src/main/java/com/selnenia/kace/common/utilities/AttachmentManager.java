/*
 * Hands out numbered temporary file names from a template and tracks temp-file attachments so they
 * can be deleted one at a time or all at once. getTempFileName advances a counter that
 * resetTempFiles sets back to 1, and addTempFile fills a lazily created list that resetTempFiles
 * and removeTempFile delete from. The manager and its FileAttachment values are Serializable, so
 * the counter and the list survive serialization.
 */
package com.selnenia.kace.common.utilities;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class AttachmentManager implements Serializable {
    private String mFileNameTemplate;
    /**
     * Null until the first addTempFile, and null again after resetTempFiles.
     */
    ArrayList<FileAttachment> mTempFiles;
    /**
     * Starts at 0 in a new instance and at 1 after resetTempFiles.
     */
    int mTempFileNumber;
    private static final long serialVersionUID = 1L;

    public AttachmentManager (String fileNameTemplate) {
        mFileNameTemplate = fileNameTemplate;
    }

    /**
     * Only the text from the last dot of the argument is kept. For example, template "tmp_",
     * counter 3 and "photo.png" give "tmp_3.png" and leave the counter at 4, while "png" without a
     * dot falls back to ".jpg".
     */
    public String getTempFileName(String extension ) {
        String fileName = null;

        int dot = extension.lastIndexOf(".");
        if (dot != -1) {
            extension = extension.substring(dot);
        } else {
            extension = ".jpg"; // provide a sane default
        }

        fileName = mFileNameTemplate + Integer.toString(mTempFileNumber) + extension;
        mTempFileNumber++;

        return fileName;
    }

    public void resetTempFiles() {
        if (mTempFiles != null) {
            for (FileAttachment attachment : mTempFiles) {
                Utilities.deleteFile(attachment.filePath);
            }
        }
        mTempFiles = null;
        mTempFileNumber = 1;
    }

    /**
     * The result is not added to the tracked list, so this class never deletes its file. A null
     * name becomes the text after the last separator, so "/sdcard/pics/a.jpg" gives "a.jpg".
     */
    public FileAttachment attachment(String filePath, String name, Uri imageURI) {
        if (name == null) {
            // Default to the attachment file name
            int last = filePath.lastIndexOf(File.separator);
            name = filePath.substring(last + 1, filePath.length());
        }
        FileAttachment attachment = new FileAttachment(name, filePath, imageURI);
        return attachment;
    }

    /**
     * The same path can be added twice, and removeTempFile removes only the first match on each
     * call.
     */
    public FileAttachment addTempFile(String filePath, String displayName, Uri imageURI) {
        if (mTempFiles == null) {
            mTempFiles = new ArrayList<>(1);
        }
        FileAttachment newTempFile = new FileAttachment(displayName, filePath, imageURI);
        mTempFiles.add(newTempFile);
        return newTempFile;
    }

    public void removeTempFile(String fileName) {
        if (mTempFiles != null) {
            for (FileAttachment attachment : mTempFiles) {
                // This compares contents, so an equal path built separately also matches. The
                // break after remove is required, because further iteration after a removal would
                // throw ConcurrentModificationException.
                if (TextUtils.equals(attachment.filePath, fileName)) {
                    Utilities.deleteFile(attachment.filePath);
                    mTempFiles.remove(attachment);
                    break;
                }
            }
        }
    }

    public static final class FileAttachment implements Serializable {
        public final String displayName;
        public final String filePath;
        public final String imageURI;
        private static final long serialVersionUID = 1L;

        public FileAttachment (String displayName, String filePath, Uri imageURI) {
            this.filePath = filePath;
            this.displayName = displayName;
            // Stores the string form because android.net.Uri is not Serializable; a null Uri stays
            // null.
            this.imageURI = (imageURI != null) ? imageURI.toString() : null;
        }

        @Override
        public boolean equals(Object obj) {
            boolean b = false;

            if (this == obj) {
                b = true;
            } else if (obj != null && obj.getClass() == this.getClass()) {
                final FileAttachment that = (FileAttachment) obj;

                // Each field test treats two nulls as equal and otherwise uses String.equals.
                b = super.equals(obj)
                        && (this.filePath == that.filePath || this.filePath != null && this.filePath.equals(that.filePath))
                        && (this.displayName == that.displayName || this.displayName != null && this.displayName.equals(that.displayName))
                        && (this.imageURI == that.imageURI || this.imageURI != null && this.imageURI.equals(that.imageURI));
            }

            return b;
        }

        @Override
        public int hashCode() {
            // Fields are folded with the factor 31 in the same order that equals checks them, and
            // a null field adds 0.
            int hc = super.hashCode();
            hc = 31 * hc + (this.filePath != null ? this.filePath.hashCode() : 0);
            hc = 31 * hc + (this.displayName != null ? this.displayName.hashCode() : 0);
            hc = 31 * hc + (this.imageURI != null ? this.imageURI.hashCode() : 0);
            return hc;
        }
    }
}
