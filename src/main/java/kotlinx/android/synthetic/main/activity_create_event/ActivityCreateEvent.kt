// What `import kotlinx.android.synthetic.main.activity_create_event.*` resolved to under the Kotlin Android Extensions
// plugin (not available for this build): one view property per id of res/layout/activity_create_event.xml that the code uses.
package kotlinx.android.synthetic.main.activity_create_event

import android.app.Activity
import android.support.design.widget.FloatingActionButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import com.jallemex.darkmessage.R
import com.mikhaellopez.circularimageview.CircularImageView

/**
 * Each getter calls findViewById on every read, without caching. The !! throws unless
 * activity_create_event is the content view, so call these only after setContentView.
 */
val Activity.backImageButtonCreateEvent: ImageView get() = findViewById<ImageView>(R.id.backImageButtonCreateEvent)!!
val Activity.inputHashtagCreateEvent: EditText get() = findViewById<EditText>(R.id.inputHashtagCreateEvent)!!
val Activity.inputTitleCreateEvent: EditText get() = findViewById<EditText>(R.id.inputTitleCreateEvent)!!
val Activity.inputContentCreateEvent: EditText get() = findViewById<EditText>(R.id.inputContentCreateEvent)!!
val Activity.shareFloatButton: FloatingActionButton get() = findViewById<FloatingActionButton>(R.id.shareFloatButton)!!
val Activity.avatarCreateFlow: CircularImageView get() = findViewById<CircularImageView>(R.id.avatarCreateFlow)!!
val Activity.progressBarCreateFlow: ProgressBar get() = findViewById<ProgressBar>(R.id.progressBarCreateFlow)!!
