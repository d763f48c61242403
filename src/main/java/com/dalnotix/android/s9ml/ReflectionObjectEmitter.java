/*
 * Builds a Java object graph from parsed markup by reflection: each emitter wraps one instance and
 * writes attribute values, child objects and text into its public fields. Text and repeated
 * children are buffered in maps keyed by field name and only written when emit runs, where each
 * list of repeated children becomes a typed array sized to its count. newChild picks a child's
 * class from a field named after the tag, then from a field named with an added "s", then from the
 * AllowedTags annotation on the field named by the last passThrough call. Each mismatch is
 * reported as an AssertionError.
 */
package com.dalnotix.android.s9ml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectionObjectEmitter implements Emitter {
    public static final String TAG = "ReflectionObjectEmitter";
    public Object mObject;
    public Class<?> mClass;

    /**
     * Text per field name, appended by appendText and written as one String in emit; created
     * lazily, so null means no text has arrived yet.
     */
    public Map<String, StringBuilder> mBuildingStringMap;
    /**
     * Child objects per plural field name, kept in arrival order; emit turns each list into an
     * array for that field.
     */
    public Map<String, List<Object>> mBuildingArrayMap;

    /**
     * Field name set by passThrough and used by newChild when a tag name matches no field; passing
     * null clears it.
     */
    public String mPassingThrough;

    // This is a marker annotation that we use to designate the exact
    // allowable tag names and classes that we can instantiate
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface AllowedTags {
        /**
         * Parallel to classes: the class at index i is instantiated for the tag name at index i,
         * so classes must be at least as long as this array.
         */
        String[] allowedTagNames();

        Class[] classes();
    }

    /**
     * getClass on a null obj throws NullPointerException, so an emitter cannot be created without
     * a backing object.
     */
    public ReflectionObjectEmitter(Object obj) {
        mObject = obj;
        mClass = obj.getClass();
    }

    public void addAttribute(String name, String value) {
        if (mObject == null) {
            throw new AssertionError("No backing object");
        }
        Field f;
        try {
            // getField finds only public fields, inherited ones included, so the attribute name
            // must match a public field name exactly.
            f = mClass.getField(name);
        } catch (NoSuchFieldException e) {
            throw new AssertionError(mClass.getName() + " no such field: " + name);
        }

        try {
            // The string is converted to the field's type by the static setField, so "12" becomes
            // 12 for an int field.
            setField(mObject, f, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public void addOneOrMoreChildren(String pluralForm, Emitter emitter) {
        if (mObject == null) {
            throw new AssertionError("No backing object");
        }
        if (!(emitter instanceof ReflectionObjectEmitter)) {
            throw new AssertionError("Type mismatch");
        }

        ReflectionObjectEmitter roe = (ReflectionObjectEmitter) emitter;
        // The child is buffered rather than set, because the field is an array whose length is
        // known only after all siblings arrive and emit runs.
        insertValueForPluralForm(pluralForm, roe.getObject());
    }

    public void addSingleChild(String name, Emitter emitter) {
        if (mObject == null) {
            throw new AssertionError("No backing object");
        }
        if (emitter instanceof ReflectionObjectEmitter) {
            ReflectionObjectEmitter roe = (ReflectionObjectEmitter) emitter;
            // A single child is set at once under the given field name, with no buffering.
            setField(mObject, name, roe.mObject);
        } else {
            throw new AssertionError("Type mismatch");
        }
    }

    public void appendText(String key, String text) {
        if (mObject == null) {
            throw new AssertionError("No backing object");
        }
        if (mBuildingStringMap == null) {
            mBuildingStringMap = new HashMap<String, StringBuilder>();
        }
        // Text for one key may arrive in several pieces, e.g. "a" then "b" builds "ab"; it reaches
        // the field only in emit.
        StringBuilder sb = mBuildingStringMap.get(key);
        if (sb == null) {
            sb = new StringBuilder();
            mBuildingStringMap.put(key, sb);
        }
        sb.append(text);
    }

    /**
     * Flushes buffered text and arrays into the object; Tag.parse calls it after the element's
     * content has been read, so the fields receive complete values.
     */
    public void emit() {
        if (mObject == null) {
            return;
        }

        if (mBuildingStringMap != null) {
            for (Map.Entry<String, StringBuilder> entry : mBuildingStringMap.entrySet()) {
                String fieldName = entry.getKey();
                // The String goes through the converting setField, so "3.5" sets a double field to
                // 3.5.
                setField(mObject, fieldName, entry.getValue().toString());
            }
        }

        if (mBuildingArrayMap != null) {
            for (Map.Entry<String, List<Object>> entry : mBuildingArrayMap.entrySet()) {
                Field f;
                try {
                    f = mClass.getField(entry.getKey());
                } catch (NoSuchFieldException e) {
                    throw new AssertionError(e);
                }
                Class<?> fieldType = f.getType();
                if (!fieldType.isArray()) {
                    throw new AssertionError("Type mismatch: " + entry.getKey()
                            + " is not an array");
                }
                // The array is built from the field's component type rather than from the
                // elements, so a field declared as a subtype array gets that exact array type;
                // Array.set throws IllegalArgumentException for an element not assignable to it.
                Class componentType = fieldType.getComponentType();
                List<Object> l = entry.getValue();
                // For three buffered children an array of length three is created and filled in
                // arrival order.
                Object array = Array.newInstance(componentType, l.size());
                for (int i = 0; i < l.size(); i++) {
                    Array.set(array, i, l.get(i));
                }
                try {
                    setField(mObject, f, array);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    public Object getObject() {
        return mObject;
    }

    /**
     * Public so a subclass can buffer a converted value in place of the child's own object, as
     * SlideShowEmitter does for steps.
     */
    public void insertValueForPluralForm(String pluralForm, Object value) {
        if (mBuildingArrayMap == null) {
            mBuildingArrayMap = new HashMap<String, List<Object>>();
        }

        List<Object> listForPluralForm = mBuildingArrayMap.get(pluralForm);
        if (listForPluralForm == null) {
            listForPluralForm = new ArrayList<Object>();
            mBuildingArrayMap.put(pluralForm, listForPluralForm);
        }
        listForPluralForm.add(value);
    }

    /**
     * Lookup order is a field named tagName, then tagName + "s" whose array component type gives
     * the class, then the pass-through field's AllowedTags; for tag "slide", a field "slide" wins
     * over "slides". The chosen class needs a public no-argument constructor.
     */
    public Emitter newChild(String tagName) {
        Field f = null;
        Class<?> c = null;

        try {
            f = mClass.getField(tagName);
            c = f.getType();
        } catch (NoSuchFieldException e) {
        }

        // If we didn't find an exact match with the tag name, look for a
        // plural form of the tag name.
        if (f == null) {
            try {
                f = mClass.getField(tagName + "s");
                c = f.getType();
                if (!c.isArray()) {
                    throw new AssertionError("Not an array type");
                }
                // For tag "item" matching a field items of type Item[], c becomes Item.
                c = c.getComponentType();
            } catch (NoSuchFieldException e) {
            }
        }

        if (f == null) {
            // We need to handle polymorphic tags. In other words, we
            // need to handle the case where the tag name is not known
            // until run-time.
            if (mPassingThrough == null) {
                throw new AssertionError("No field found that matches tag: " + tagName
                        + " for class: " + mClass.getName());
            }
            try {
                f = mClass.getField(mPassingThrough);
                if (!f.getType().isArray()) {
                    throw new AssertionError("Not an array type");
                }
            } catch (NoSuchFieldException e) {
                throw new AssertionError(e);
            }

            // The pass-through field must carry AllowedTags, since getAnnotation returns null for
            // a field without it.
            AllowedTags tagAnnotation = f.getAnnotation(AllowedTags.class);
            // Pick the class for this tag name. Note that the arrays are
            // defined in parallel with each other.
            int i;
            // Scans from the end, so if a tag name is listed twice the later entry's class is
            // used.
            for (i = tagAnnotation.allowedTagNames().length - 1; i >= 0; i--) {
                if (tagName.equals(tagAnnotation.allowedTagNames()[i])) {
                    c = tagAnnotation.classes()[i];
                    break;
                }
            }
            if (c == null) {
                throw new AssertionError("No suitable class found for tag: " + tagName
                        + " when using passthough field: " + mPassingThrough
                        + ".  Make sure to properly annotate ploymorphic passthough tags.");
            }
        }

        Constructor<?> ctor;
        try {
            // getConstructor finds only a public constructor that takes no arguments.
            ctor = c.getConstructor();
        } catch (NoSuchMethodException e) {
            throw new AssertionError("Incompatible constructor called for field: " + f.getName()
                    + " of type: " + c.getName());
        }

        Object newObj;
        try {
            newObj = ctor.newInstance();
        } catch (InstantiationException e) {
            throw new AssertionError(e);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        } catch (InvocationTargetException e) {
            throw new AssertionError(e);
        }
        // Each child gets its own emitter; the parent attaches the child's object later through
        // addSingleChild or addOneOrMoreChildren.
        return new ReflectionObjectEmitter(newObj);
    }

    public void passThrough(String tagName) {
        mPassingThrough = tagName;
    }

    // Sets the named field (or throws, if tagName cannot be matched to an
    // appropriate field) to the given value
    public void setField(Object obj, String tagName, Object value) {
        Field f;
        try {
            // The field is looked up on mClass, not on obj's class, so obj must be an instance of
            // this emitter's class.
            f = mClass.getField(tagName);
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }

        try {
            setField(obj, f, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Stores value as is when it is an instance of the field type; otherwise parses
     * value.toString() for double, float, int, long, short, boolean or an enum constant. A boxed
     * field such as Integer only accepts an Integer, other types such as byte and char throw
     * AssertionError, and bad numbers throw NumberFormatException.
     */
    public static void setField(Object obj, Field f, Object value) throws IllegalAccessException {
        Class<?> c = f.getType();

        // Reference fields, String included, take the value directly; isInstance is false for any
        // primitive class, so primitive fields are always parsed from text, even when value is
        // already a boxed number.
        if (c.isInstance(value)) {
            f.set(obj, value);
        } else if (c.equals(double.class)) {
            f.setDouble(obj, Double.parseDouble(value.toString()));
        } else if (c.equals(float.class)) {
            f.setFloat(obj, Float.parseFloat(value.toString()));
        } else if (c.equals(int.class)) {
            f.setInt(obj, Integer.parseInt(value.toString()));
        } else if (c.equals(long.class)) {
            f.setLong(obj, Long.parseLong(value.toString()));
        } else if (c.equals(short.class)) {
            f.setShort(obj, Short.parseShort(value.toString()));
        } else if (c.equals(boolean.class)) {
            // parseBoolean gives true only for "true" in any letter case; any other text gives
            // false rather than an error.
            f.setBoolean(obj, Boolean.parseBoolean(value.toString()));
        } else if (c.isEnum()) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            Class<? extends Enum> ec = c.asSubclass(Enum.class);
            // valueOf needs the exact constant name, so "red" does not match a constant RED and
            // throws IllegalArgumentException.
            f.set(obj, Enum.valueOf(ec, value.toString()));
        } else {
            throw new AssertionError(
                    "Should not reach here; unsupported type in object field: " + f);
        }
    }
}
