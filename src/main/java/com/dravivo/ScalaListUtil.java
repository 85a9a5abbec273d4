/*
 * Singleton in Scala object style: the static initializer runs the private constructor, which
 * stores the instance in MODULE$; childNodes returns a widget's Scala children as a Java list.
 */
package com.dravivo;

import java.util.List;

import scala.collection.JavaConverters$;

public final class ScalaListUtil {
    
    public static ScalaListUtil MODULE$;
    
    static {
        new ScalaListUtil();
    }
    
    public List<NamedWidget> childNodes(final NamedWidget node) {        
        return (List) JavaConverters$.MODULE$.seqAsJavaListConverter(node.getChildren()).asJava();
    }
    
    private ScalaListUtil() {
        MODULE$ = this;
    }

}
