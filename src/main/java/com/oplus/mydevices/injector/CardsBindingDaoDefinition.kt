/*
 * Binds CardsBindingDao to a new QuickAppCardsBindingDaoImpl built without arguments, so callers
 * asking for the interface type get this implementation.
 */
package com.oplus.mydevices.injector

import app.core.CardsBindingDao
import com.oplus.mydevices.quickapp.bind.QuickAppCardsBindingDaoImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CardsBindingDaoDefinition : ((Scope, ParametersHolder) -> CardsBindingDao) {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CardsBindingDao {
        return QuickAppCardsBindingDaoImpl()
    }
}
