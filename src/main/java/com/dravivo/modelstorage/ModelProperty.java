package com.dravivo.modelstorage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a model element class with the name its value has in the stored model. The model
 * store reads it by reflection: a list field names its element class in {@code elementType}, and a
 * pointer field holds an element that is stored elsewhere and referred to by name or id.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ModelProperty {
  String name();

  boolean isPointer() default false;

  Class<?> elementType() default Object.class;
}
