package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.requests.IParameterMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Filter values by parameter name. The map is created on the first put, so getValue returns null
 * before any put. A later put under the same name replaces the earlier value, whatever its kind.
 */
public class ParameterMap implements IParameterMap {
    private Map<String, FilterValue> values;

    public FilterValue getValue(String s) {
        return values != null ? values.get(s) : null;
    }

    @Override
    public void put(String s, Object o) {
        if(values == null)
            values = new HashMap<>();
        values.put(s, new FilterValue(o));
    }

    @Override
    public void putRange(String s, Object o, Object o1) {
        if(values == null)
            values = new HashMap<>();
        values.put(s, new FilterValue(o, o1));
    }

    @Override
    public void putCollection(String s, List<Object> list) {
        if(values == null)
            values = new HashMap<>();
        values.put(s, new FilterValue(list));
    }
}
