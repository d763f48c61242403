package com.dalnotix.api;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
    public static List<String> getFieldNamesFromClass(Class<?> clazz, String parentPath) {
        return getFieldNamesFromClass(clazz, parentPath, new HashSet<Class<?>>());
    }

    @SuppressWarnings("rawtypes")
    private static List<String> getFieldNamesFromClass(Class<?> clazz, String parentPath, Set<Class<?>> path) {
        
        // set parentPath to empty string if null
        if (parentPath == null) parentPath = "";
        
        List<String> names = new ArrayList<String>();
        // a class already on the current path adds no names
        if (!path.add(clazz)) return names;
        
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
               names.addAll(ApiUtils.getFieldNamesFromClass(arrayComponentClass, parentPath+name + "[*].", path));
           }
            
            // otherwise, recursively follow the path to the child class's subobjects
            else {
                // A type reachable from itself, including an enum, whose constants are public fields
                // of its own type, is not followed again once it is already on the current path.
                names.addAll(ApiUtils.getFieldNamesFromClass(childClass, parentPath+name + ".", path));
            }
        }
        
        path.remove(clazz);
        return names;
    }


}
