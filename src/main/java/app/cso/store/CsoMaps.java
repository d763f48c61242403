/*
 * Converts Cso records to and from plain string-keyed maps that carry only subObjectId, csoType
 * and data. partition drops inactive records and splits the rest by whether they have an objectId.
 * fromMap and fromMaps rebuild records from such maps, taking rootId and objectId from the caller
 * and stamping them active, with an env and the current time. buildSchema supplies a Gson that
 * keeps null fields.
 */
package app.cso.store;

import com.dalnotix.s9object.Cso;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CsoMaps {

    /**
     * The map leaves out rootId, objectId, s9id, active and all dates, so a round trip through
     * fromMap needs the ids passed back in. Null input gives null.
     */
    public static Map<String, Object> toMap(Cso cso) {
        if (cso == null) {
            return null;
        }
        Map<String, Object> m = new HashMap<>();
        if (cso.subObjectId != null) {
            m.put("subObjectId", cso.subObjectId);
        }
        m.put("csoType", cso.csoType);
        m.put("data", cso.data);
        return m;
    }

    public static CsoGroups partition(List<Cso> array) {
        // A null list gives null rather than empty groups.
        if (array == null) {
            return null;
        }
        CsoGroups groups = new CsoGroups();
        for (Cso cso : array) {
            if (!cso.active) {
                continue;
            }
            Map<String, Object> cloned = toMap(cso);
            // The bucket is chosen here because the map holds no objectId: objectId "a" goes to
            // objectEntries, and null goes to rootEntries.
            if (cso.objectId != null) {
                groups.objectEntries.add(cloned);
            } else {
                groups.rootEntries.add(cloned);
            }
        }
        return groups;
    }

    public static Gson buildSchema() {
        GsonBuilder j = new GsonBuilder();
        // With serializeNulls, null fields are written as JSON null instead of being dropped.
        j.serializeNulls();

        return j.create();
    }

    public static Cso fromMap(Map<String, Object> map, String rootId, String objectId) {
        Cso cso = new Cso();
        cso.rootId = rootId;
        cso.objectId = objectId;
        Object subObjectId = map.get("subObjectId");
        // A value of the wrong type is ignored and leaves the Cso default.
        if (subObjectId instanceof String) {
            cso.subObjectId = (String)subObjectId;
        }
        Object csoType = map.get("csoType");
        if (csoType instanceof String) {
            cso.csoType = (String)csoType;
        }
        Object data = map.get("data");
        if (data instanceof Map) {
            cso.data = (Map<String, Object>)data;
        }
        cso.active = true;
        // env comes from WIDGET's scope whatever csoType the map held, which gives
        // "bundleHistory".
        cso.env = CsoType.WIDGET.getScope().getEnvironment();
        // Milliseconds are turned into fractional seconds, so 1500 ms becomes 1.5.
        cso.clientUpdateDate = (new Date().getTime()) / 1000.0;
        return cso;
    }

    public static List<Cso> fromMaps(List<Map<String, Object>> maps, String rootId, String objectId) {
        List<Cso> csos = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            csos.add(fromMap(map, rootId, objectId));
        }
        return csos;
    }

    public static class CsoGroups {
        public final List<Map<String, Object>> rootEntries = new ArrayList<>();
        public final List<Map<String, Object>> objectEntries = new ArrayList<>();
    }
}
