/*
 * Account record with names, email, picture, permissions, purchases, devices, memberships and
 * timestamps. Nested types hold the picture, group memberships and account creation parameters.
 * Two constants name the password reset kinds: email and security questions.
 */
package com.dalnotix.s9object;

import java.net.URL;

public class Account
{
    public static class Picture {
        public URL url;
        public String s9id;
    }

    public static class CreateParam {
        public String firstName;
        public String lastName;
        public String email;

        public String hashedPassword;
        public String facebookAccessToken;
        /**
         * Boxed Booleans can stay null when unset, which keeps "not given" apart from false.
         */
        public Boolean sendCreationEmail;
        public Boolean receiveEmail;
        public Boolean anonymous;
        public Boolean habitatUser;

        public String deviceId;
        public String deviceType;
    }

    public static class Group {
        public String groupId;
        public String title;
    }
    
    public String s9id;
    public String firstName;
    public String lastName;
    public String email;
    public boolean habitatUser;
    public String[] purchaseIds;
    public boolean anonymous;

    public Picture picture;

    public String[] permissions;


    public double createdAt;

    public String username;
    public String facebookUID;
    public String[] devices;
    public String facebookAccessToken;

    public double disabledTime;

    public Group[] memberships;


    /*
        Copy constructor
     */
    public Account(Account account)
    {
        // Copies all sixteen fields. The arrays and the Picture are shared with the source, not
        // duplicated, so changing their elements shows in both accounts.
        this.picture = account.picture;
        this.habitatUser = account.habitatUser;
        this.firstName = account.firstName;
        this.disabledTime = account.disabledTime;
        this.username = account.username;
        this.lastName = account.lastName;
        this.memberships = account.memberships;
        this.facebookUID = account.facebookUID;
        this.purchaseIds = account.purchaseIds;
        this.devices = account.devices;
        this.anonymous = account.anonymous;
        this.facebookAccessToken = account.facebookAccessToken;
        this.s9id = account.s9id;
        this.email = account.email;
        this.createdAt = account.createdAt;
        this.permissions = account.permissions;
    }

    public Account(){}
    public static final String PASSWORD_RESET_TYPE_EMAIL = "emailReset";
    public static final String PASSWORD_RESET_TYPE_SECURITY_QUESTIONS = "questionReset";
}
