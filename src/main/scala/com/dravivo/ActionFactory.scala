package com.dravivo

import com.dravivo.core.actionmanagement.ActionRegistry
import com.dravivo.core.component.LocalComponent

/** Creates the core actions that run microflows and Java actions by name. */
class ActionFactory(component: LocalComponent, registry: ActionRegistry)
