/*
 * Builds and caches one OkHttpClient for the whole app and offers a blocking GET on it. getClient
 * reads the dohProvider setting on each call and reuses the cached client while that value is
 * unchanged. Otherwise it builds the base client or a copy of it that resolves names over HTTPS.
 * Every client carries the redirectToSite interceptor.
 */
package com.telriro.korindo.core.network

import com.telriro.korindo.KorindoApp
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.dnsoverhttps.DnsOverHttps
import java.io.IOException
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 * The app's one HTTP client. DNS goes over HTTPS when the dohProvider setting asks for it; the
 * client is rebuilt only when that setting changes.
 */
object NetworkClient {

    private const val USER_AGENT =
        "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0 Mobile Safari/537.36"

    /**
     * Shared by every variant: the DoH clients copy it with newBuilder and also use it to send
     * their DNS queries.
     */
    private val baseClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(::redirectToSite)
            .build()
    }

    @Volatile
    private var current: Pair<String, OkHttpClient>? = null

    fun getClient(): OkHttpClient {
        val doh = KorindoApp.instance.settingsManager.dohProvider.value
        // For example, with the cache built for "system" and the setting now "google", the check
        // fails, and a client for that resolver is built and cached.
        current?.let { if (it.first == doh) return it.second }
        val client = when (doh) {
            "cloudflare" -> withDoh("https://cloudflare-dns.com/dns-query", "1.1.1.1", "1.0.0.1")
            "google" -> withDoh("https://dns.google/dns-query", "8.8.8.8", "8.8.4.4")
            else -> baseClient
        }
        current = doh to client
        return client
    }

    /**
     * Blocking GET that returns the body; throws on a network error or a non-2xx answer.
     */
    fun get(url: String, referer: String? = null, headers: Map<String, String> = emptyMap()): String {
        // Referer and the extra headers are set after User-Agent, and header() replaces earlier
        // values, so they may override either.
        val request = Request.Builder().url(url).header("User-Agent", USER_AGENT)
        referer?.let { request.header("Referer", it) }
        headers.forEach { (name, value) -> request.header(name, value) }
        getClient().newCall(request.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $url")
            // A missing body reads as an empty string.
            return response.body?.string().orEmpty()
        }
    }

    /**
     * The bootstrap IP literals let the resolver reach its own endpoint without a DNS lookup.
     */
    private fun withDoh(endpoint: String, vararg bootstrap: String): OkHttpClient =
        baseClient.newBuilder().dns(
            DnsOverHttps.Builder()
                .client(baseClient)
                .url(endpoint.toHttpUrl())
                .bootstrapDnsHosts(bootstrap.map { InetAddress.getByName(it) })
                .build()
        ).build()

    /**
     * When the system property korindo.site is set (tests and the start command), every request goes
     * to that origin with its path and query kept and the original host in X-Korindo-Host.
     */
    private fun redirectToSite(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // An unset or unparsable property sends the request unchanged.
        val site = System.getProperty("korindo.site")?.toHttpUrlOrNull() ?: return chain.proceed(request)
        val url = request.url.newBuilder().scheme(site.scheme).host(site.host).port(site.port).build()
        return chain.proceed(request.newBuilder().url(url).header("X-Korindo-Host", request.url.host).build())
    }
}
