/*
 * Unchecked error that InjectionFailureTest expects in a failed build's cause chain.
 */
package com.fyber.fairbid.plugin.adtransparency.exceptions

class InjectionException(message: String, cause: Throwable?) : RuntimeException(message, cause)
