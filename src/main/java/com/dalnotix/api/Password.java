package com.dalnotix.api;

import com.google.gson.annotations.SerializedName;
import common.CryptoUtil;

/**
 * Utility class that prepares and encapsulates hashed passwords for insertion into requests.
 * 
 * The password object hashes a password and performs client-side validation of passwords.
 *
 */
public final class Password {

    /**
     * Constructs a new password by hashing the given password.
     * @param password the password.
     */
	public Password(String password) {
		// Null is rejected here, before the hash call is made.
		if (null == password) {
			throw new NullPointerException();
		}
		
        // Only the hash is kept. The plain password is not stored in this object.
        mHashedPassword = CryptoUtil.hash(password);
	}

    /**
     * Validates that the given password has 6 to 32 characters.
     * @param password the password string.
     * @return True if the password is valid. False otherwise.
     */
	public static boolean isValidPassword(String password){	
		if(null == password){
			return false;
		}
		// Counts UTF-16 chars, 6 to 32 inclusive: 5 gives false, 6 true, 32 true, 33 false.
		return password.length() > 5 && password.length() <= 32;
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }

        if (!(o instanceof Password)) {
            return false;
        }

        Password p = (Password) o;
        // Equality uses the hash alone, consistent with hashCode.
        return p.mHashedPassword.equals(mHashedPassword);
    }

    /**
     * Gets the password hash, formatted as a hex string.
     * @return the password hash, as a hex string
     */
    public String getHexHash() {
        return mHashedPassword;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return mHashedPassword.hashCode();
    }

    // the hashed password that we pass along to the server
	@SerializedName("hashedPassword")
    public String mHashedPassword;


	
}
