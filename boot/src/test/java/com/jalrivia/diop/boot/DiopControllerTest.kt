/*
 * Tests the controller in a standalone MockMvc setup against a TestService that records which job
 * ran with which appCode and does no other work. One test builds services from YAML strings to
 * check which blank fields start-up rejects and which URLs and versions it derives. The others
 * send HTTP requests and check the JSON envelope and the queued records. Because a job may finish
 * on another thread after the response, the tests wait on the queue.
 */
package com.jalrivia.diop.boot

import com.jalrivia.diop.boot.controller.DiopController
import com.jalrivia.diop.boot.service.BaseDiopService
import com.jalrivia.diop.sdk.DiopDataTypeEntity
import com.jalrivia.diop.sdk.DiopExportDataTypeEntity
import com.jalrivia.diop.sdk.DiopService
import com.jalrivia.diop.sdk.exception.DiopException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import org.springframework.http.MediaType.APPLICATION_JSON
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post
import org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath
import org.springframework.test.web.servlet.setup.MockMvcBuilders
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class DiopControllerTest {
    @TempDir
    lateinit var tmp: File

    /** Its jobs record the appCode they run with. */
    class TestService(yaml: String) : BaseDiopService(yaml.byteInputStream()) {
        /**
         * A blocking queue lets the test wait, with a time limit, for a record that is added on
         * another thread.
         */
        val calls = LinkedBlockingQueue<String>()
        override fun getDataTypes() = listOf(DiopDataTypeEntity("users"))
        override fun doExport(diopDir: File, appCode: String, dataTypes: List<DiopExportDataTypeEntity>) {
            calls.add("export $appCode")
        }
        override fun doImport(appCode: String, dir: File) {
            calls.add("import $appCode")
        }
    }

    /**
     * Builds a one-line YAML map in which any argument can be blanked to test that field; the
     * default serviceDir is the JUnit temp folder.
     */
    private fun yaml(appCode: String = "app", serviceId: String = "svc", host: String = "http://h", dir: String = "$tmp") =
        "{appCode: '$appCode', serviceId: '$serviceId', host: '$host', serviceDir: '$dir'}"

    /**
     * Lazy because the temp folder is injected after the instance is built, so reading tmp in a
     * plain initializer would hit an uninitialized lateinit.
     */
    private val service by lazy { TestService(yaml()) }
    private val mvc by lazy { MockMvcBuilders.standaloneSetup(DiopController().apply { diop = service }).build() }

    @Test
    fun `start-up refuses a blank appCode, serviceId or host and fills the defaults`() {
        // Each YAML blanks exactly one of the three required fields.
        listOf(yaml(appCode = ""), yaml(serviceId = ""), yaml(host = "")).forEach {
            assertThrows<DiopException> { TestService(it) }
        }
        // A blank serviceDir is accepted; with appCode app and serviceId svc, the expected default
        // is /home/svc/data/diop/app/svc.
        TestService(yaml(dir = ""))
        with(DiopService.config) {
            assertEquals(listOf("/home/svc/data/diop/app/svc", "http://h/api/app/diop/datatypes", "http://h/api/app/diop/import",
                "http://h/api/app/diop/export", "1.0.0", "*", "*"),
                listOf(serviceDir, dataTypesUrl, importUrl, exportUrl, version, minVersion, maxVersion))
        }
    }

    @Test
    fun `datatypes answers the app's types`() {
        mvc.perform(get("/api/app/diop/datatypes"))
            .andExpect(jsonPath("$.code").value(0))
            .andExpect(jsonPath("$.data.dataTypes[0].name").value("users"))
    }

    @Test
    fun `export and import answer code 0 and run the app's jobs with the request's appCode`() {
        mvc.perform(post("/api/app/diop/export").header("token", "t").contentType(APPLICATION_JSON)
            .content("""{"appCode":"a1","callbackUrl":"http://127.0.0.1:9/"}"""))
            .andExpect(jsonPath("$.code").value(0))
        // poll waits up to ten seconds and returns null on timeout, which then fails the
        // comparison.
        assertEquals("export a1", service.calls.poll(10, TimeUnit.SECONDS))
        mvc.perform(post("/api/app/diop/import").contentType(APPLICATION_JSON)
            .content("""{"appCode":"a2","dirPath":"$tmp","callbackUrl":"http://127.0.0.1:9/"}"""))
            .andExpect(jsonPath("$.code").value(0))
        assertEquals("import a2", service.calls.poll(10, TimeUnit.SECONDS))
    }
}
