package com.dravivo.core.session

import com.dravivo.core.component.LocalComponent
import com.dravivo.core.conf.Configuration

/** The sessions of the runtime: logins, guests, the system session and expiry. */
class SessionManager(component: LocalComponent, configuration: Configuration)
