/*
 * Tests the SDK's DiopService object against a local HTTP server that plays both the registry
 * center and the callback receiver, recording each request's path with query, token header and
 * body. DiopService keeps one shared config, so every test first loads a YAML config whose
 * registerHost and serviceDir point at this instance's server and temp folder. Background jobs
 * report by callback, so the tests block on the request queue until that callback arrives.
 */
package com.jalrivia.diop.sdk

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.jalrivia.diop.sdk.exception.DiopException
import com.jalrivia.diop.sdk.impl.DiopExport
import com.jalrivia.diop.sdk.impl.DiopImport
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class DiopServiceTest {
    private val json = jacksonObjectMapper()

    /** Path with query, token and body of each request to the center. */
    private val requests = LinkedBlockingQueue<Triple<String, String?, String>>()
    /**
     * Every request gets this body; a test can change it to make the next call fail.
     */
    private var answer = """{"code":0}"""
    /**
     * Port 0 lets the system pick a free port, which url then reads back.
     */
    private val center = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") {
            val body = it.requestBody.readBytes().decodeToString()
            // Length 0 sends the answer chunked, so its size need not be known first.
            it.sendResponseHeaders(200, 0)
            it.responseBody.use { out -> out.write(answer.toByteArray()) }
            requests.add(Triple(it.requestURI.toString(), it.requestHeaders.getFirst("token"), body))
        }
        start()
    }
    private val url = "http://127.0.0.1:${center.address.port}"

    @TempDir
    lateinit var tmp: File

    @AfterEach
    fun stop() = center.stop(0)

    private fun load() = DiopService.loadYamlConfig("""
        appCode: app
        serviceId: svc
        serviceDir: $tmp
        registerHost: $url
        placeHolders: [{ name: host, value: h1 }]
        dependence: { other: { min: "1.0", max: "2.0" } }
    """.trimIndent().byteInputStream())

    /**
     * Waits up to ten seconds; the !! fails the test if no request arrived, and otherwise the body
     * is parsed as a callback.
     */
    private fun callback() = requests.poll(10, TimeUnit.SECONDS)!!.let { it to json.readValue<DiopCallbackEntity>(it.third) }

    private fun exporter(job: (File) -> Unit) = object : DiopExport {
        override fun doExport(diopDir: File, appCode: String, dataTypes: List<DiopExportDataTypeEntity>) = job(diopDir)
    }

    @Test
    fun `reads the yaml config`() {
        val config = load()
        assertEquals(listOf(DiopHolderEntity("host", "h1")), config.placeHolders)
        assertEquals(DiopDependence("1.0", "2.0"), config.dependence["other"])
    }

    @Test
    fun `registers the urls and placeholder names, and fails on a non-zero code`() {
        load().apply { exportUrl = "e"; importUrl = "i"; dataTypesUrl = "d"; version = "1"; minVersion = "*"; maxVersion = "2" }
        DiopService.registerDiop()
        val (uri, _, body) = requests.take()
        // The query keys keep the map's order, and URLEncoder leaves * unchanged.
        assertEquals("/api/rc-application/diop/type/register?appCode=app&version=1&minVersion=*&maxVersion=2", uri)
        assertEquals(DiopRegisterEntity("svc", "i", "e", "d", mutableListOf("host")), json.readValue<DiopRegisterEntity>(body))

        answer = """{"code":1,"message":"refused"}"""
        assertEquals("Register failed: refused", assertThrows<DiopException> { DiopService.registerDiop() }.message)
    }

    @Test
    fun `exports into a new folder and calls back with status 0, or 1 when doExport throws`() {
        load()
        val entity = DiopExportEntity("app", "$url/callback")
        DiopService.exportDiop(entity, "t1", exporter { File(it, "a.txt").writeText("a") })
        val (request, done) = callback()
        assertEquals(listOf("/callback", "t1", 0), listOf(request.first, request.second, done.status))
        // The export folder is serviceDir/export/<millis>, so its parent is tmp/export.
        assertEquals(File(tmp, "export"), File(done.dirPath).parentFile)
        assertEquals("a", File(done.dirPath, "a.txt").readText())

        // A throwing job makes the callback carry status 1 and the exception's message.
        DiopService.exportDiop(entity, "t1", exporter { throw IllegalStateException("disk full") })
        val failed = callback().second
        assertEquals(listOf(1, "disk full"), listOf(failed.status, failed.message))
    }

    @Test
    fun `replaces placeholders before doImport and calls back`() {
        load()
        File(tmp, "in/sub").mkdirs()
        // The escaped dollar keeps ${host} literal; both occurrences must become h2, the value
        // from the request, not h1 from the config.
        File(tmp, "in/sub/a.txt").writeText("url=\${host}/\${host}")
        val seen = LinkedBlockingQueue<String>()
        val entity = DiopImportEntity("app", "$tmp/in", "$url/callback", mutableListOf(DiopHolderEntity("host", "h2")))
        DiopService.importDiop(entity, "t2", object : DiopImport {
            override fun doImport(appCode: String, dir: File) {
                seen.add(File(dir, "sub/a.txt").readText())
            }
        })
        assertEquals(0, callback().second.status)
        // No wait is needed here because doImport runs before the callback is posted, so the text
        // is already queued once the callback has been read.
        assertEquals("url=h2/h2", seen.poll())
    }
}
