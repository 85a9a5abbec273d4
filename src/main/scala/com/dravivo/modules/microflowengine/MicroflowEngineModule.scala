package com.dravivo.modules.microflowengine

/** The microflow engine. */
class MicroflowEngineModule
