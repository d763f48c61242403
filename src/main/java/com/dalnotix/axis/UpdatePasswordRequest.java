package com.dalnotix.axis;

public class UpdatePasswordRequest {
    public String password;
    public String oldPassword;
    /**
     * Defaults to true on every new instance; clear it explicitly otherwise.
     */
    public boolean isHashed = true;
}
