/*
 * Stand-in for androidx.credentials' exception for a sign-in the user cancelled (see
 * CredentialManager.kt beside its package).
 */
package androidx.credentials.exceptions

class GetCredentialCancellationException(errorMessage: CharSequence? = null) : Exception(errorMessage?.toString())
