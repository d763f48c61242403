/*
 * Record with a type, environment, root, object and sub-object ids, timestamps, an active flag and
 * a free-form data map. CreateOrUpdateParam carries the fields a client writes.
 */
package com.dalnotix.s9object;

import java.util.Map;

public class Cso // CSO.
{

    public double createdAt;

    public String s9id;
    public double updatedAt;
    
    public boolean active;

    public String csoType;
    public String env;
    public String rootId;
    public String objectId;
    public String subObjectId;

    public double clientUpdateDate;

    public Map<String, Object> data;
    
    
    public Cso(){}
    
    
    public static class CreateOrUpdateParam
    {
        public double clientUpdateDate;

        public String csoType;
        public String env;
        public String rootId;
        public String objectId;
        public String subObjectId;
        
        public Map<String, Object> data;

        /**
         * Duplicate constructor
         * @param cso
         */
        public CreateOrUpdateParam(Cso cso)
        {
            // Copies seven fields; s9id, createdAt, updatedAt and active are left out.
            this.csoType = cso.csoType;
            this.env = cso.env;
            this.rootId = cso.rootId;
            this.objectId = cso.objectId;
            this.subObjectId = cso.subObjectId;
            this.clientUpdateDate = cso.clientUpdateDate;

            // Shares the same map rather than copying it, so later edits to either data map show
            // in both.
            this.data = cso.data;
        }

        /**
         * Empty constructor
         */
        public CreateOrUpdateParam()
        {
            
        }
    }

    
    
}
