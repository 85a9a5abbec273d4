package com.dravivo

import java.util

import com.dravivo.core.component.ICore
import com.dravivo.core.conf.Configuration
import com.dravivo.modelstorage.ComponentModelStore
import com.dravivo.systemwideinterfaces.connectionbus.requests.{AggregateFunction, IRetrievalSchema}
import org.json.{JSONArray, JSONObject}

/**
 * Forwards to ConfigUtil.
 */
object JsonBridge {

    /**
     * Every member passes its arguments straight through, with no null checks or conversion, so
     * results and exceptions are exactly ConfigUtil's.
     */
    def jsonArrayToList(array: JSONArray): util.List[AnyRef] = ConfigUtil.jsonArrayToList(array)

    def jsonObjectToMap(json: JSONObject): util.Map[String, AnyRef] = ConfigUtil.jsonObjectToMap(json)

    def applyRetrievalSchema(core: ICore, schema: IRetrievalSchema, name: String, array: JSONArray): Unit =
        ConfigUtil.applyRetrievalSchema(core, schema, name, array)

    def resolveModelName(configuration: Configuration, store: ComponentModelStore, name: String): String =
        ConfigUtil.resolveModelName(configuration, store, name)

    def resolveConfigValue(configuration: Configuration, name: String): String =
        ConfigUtil.resolveConfigValue(configuration, name)

    /**
     * The LinkedHashMap return type keeps insertion order for callers.
     */
    def tuplesToLinkedMap[T](list: List[(String, T)]): util.LinkedHashMap[String, T] =
        ConfigUtil.tuplesToLinkedMap(list)

    def aggregateFunctionsFor(host: RuntimeHost, name: String): List[(String, AggregateFunction)] =
        ConfigUtil.aggregateFunctionsFor(host, name)

    /**
     * The flag b is forwarded untouched, and this layer gives it no meaning.
     */
    def buildStringMapFlagged(core: ICore,
                      name: String,
                      array: JSONArray, b: Boolean): util.Map[String, String] =
        ConfigUtil.buildStringMapFlagged(core, name, array, b)

    def buildStringMap(core: ICore, name: String, array: JSONArray): util.Map[String, String] =
        ConfigUtil.buildStringMap(core, name, array)

    def unwrapName(name: String): String = ConfigUtil.unwrapName(name)

}
