/*
 * Parses the supported-category XML resource and checks the count, order, names and flags of the
 * result. Koin holds only the application context and is started and stopped around each test.
 */
package app.core

import android.app.Application
import android.content.Context
import com.oplus.mydevices.domain.entities.model.SupportCategoryCode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CateGoryXmlParserTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The cast mode is read through BaseApplication's context, which comes from Koin.
        startKoin { modules(module { single<Context> { context } }) }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun supportedCategoriesComeFromTheXmlInDocumentOrder() {
        // The order of the parsed list is asserted against document positions: headset first and
        // the Mac category at index 10.
        val categories = CateGoryXmlParser(context, StringResources.titleText).parse()

        // Cast mode 0 (no linker feature) keeps the Mac category.
        assertEquals(12, categories.size)
        assertEquals(SupportCategoryCode.HEADSET, categories[0].categoryCode)
        assertEquals("Category headset", context.getString(categories[0].name))
        assertEquals(SupportCategoryCode.MAC, categories[10].categoryCode)
        // The first category is also expected to support the phone.
        assertEquals(true, categories[0].supportPhone)
    }
}
