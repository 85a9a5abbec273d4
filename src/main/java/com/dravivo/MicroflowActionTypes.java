/*
 * Singleton holding a fixed set of six microflow action classes. The set is built once when the
 * class loads and returned by getActionTypes.
 */
package com.dravivo;

import com.dravivo.model.microflows.ModelMicroflowAction;

import java.util.Set;

import scala.Predef$;
import scala.collection.JavaConversions$;

public final class MicroflowActionTypes {
  public static MicroflowActionTypes MODULE$;
  private final Set<Class<? extends ModelMicroflowAction>> actionTypes;

  public Set<Class<? extends ModelMicroflowAction>> getActionTypes() {
    return this.actionTypes;
  }

  private MicroflowActionTypes() {
    MODULE$ = this;
    // An immutable Scala set is wrapped as a Java Set, so its iteration order does not follow this
    // listing.
    this.actionTypes = JavaConversions$.MODULE$.setAsJavaSet((scala.collection.Set) Predef$.MODULE$.Set().apply(Predef$.MODULE$.wrapRefArray((Object[]) new Class[] {
      ShowMessageAction.class,
      ValidationFeedbackAction.class,
      ShowFormAction.class,
      PlaceholderMicroflowAction.class,
      ReservedMicroflowAction.class,
      ShowFileAction.class
    })));
  }

  static {
    new MicroflowActionTypes();
  }
}
