/*
 * Exception type carrying only a message; handle() closes the socket without logging it.
 */
package com.calbeza.gen6.net

class HttpException(message: String) : Exception(message)
