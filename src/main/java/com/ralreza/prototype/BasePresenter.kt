/*
 * Presenter contract: bind a view of type T, unbind it, and receive YHandler messages.
 */
package com.ralreza.prototype

import com.ralreza.library.base.YHandler

interface BasePresenter<in T> : YHandler.Callback {
    fun attach(view: T)
    fun detach()
}
