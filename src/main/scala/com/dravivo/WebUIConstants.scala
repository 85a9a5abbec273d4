/*
 * Declares an empty object with no constants or members.
 */
package com.dravivo

object WebUIConstants {}
