/*
 * Holds a site, a brand and a hashed default password; the copy constructor shares the same Site
 * and Brand objects.
 */
package com.dalnotix.axis;

public class Axis
{
    public Site site;

    public Brand brand;
    
    public String hashedDefaultPassword;

    public Axis(){}
    public Axis(Axis axis) {
        this.site = axis.site;
        this.brand = axis.brand;
        this.hashedDefaultPassword = axis.hashedDefaultPassword;
    }
}
