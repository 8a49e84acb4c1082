/* Stand-in for Play services' ApiException: a sign-in service's failure with its status code. */
package com.google.android.gms.common.api

class ApiException(val statusCode: Int) : Exception("$statusCode")
