/*
 * Describes the type of a report parameter or data set column as a primitive type plus at most one
 * detail. Each constructor sets only its own fields and leaves the meta primitive, enum options or
 * date format null otherwise. The enum and date format constructors fix the type to Enum or
 * DateTime.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType;

import java.util.Date;

public class ParameterType {

    private IMetaPrimitive metaPrimitive;

    private PrimitiveType type;

    private EnumValueList enumValues;

    private DateNameFormat dateFormat;

    public ParameterType(IMetaPrimitive metaPrimitive) {
        this.metaPrimitive = metaPrimitive;
        // The meta primitive must not be null, since its type is read right away.
        this.type = metaPrimitive.getType();
    }

    public ParameterType(PrimitiveType type) {
        this.type = type;
    }

    public ParameterType(EnumValueList enumValues) {
        this.enumValues = enumValues;
        this.type = PrimitiveType.Enum;
    }

    public ParameterType(DateNameFormat dateFormat) {
        this.dateFormat = dateFormat;
        this.type = PrimitiveType.DateTime;
    }

    /**
     * Maps Java classes in order, so Integer, Short and Byte become Integer and Long becomes Long
     * before the general Number check; for example BigDecimal ends up as Float. A class matching
     * no branch, such as Character, leaves the type null.
     */
    public ParameterType(Class<?> clazz) {
        if (String.class.equals(clazz)) {
            this.type = PrimitiveType.String;
        } else if (Boolean.class.equals(clazz)) {
            this.type = PrimitiveType.Boolean;
        } else if (Date.class.isAssignableFrom(clazz)) {
            this.type = PrimitiveType.DateTime;
        } else if (Integer.class.equals(clazz) || Short.class.equals(clazz) || Byte.class.equals(clazz)) {
            this.type = PrimitiveType.Integer;
        } else if (Long.class.equals(clazz)) {
            this.type = PrimitiveType.Long;
        } else if (Number.class.isAssignableFrom(clazz)) {
            this.type = PrimitiveType.Float;
        }
    }

    public IMetaPrimitive getMetaPrimitive() {
        return metaPrimitive;
    }

    public PrimitiveType getType() {
        return type;
    }

    public EnumValueList getEnumValues() {
        return enumValues;
    }

    public DateNameFormat getDateFormat() {
        return dateFormat;
    }

}
