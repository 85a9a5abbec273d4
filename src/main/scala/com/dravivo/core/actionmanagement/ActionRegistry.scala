package com.dravivo.core.actionmanagement

import com.dravivo.core.component.MxRuntime

/** The actions the runtime knows: the microflow action factories the modules registered. */
class ActionRegistry(runtime: MxRuntime)
