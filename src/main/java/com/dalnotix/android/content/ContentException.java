/*
 * Content-layer exception that hands its message, and optionally an underlying cause, straight to
 * the library exception it extends.
 */
package com.dalnotix.android.content;

import com.dalnotix.android.library.LibraryException;

public class ContentException extends LibraryException {

    public ContentException(String detailMessage) {
        super(detailMessage);
    }
    
    /**
     * Keeps the original failure attached as the cause.
     */
    public ContentException(String detailMessage,
                            Throwable cause) {
        super(detailMessage, cause);
    }
    
}
