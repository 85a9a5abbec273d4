/*
 * Describes an action that returns a result of type R when executed and reports its session.
 */
package com.dravivo.systemwideinterfaces.core

trait IDispatchableAction[R] {

    def execute: R

    def getSession: ISession
}
