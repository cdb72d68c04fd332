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

    /** Path with query, token header and body of each request that reaches the center. */
    private val requests = LinkedBlockingQueue<Triple<String, String?, String>>()
    private var answer = """{"code":0}"""
    private val center = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            val bytes = answer.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
            requests.add(Triple(exchange.requestURI.toString(), exchange.requestHeaders.getFirst("token"), body))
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
        placeHolders:
          - name: host
            value: h1
        dependence:
          other: { min: "1.0", max: "2.0" }
    """.trimIndent().byteInputStream())

    private fun next() = requests.poll(10, TimeUnit.SECONDS)!!

    private fun exporter(job: (File) -> Unit) = object : DiopExport {
        override fun doExport(diopDir: File, appCode: String, dataTypes: List<DiopExportDataTypeEntity>) = job(diopDir)
    }

    @Test
    fun `reads the yaml config`() {
        val config = load()
        assertEquals("app", config.appCode)
        assertEquals(listOf(DiopHolderEntity("host", "h1")), config.placeHolders)
        assertEquals(DiopDependence("1.0", "2.0"), config.dependence["other"])
    }

    @Test
    fun `registers the urls and placeholder names, and fails on a non-zero code`() {
        load().apply { exportUrl = "e"; importUrl = "i"; dataTypesUrl = "d"; version = "1.0.0"; minVersion = "*"; maxVersion = "2" }
        DiopService.registerDiop()
        val (uri, _, body) = next()
        assertEquals("/api/rc-application/diop/type/register?appCode=app&version=1.0.0&minVersion=*&maxVersion=2", uri)
        assertEquals(DiopRegisterEntity("svc", "i", "e", "d", mutableListOf("host")), json.readValue<DiopRegisterEntity>(body))

        answer = """{"code":1,"message":"refused"}"""
        assertEquals("Register failed: refused", assertThrows<DiopException> { DiopService.registerDiop() }.message)
    }

    @Test
    fun `exports into a new folder and calls back with status 0, or 1 when doExport throws`() {
        load()
        val entity = DiopExportEntity("app", "$url/callback")
        DiopService.exportDiop(entity, "t1", exporter { File(it, "a.txt").writeText("a") })
        val (uri, token, body) = next()
        val done = json.readValue<DiopCallbackEntity>(body)
        assertEquals(listOf("/callback", "t1", 0), listOf(uri, token, done.status))
        assertEquals(File(tmp, "export"), File(done.dirPath).parentFile)
        assertEquals("a", File(done.dirPath, "a.txt").readText())

        DiopService.exportDiop(entity, "t1", exporter { throw IllegalStateException("disk full") })
        val failed = json.readValue<DiopCallbackEntity>(next().third)
        assertEquals(listOf(1, "disk full"), listOf(failed.status, failed.message))
    }

    @Test
    fun `replaces placeholders before doImport and calls back`() {
        load()
        val dir = File(tmp, "in/sub").apply { mkdirs() }
        File(dir, "a.txt").writeText("url=\${host}/\${host}")
        val seen = LinkedBlockingQueue<String>()
        val entity = DiopImportEntity("app", "$tmp/in", "$url/callback", mutableListOf(DiopHolderEntity("host", "h2")))
        DiopService.importDiop(entity, "t2", object : DiopImport {
            override fun doImport(appCode: String, dir: File) {
                seen.add("$appCode:" + File(dir, "sub/a.txt").readText())
            }
        })
        val (_, token, body) = next()
        assertEquals(listOf("t2", 0), listOf(token, json.readValue<DiopCallbackEntity>(body).status))
        assertEquals("app:url=h2/h2", seen.poll())
    }
}
