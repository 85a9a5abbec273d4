/*
 * Keeps named filter values, each wrapped in a FilterValue built from a single value, a from/to
 * pair or a list. The map is created on the first put, so getValue returns null both before any
 * put and for unknown names.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.requests.IParameterMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParameterMap implements IParameterMap {
    private Map<String, FilterValue> values;

    public FilterValue getValue(String name) {
        return values != null ? values.get(name) : null;
    }

    @Override
    public void put(String name, Object value) {
        if(values == null)
            values = new HashMap<>();
        // A later put under the same name replaces the earlier value, whatever its kind.
        values.put(name, new FilterValue(value));
    }

    @Override
    public void putRange(String name, Object from, Object to) {
        if(values == null)
            values = new HashMap<>();
        values.put(name, new FilterValue(from, to));
    }

    @Override
    public void putCollection(String name, List<Object> list) {
        if(values == null)
            values = new HashMap<>();
        values.put(name, new FilterValue(list));
    }
}
