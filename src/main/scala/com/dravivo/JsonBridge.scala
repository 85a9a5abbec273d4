/*
 * Static entry points over JsonHelper: each call passes through with the same arguments in the
 * same order. Most names here differ from the JsonHelper member they reach, so trace behaviour by
 * the target's name.
 */
package com.dravivo

import java.util

import com.dravivo.core.component.ICore
import com.dravivo.core.conf.Configuration
import com.dravivo.modelstorage.ComponentModelStore
import com.dravivo.systemwideinterfaces.connectionbus.requests.{AggregateFunction, IRetrievalSchema}
import org.json.{JSONArray, JSONObject}

/**
 * Forwards to JsonHelper.
 */
object JsonBridge {

    /**
     * Every member passes its arguments straight through, with no null checks or conversion, so
     * results and exceptions are exactly JsonHelper's.
     */
    def jsonArrayToList(array: JSONArray): java.util.List[AnyRef] = JsonHelper.MODULE$.jsonArrayToList(array)

    def jsonObjectToMap(json: JSONObject): java.util.Map[String, AnyRef] = JsonHelper.MODULE$.jsonObjectToMap(json)

    def applyRetrievalSchema(core: ICore, schema: IRetrievalSchema, name: String, array: JSONArray): Unit =
        // This reaches addSortExpressions, not a method named after retrieval schemas.
        JsonHelper.MODULE$.addSortExpressions(core, schema, name, array)

    def resolveModelName(configuration: Configuration, store: ComponentModelStore, name: String): String =
        // This reaches imageUrl with the configuration, store and name.
        JsonHelper.MODULE$.imageUrl(configuration, store, name)

    def resolveConfigValue(configuration: Configuration, name: String): String =
        // This reaches pagePath.
        JsonHelper.MODULE$.pagePath(configuration, name)

    def tuplesToLinkedMap[T](list: List[(String, T)]): java.util.LinkedHashMap[String, T] =
        // This reaches toMap, and the type parameter T carries the value type through.
        JsonHelper.MODULE$.toMap(list)

    def aggregateFunctionsFor(host: RuntimeHost, name: String): List[(String, AggregateFunction)] =
        // This reaches getAggregates with the host and name.
        JsonHelper.MODULE$.getAggregates(host, name)

    def buildStringMapFlagged(core: ICore,
                      name: String,
                      array: JSONArray, b: Boolean): java.util.Map[String, String] =
        // This reaches parseSortingsChecked, and the flag b is handed on unchanged.
        JsonHelper.MODULE$.parseSortingsChecked(core, name, array, b)

    def buildStringMap(core: ICore, name: String, array: JSONArray): java.util.Map[String, String] =
        // This reaches parseSortings, which takes no flag.
        JsonHelper.MODULE$.parseSortings(core, name, array)

    /**
     * This reaches extractName.
     */
    def unwrapName(name: String): String = JsonHelper.MODULE$.extractName(name)

}
