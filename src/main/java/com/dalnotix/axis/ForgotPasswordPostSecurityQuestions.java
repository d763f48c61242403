/*
 * Request body naming an organization, site and user, with each security question entry as a
 * string map.
 */
package com.dalnotix.axis;

import java.util.ArrayList;
import java.util.Map;

public class ForgotPasswordPostSecurityQuestions {

    public String organizationId;
    public String siteId;
    public String username;

    public ArrayList<Map<String, String>> securityQuestions = new ArrayList<>();

}
