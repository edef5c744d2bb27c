// What `import kotlinx.android.synthetic.main.activity_create_flow.*` resolved to under the Kotlin Android Extensions
// plugin (not available for this build): one view property per id of res/layout/activity_create_flow.xml that the code uses.
package kotlinx.android.synthetic.main.activity_create_flow

import android.app.Activity
import android.widget.EditText
import com.hendraanggrian.widget.SocialAutoCompleteTextView
import com.jallemex.darkmessage.R

/**
 * The lookup runs again on every access. The !! throws unless the activity's content view holds
 * these ids.
 */
val Activity.inputTitleCreateFlow: EditText get() = findViewById<EditText>(R.id.inputTitleCreateFlow)!!
/**
 * The mention suggestions offered while typing depend on this being the social autocomplete view.
 */
val Activity.inputContentCreateFlow: SocialAutoCompleteTextView get() = findViewById<SocialAutoCompleteTextView>(R.id.inputContentCreateFlow)!!
