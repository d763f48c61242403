package com.dalnotix.api;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ApiUtils {
    
    /**
     * Returns a list of strings containing all the public fields in an object, specified by clazz.
     * @param clazz- the class of the object that we want the fields from
     * @param parentPath- a string that will be prepended to the field names.
     *                    this may be null when this method is called.
     *                    this is used for recursive calls when the clazz param
     *                    is a subobject of another object
     * @return a list of strings containing the names of all the fields of the specified class.
     */
    @SuppressWarnings("rawtypes")
    public static List<String> getFieldNamesFromClass(Class<?> clazz, String parentPath) {
        
        // set parentPath to empty string if null
        if (parentPath == null) parentPath = "";
        
        List<String> names = new ArrayList<String>();
        
        // getFields returns public fields only, inherited and static ones included; a field whose
        // type has no public fields, such as a List, adds no name.
        for (Field field : clazz.getFields()) {
            
            Class childClass = field.getType();
            String name = field.getName();
            
            // if it's a primitive or a String, just add it and move along
            if (childClass.isPrimitive() || childClass.equals(String.class)) {
                names.add(parentPath+name);
                continue;
            }
            
            
           if (childClass.isArray()){
               Class arrayComponentClass  = childClass.getComponentType(); 
               // Element fields come out as name[*].field, e.g. items[*].id; an array of
               // primitives adds nothing.
               names.addAll(ApiUtils.getFieldNamesFromClass(arrayComponentClass, parentPath+name + "[*]."));
           }
            
            // otherwise, recursively follow the path to the child class's subobjects
            else {
                // There is no visited set: a type reachable from itself, including an enum, whose
                // constants are public fields of its own type, recurses until the stack overflows.
                names.addAll(ApiUtils.getFieldNamesFromClass(childClass, parentPath+name + "."));
            }
        }
        
        return names;
    }


}
