/*
 * Marker interface for views, typed by their presenter, with no members.
 */
package com.ralreza.prototype

interface BaseView<T>
