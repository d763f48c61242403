/*
 * Organization record with an id, a name and a default password. The copy constructor copies these
 * three fields.
 */
package com.dalnotix.axis;

public class Organization
{
    public String s9id = null;
    public String name = null;

    public String defaultPassword = null;
    public String getDefaultPassword() {
        return defaultPassword;
    }
    public void setDefaultPassword(String defaultPassword) {
        this.defaultPassword = defaultPassword;
    }

    public Organization()
    {
        super();
    }

    /**
     * A null argument gives an organization with all fields null instead of throwing.
     */
    public Organization(Organization organization) {
        this();
        if (organization != null) {
            s9id = organization.s9id;
            name = organization.name;
            defaultPassword = organization.getDefaultPassword();
        }
    }
    
}
