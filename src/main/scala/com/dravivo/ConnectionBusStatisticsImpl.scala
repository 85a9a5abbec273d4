package com.dravivo

import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusStatistics

/** The connection bus's statistics (ConnectionBusImpl.getStatistics). */
class ConnectionBusStatisticsImpl extends ConnectionBusStatistics
