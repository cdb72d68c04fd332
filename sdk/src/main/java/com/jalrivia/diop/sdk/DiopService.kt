package com.jalrivia.diop.sdk

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.jalrivia.diop.sdk.exception.DiopException
import com.jalrivia.diop.sdk.impl.DiopDataTypes
import com.jalrivia.diop.sdk.impl.DiopExport
import com.jalrivia.diop.sdk.impl.DiopImport
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlin.concurrent.thread

/**
 * SDK calls: reads the config, registers the app with the registry center, and runs exports and
 * imports in the background, each reported to its callback URL.
 */
object DiopService {
    private val json = jacksonObjectMapper()
    private val yaml = ObjectMapper(YAMLFactory()).registerKotlinModule()
    private val client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build()

    /**
     * The config read by [loadYamlConfig], which the calls below read.
     */
    lateinit var config: DiopConfigEntity
        /**
         * Set only by loadYamlConfig; reading it before a load throws
         * UninitializedPropertyAccessException.
         */
        private set

    /**
     * Reads the config from the stream, or from diop.yml on the classpath when it is null.
     */
    fun loadYamlConfig(inputStream: InputStream?): DiopConfigEntity {
        val stream = inputStream ?: javaClass.classLoader.getResourceAsStream("diop.yml")
            ?: throw DiopException("diop.yml not found")
        // stream.use closes the stream, even one the caller passed in.
        config = stream.use { yaml.readValue(it) }
        return config
    }

    /**
     * Registers the three URLs and the placeholder names with the registry center.
     */
    fun registerDiop() {
        val body = DiopRegisterEntity(config.serviceId, config.importUrl, config.exportUrl, config.dataTypesUrl,
            config.placeHolders.mapTo(mutableListOf()) { it.name })
        // Values are URL-encoded but keys are not. URLEncoder leaves "*" as is and turns a space
        // into "+".
        val query = mapOf("appCode" to config.appCode, "version" to config.version,
            "minVersion" to config.minVersion, "maxVersion" to config.maxVersion)
            .entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, Charsets.UTF_8)}" }
        val resp = try {
            json.readValue<RespEntity<Any?>>(post("${config.registerHost}${config.register}?$query", body, null))
        } catch (e: IOException) {
            throw DiopException("Register failed: ${e.message}")
        }
        if (resp.code != 0) {
            throw DiopException("Register failed: ${resp.message}")
        }
    }

    /**
     * Exports into a new folder under serviceDir in the background.
     */
    fun exportDiop(entity: DiopExportEntity, token: String, export: DiopExport) {
        // The folder is named by the current time in milliseconds. It is made inside the job, so
        // even a failure reports its path.
        val dir = File(config.serviceDir, "export/${System.currentTimeMillis()}")
        background(entity.callbackUrl, token, dir) {
            dir.mkdirs()
            export.doExport(dir, entity.appCode, entity.dataTypes)
        }
    }

    /**
     * Replaces each ${name} in the files under dirPath with its value, then imports them in the
     * background.
     */
    fun importDiop(entity: DiopImportEntity, token: String, import: DiopImport) {
        val dir = File(entity.dirPath)
        background(entity.callbackUrl, token, dir) {
            // walk descends into subfolders. A file is rewritten only when a replacement changed
            // it.
            dir.walk().filter { it.isFile }.forEach { file ->
                val text = file.readText()
                // The holders are applied in list order. For example, "url=${host}" with host=h2
                // becomes "url=h2".
                val replaced = entity.placeHolders.fold(text) { t, h -> t.replace("\${${h.name}}", h.value) }
                if (replaced != text) file.writeText(replaced)
            }
            import.doImport(entity.appCode, dir)
        }
    }

    fun dataTypesDiop(dataTypes: DiopDataTypes): DiopDataTypesEntity {
        // The appCode comes from the config, not from the request.
        return DiopDataTypesEntity(config.appCode, dataTypes.getDataTypes())
    }

    /**
     * Runs the job in a new thread, then posts status 0, or 1 and the failure's message, to the
     * callback URL.
     */
    private fun background(callbackUrl: String, token: String, dir: File, job: () -> Unit) {
        // The caller returns before the job runs. The callback is the only report of the result.
        thread {
            val (status, message) = try {
                job()
                0 to "success"
            } catch (e: Exception) {
                1 to (e.message ?: e.toString())
            }
            post(callbackUrl, DiopCallbackEntity(config.appCode, config.serviceId, status, message, dir.absolutePath), token)
        }
    }

    private fun post(url: String, body: Any, token: String?): String {
        val request = HttpRequest.newBuilder(URI(url)).header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(json.writeValueAsString(body)))
        // The token header is sent only when given; registration passes null.
        token?.let { request.header("token", it) }
        // The HTTP status is not checked; the body is returned as is.
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString()).body()
    }
}
