package com.app.veganbowls.model

/**
 * The envelope of every JSON reply: {"statusCode": 200, "message": "...", "data": <payload or null>}.
 */
class BaseResponse<T>(val statusCode: Int, val message: String?, val data: T?)
