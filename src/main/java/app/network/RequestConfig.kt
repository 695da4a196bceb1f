package app.network

import com.android.volley.DefaultRetryPolicy

/**
 * Settings shared by the search requests.
 */
object RequestConfig {
    // One is picked at random for each request
    val userAgents = listOf(
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/87.0.4280.88 Safari/537.36",
        "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/14.0.1 Safari/605.1.15",
        "Mozilla/5.0 (X11; Linux x86_64; rv:84.0) Gecko/20100101 Firefox/84.0"
    )

    // A new policy per request, since a policy counts its own retries
    val retryPolicy get() = DefaultRetryPolicy(15000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

    // Search results change, so responses are not cached
    const val shouldCache = false
}
