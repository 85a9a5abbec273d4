package com.dravivo

import com.dravivo.core.component.LocalComponent

/** Brings the database in step with the model: by itself in development, else on the admin's request. */
class SynchronizationHandler(inDevelopment: Boolean, component: LocalComponent)
