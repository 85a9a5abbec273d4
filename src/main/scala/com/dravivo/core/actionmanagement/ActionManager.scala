package com.dravivo.core.actionmanagement

import com.dravivo.core.component.LocalComponent

/** Runs core actions, at once or in the background, and keeps the background jobs by session. */
class ActionManager(component: LocalComponent, threads: Int)
