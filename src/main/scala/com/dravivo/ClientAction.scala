/*
 * A subclass sets its name in its constructor, and the caller assigns context and request before
 * calling execute, which reads them through getContext and getRequest. Name and caption start as
 * the empty string, and context and request start as null until they are set.
 */
package com.dravivo

import java.util.{Map => JavaMap}

import com.dravivo.m2ee.api.IMxRuntimeRequest
import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.webui.WebUIException
import org.json.JSONObject

/**
 * Base for client actions that handle a JSON request.
 */
abstract class ClientAction extends Cloneable {

  private[this] var name: String = ""
  private[this] var caption: String = ""
  private[this] var context: IContext = _
  private[this] var request: IMxRuntimeRequest = _

  private final def readName: String = name

  private final def setName(name: String): Unit = {
    this.name = name
  }

  private final def readCaption: String = caption

  private final def setCaption(caption: String): Unit = {
    this.caption = caption
  }

  /**
   * This is null until setContext or assignContext has run, so execute must not be called first.
   */
  final def getContext: IContext = context

  final def setContext(context: IContext): Unit = {
    this.context = context
  }

  final def getRequest: IMxRuntimeRequest = request

  final def setRequest(request: IMxRuntimeRequest): Unit = {
    this.request = request
  }

  final def assignContext(context: IContext): Unit = setContext(context)

  final def assignRequest(request: IMxRuntimeRequest): Unit = setRequest(request)

  final def readContext: IContext = getContext

  /** The context, as the Java client actions call it. */
  final def context(): IContext = getContext

  final def getName: String = readName

  final def getCaption: String = readCaption

  @throws[Exception]
  def execute(json: JSONObject): JavaMap[String, AnyRef]

  /**
   * A null name throws IllegalArgumentException, while the empty string is accepted; setActionName
   * and setActionKey both route through here.
   */
  final def setNameChecked(name: String): Unit = {
    if (name == null) {
      throw new IllegalArgumentException("Name should not be null")
    }
    setName(name)
  }

  final def setActionName(name: String): Unit = setNameChecked(name)

  final def setActionKey(key: String): Unit = setNameChecked(key)

  final def setCaptionChecked(caption: String): Unit = {
    if (caption == null) {
      throw new IllegalArgumentException("Name should not be null")
    }
    setCaption(caption)
  }

  /**
   * Object.clone makes a shallow copy, so the copy shares context, request and subclass fields
   * such as the core with the original.
   */
  def copy(): ClientAction =
    try super.clone().asInstanceOf[ClientAction]
    catch {
      case e: CloneNotSupportedException =>
        throw new WebUIException("Failed to clone client action", e)
    }

  /**
   * This goes through copy, whose super.clone is Object's, so the two methods do not call each
   * other endlessly.
   */
  override def clone(): AnyRef = copy()
}
