package com.dravivo

import java.{util => ju}

import com.dravivo.core.component.ICore
import com.dravivo.core.conf.Configuration
import com.dravivo.modelstorage.ComponentModelStore
import org.json.{JSONArray, JSONObject}

/**
 * The helpers of the report and export actions: the JSON and image ones of [[JsonHelper]], and the
 * context tokens ('[%Name%]') of a client XPath with the values the client sent for them.
 */
object ImageUtil {
  private val ContextToken = """\[%([^%\]]+)%\]""".r

  def jsonToMap(json: JSONObject): ju.Map[String, AnyRef] = JsonHelper.MODULE$.jsonObjectToMap(json)

  def toStringList(array: JSONArray): ju.List[String] = JsonHelper.MODULE$.toStringList(array)

  /** The URL of an image ("Module.Image") of the model. */
  def imageUrl(configuration: Configuration, store: ComponentModelStore, imageId: String): String =
    JsonHelper.MODULE$.imageUrl(configuration, store, imageId)

  /** The context tokens of the XPath, by name, each with its token text. */
  def extractContext(xpath: String): ju.Map[String, String] = {
    val tokens = new ju.LinkedHashMap[String, String]()
    for (m <- ContextToken.findAllMatchIn(xpath)) tokens.put(m.group(1), m.matched)
    tokens
  }

  /**
   * The values of the XPath's context tokens: token text -> value, from the client's [name, value]
   * pairs. Tokens the client sent no value for keep their text.
   */
  def toParameterMap(core: ICore, context: ju.Map[String, String], variables: JSONArray): ju.Map[String, String] = {
    val values = new ju.LinkedHashMap[String, String]()
    for (i <- 0 until variables.length) {
      val pair = variables.getJSONArray(i)
      val token = context.get(pair.getString(0))
      if (token != null) values.put(token, pair.getString(1))
    }
    values
  }
}
