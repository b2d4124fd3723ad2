package sqip.example

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/**
 * Runs the example host against the stand-in server and prints the result; see the README.
 */
@RunWith(RobolectricTestRunner::class)
class RunExample {
  @Test
  fun run() {
    StandInServer().use { AndroidHost(it.url).verify() }
  }
}
