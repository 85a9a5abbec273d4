/*
 * Feeds malformed model JSON to a ModelLoader and checks that the ModelLoadException message
 * quotes the unknown type name, or the pointer and the name it failed to resolve.
 */
package com.dravivo.modelstorage

import com.dravivo.model.CoreModelClasses
import org.json.JSONObject
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class ModelLoaderTest {
  private def failure(json: String): String = {
    val loader = new ModelLoader(CoreModelClasses.getModelClasses)
    // read and resolve run in one lambda, so a failure in either step is caught and its message
    // returned.
    assertThrows(classOf[ModelLoadException], () => { loader.read(new JSONObject(json), null); loader.resolve() }).getMessage
  }

  @Test def namesTheUnknownTypeAndTheUnresolvedPointer(): Unit = {
    assertTrue(failure("""{"$Type": "DomainModels$Nothing"}""").contains("'DomainModels$Nothing'"))
    val message = failure("""{"$Type": "DomainModels$Association", "ParentPointer": "M.Missing"}""")
    assertTrue(message.contains("'ParentPointer'") && message.contains("'M.Missing'"), message)
  }
}
