package com.app.veganbowls.core

import androidx.lifecycle.MutableLiveData
import com.app.veganbowls.TestSupport
import com.app.veganbowls.api.BaseRepository
import com.app.veganbowls.api.NetworkStatus
import com.app.veganbowls.utility.Globals
import com.app.veganbowls.utility.NumberFormatter as N
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Quantities the recipe and shopping screens' tests don't reach with the seed's recipes. */
    @Test
    fun quantitiesBeyondTheSeedRecipes() {
        // A written quantity: a third, and a decimal that is no kitchen fraction.
        assertEquals("1/3", N.convertFractionToRational("0.33"))
        assertEquals("1.05", N.convertFractionToRational("1.05"))
        // Rescaled: a third for 2 servings is a half for 3; 1/3 for 3 servings is 4/9 for 4, no
        // kitchen fraction; without a serving count the quantity stays.
        assertEquals("1/2", N.calculateQty("2", "3", "0.33"))
        assertEquals("0.44", N.calculateQty("3", "4", "0.33"))
        assertEquals("1/4", N.calculateQty("0", "3", "0.25"))
        // The line shows a decimal as the decimal it was given, a fraction as the fraction.
        assertEquals("0.44 tbsp Tahini", Globals.getCompleteText(0.44f, "tbsp", "Tahini"))
        assertEquals("1/3 tbsp Tahini", Globals.getCompleteText(1f / 3, "tbsp", "Tahini"))
        assertEquals("Rice", Globals.getCompleteText(0f, "", "Rice"))
        // Merging two aisle rows of a decimal quantity.
        assertEquals("21/20", N.toRationalText("1.05"))
        assertEquals("2 1/10", N.addFraction(21, 20, 21, 20))
    }

    /** What the screens show for a body that is no error message, and for a failure other than a refused connection. */
    @Test
    fun errorBodiesAndConnectionErrors() {
        val repo = BaseRepository(app)
        fun body(s: String) = ResponseBody.create(MediaType.parse("application/json"), s)
        val generic = "Something went wrong, please try again"
        assertEquals(generic, repo.getErrorMessage(body("<html>Bad gateway</html>")))
        assertEquals(generic, repo.getErrorMessage(null))
        val live = MutableLiveData<NetworkStatus>()
        repo.checkConnectionError(IllegalStateException("Boom"), live)
        TestSupport.settle(50)
        assertEquals("Boom", (live.value as NetworkStatus.Failed).msg)
    }
}
