package com.dalnotix.api;

/**
 * Status and code information returned with a response
 */
public class Info {
    public int status;
    public String code;

    /**
     * Help with debugging of responses
     */
    public String toString() {
        // The trailing separator lets this text be joined into other debug strings.
        return "status=" + status
        		+ ", code=" + code
        		+ ", ";
    }
}
