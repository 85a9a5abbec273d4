/*
 * Abstract base for project settings that adds nothing beyond ModelElement's container
 * constructor.
 */
package com.dravivo.model.settings

import com.dravivo.modelstorage.ModelElement

abstract class ModelProjectSetting(container: ModelElement) extends ModelElement(container)
