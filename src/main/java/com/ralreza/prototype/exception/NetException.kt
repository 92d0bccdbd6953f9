/*
 * An exception that keeps the server's response code with its message.
 */
package com.ralreza.prototype.exception

class NetException(val code: Int, msg: String?) : Exception(msg)
