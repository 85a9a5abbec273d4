package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.core.IContext

object OperationFacade {

    /**
     * This is pure delegation: arguments reach HomePageRouter unchanged and in the same order.
     */
    def runOperation(clientProfile: ClientProfile, context: IContext, core: ICore): Unit =
        HomePageRouter.MODULE$.redirectToHomePage(clientProfile, context, core)

}
