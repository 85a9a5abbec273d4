package com.dravivo.core.session

/** Runs the actions of each session one after another. */
class ActionDispatching
