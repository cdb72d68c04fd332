package com.jalrivia.diop.sdk.exception

/**
 * Raised when the config is invalid or the registry center refuses or does not answer.
 */
class DiopException(message: String) : RuntimeException(message)
