/*
 * Holds the set of microflow action classes the module offers, which contains only
 * GenerateDocumentAction, as a singleton in Scala object style: the static block creates the one
 * instance and its constructor stores itself in MODULE$.
 */
package com.dravivo;

import com.dravivo.model.microflows.ModelMicroflowAction;

import java.util.Set;

import scala.Predef$;
import scala.collection.JavaConversions$;

public final class MicroflowActionRegistry
{
    private final Set<Class<? extends ModelMicroflowAction>> microflowActionTypes = JavaConversions$.MODULE$.setAsJavaSet(Predef$.MODULE$.Set()
            .apply(Predef$.MODULE$.wrapRefArray(new Class[] {GenerateDocumentAction.class})));

    public Set<Class<? extends ModelMicroflowAction>> getMicroflowActionTypes()
    {
        return microflowActionTypes;
    }

    public static MicroflowActionRegistry MODULE$;

    static
    {
        new MicroflowActionRegistry();
    }

    private MicroflowActionRegistry()
    {
        MODULE$ = this;
    }
}
