/*
 * A collection with an organization, id, color, rank, and names in a string map.
 */
package com.dalnotix.s9object;

import java.util.Map;

public class CollectionResult
{
    public String organizationId;
    public String s9id;
    public String color;
    public Map<String,String> localizedNames;

    public int rank;
}
