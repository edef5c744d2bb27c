/*
 * Lets a signed-in user post an idea under a hashtag, which can be passed in by the launching
 * intent. onCreate fills the fields, sets up the Firebase references, loads the user's avatar and
 * wires the input listeners. The share button checks that the three fields are filled and hands
 * off to saveEvent. saveEvent reads the hashtag's current idea count, writes the idea and then the
 * user's index entry, and only after both succeed updates the hashtag's counters and timestamps
 * and closes the screen. Every write reads the hashtag field again for its target path.
 */
package com.jallemex.darkmessage.Generic

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.nostra13.universalimageloader.core.ImageLoader
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.jallemex.darkmessage.R
import com.jallemex.darkmessage.utils.AppState
import com.jallemex.darkmessage.utils.AppUtils
import com.jallemex.darkmessage.utils.ImageLoaderConfig
import kotlinx.android.synthetic.main.activity_create_event.*

class CreateEventActivity : AppCompatActivity() {

    // These are set in initFirebase, which must run before loadAvatar or saveEvent touch them.
    lateinit var mAuth: FirebaseAuth
    lateinit var mUser: FirebaseUser
    lateinit var mDatabaseRef: DatabaseReference

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_event)

        // The hashtag and title are filled before setupListeners attaches the watcher, so this
        // text does not pass through its filter.
        if (intent.hasExtra("hashtag")) {
            val hashtag = intent.extras!!.getString("hashtag")!!
            prefillHashtag(hashtag)
        }

        // initFirebase fills the lateinit fields that loadAvatar reads, and the image loader is
        // initialised before any avatar URL reaches it.
        initFirebase()
        initImageLoader()
        loadAvatar()
        setupListeners()

    }

    // Focus moves to the content field, since the hashtag and title are already filled.
    private fun prefillHashtag(hashtag: String) {
        inputHashtagCreateEvent.setText(hashtag)
        inputTitleCreateEvent.setText("#$hashtag")
        inputContentCreateEvent.isFocusable = true
        inputContentCreateEvent.requestFocus()
    }

    private fun loadAvatar() {
        // A one-time read of the stored avatar number, which AppState maps to the image URL shown
        // with its progress bar.
        mDatabaseRef.child("Users").child(mUser.uid).child("user_info").child("avatar").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {}

            override fun onDataChange(p0: DataSnapshot) {
                // The value is read through its string form and parsed, so a stored 3 becomes 3.
                val avatarMapNumber: Int = p0.value.toString().toInt()
                ImageLoaderConfig.loadImage(AppState.getImageUrl(avatarMapNumber), avatarCreateFlow, progressBarCreateFlow)
            }
        })
    }

    private fun initImageLoader() {
        val configLoad: ImageLoaderConfig = ImageLoaderConfig(this)
        // Initialise the shared image loader with the app's configuration
        ImageLoader.getInstance().init(configLoad.build())
    }

    private fun initFirebase() {
        mAuth = FirebaseAuth.getInstance()
        // This needs a signed-in user, because with no current user the !! throws.
        mUser = mAuth.currentUser!!
        val database = FirebaseDatabase.getInstance()
        mDatabaseRef = database.reference
    }

    private fun setupListeners() {
        inputHashtagCreateEvent.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

                // Anything other than ASCII letters, digits and spaces is stripped. Trimming below
                // also makes leading or trailing spaces count as disallowed.
                val allowedOnly = Regex("[^A-Za-z0-9 ]").replace(s.toString(), "")
                val cleaned = allowedOnly.replace("\n", " ")
                // If the text changed, the last character is dropped. For example, typing "ab!"
                // deletes the "!", which re-runs this watcher with "ab" and then mirrors it to the
                // title. A trailing space is removed the same way.
                if ((cleaned.trim() != s.toString())) {
                    s?.delete(s.toString().length - 1, s.toString().length)
                } else {
                    // The title ends up as the hashtag with a leading "#", because the second
                    // setText overwrites the first.
                    inputTitleCreateEvent.setText(s.toString())
                    inputTitleCreateEvent.setText("#$s")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        shareFloatButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Because the watcher always prefixes "#", a title that is only "#" counts as
                // empty.
                if (inputTitleCreateEvent.text.toString() == "#" || inputContentCreateEvent.text.toString().isEmpty() || inputHashtagCreateEvent.text.toString().isEmpty()) {
                    Toast.makeText(this@CreateEventActivity, "Başlık, içerik ve #Hashtag boş bırakılamaz!", Toast.LENGTH_SHORT).show()
                } else {
                    saveEvent()
                }
            }
        })

        // Touch handling for the content field is delegated to the shared listener object.
        inputContentCreateEvent.setOnTouchListener(TouchInterceptListener)

        backImageButtonCreateEvent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@CreateEventActivity.onBackPressed()
            }
        })
    }

    private fun saveEvent() {
        // Only failed() hides this dialog. On success the activity finishes instead.
        AppUtils.Helpers.ProgressBarDialogHolder.showProgressBar(supportFragmentManager)
        fun failed() { // a read or write was refused: the dialog goes and the user is told
            AppUtils.Helpers.ProgressBarDialogHolder.hideProgressBar(supportFragmentManager)
            Toast.makeText(this, "Bir hata oluştu!", Toast.LENGTH_SHORT).show()
        }

        val eventsRef = mDatabaseRef.child("Events")
        // push generates a unique key locally. The key becomes the idea id and a path segment
        // under Ideas and User_Events.
        val ideaRef = eventsRef.child(mUser.uid).push()
        var ideaId = ideaRef.key!!

        val ideaMap = HashMap<String, Any>()
        ideaMap.put("user_id", mUser.uid)
        ideaMap.put("idea_id", ideaId)
        ideaMap.put("hashtag", inputHashtagCreateEvent.text.toString())
        ideaMap.put("content", inputContentCreateEvent.text.toString())
        // The server replaces TIMESTAMP with its own time when the value is written.
        ideaMap.put("shared_date", ServerValue.TIMESTAMP)
        ideaMap.put("comment_count", 0)
        ideaMap.put("like_count", 0)
        ideaMap.put("unlike_count", 0)

        // An existing count selects the increment branch. A missing count means this is the
        // hashtag's first idea.
        mDatabaseRef.child("Events").child(inputHashtagCreateEvent.text.toString()).child("idea_count").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(ideaCount: DataSnapshot) {
                if (ideaCount.value != null) {
                    // The idea is stored first, then the user's index entry. The hashtag's
                    // counters are touched only after both writes succeed.
                    mDatabaseRef.child("Ideas").child(inputHashtagCreateEvent.text.toString()).child(ideaId).setValue(ideaMap).addOnSuccessListener(object : OnSuccessListener<Void> {
                        override fun onSuccess(p0: Void?) {
                            mDatabaseRef.child("User_Events")
                                    .child(mUser.uid)
                                    .child(inputHashtagCreateEvent.text.toString())
                                    .child(ideaId)
                                    .setValue(ServerValue.TIMESTAMP)
                                    .addOnSuccessListener(object : OnSuccessListener<Void> {
                                        override fun onSuccess(p0: Void?) {
                                            // These five writes are not awaited. finish runs right
                                            // after they are issued.
                                            mDatabaseRef.child("User_Last_Events").child(mUser.uid).child(inputHashtagCreateEvent.text.toString()).setValue(ServerValue.TIMESTAMP)
                                            mDatabaseRef.child("Event_Users").child(inputHashtagCreateEvent.text.toString()).child(mUser.uid).setValue(ServerValue.TIMESTAMP)
                                            mDatabaseRef.child("Events").child(inputHashtagCreateEvent.text.toString()).child("last_interaction").setValue(ServerValue.TIMESTAMP)
                                            // Database integers come back as Long, so a stored 4
                                            // is written back as 5.
                                            mDatabaseRef.child("Events").child(inputHashtagCreateEvent.text.toString()).child("idea_count").setValue((ideaCount.value as Long).toInt() + 1)
                                            mDatabaseRef.child("Events").child(inputHashtagCreateEvent.text.toString()).child("last_written").setValue(AppState.currentAccount.nickname)
                                            val thisIntent = this@CreateEventActivity.intent
                                            // Unless the intent carries addIdea set to "yes", the
                                            // hashtag's EventActivity is opened before this screen
                                            // closes.
                                            if (thisIntent.getStringExtra("addIdea") != "yes") {
                                                val intent = Intent(this@CreateEventActivity, EventActivity::class.java)
                                                intent.putExtra("hashtag", inputHashtagCreateEvent.text.toString())
                                                startActivity(intent)
                                            }
                                            finish()
                                        }
                                    })
                                    .addOnFailureListener { failed() }
                        }
                    })
                    .addOnFailureListener { failed() }
                } else {
                    // This is the same write chain as above, except that idea_count starts at 1.
                    mDatabaseRef.child("Ideas").child(inputHashtagCreateEvent.text.toString()).child(ideaId).setValue(ideaMap).addOnSuccessListener(object : OnSuccessListener<Void> {
                        override fun onSuccess(p0: Void?) {
                            mDatabaseRef.child("User_Events")
                                    .child(mUser.uid)
                                    .child(inputHashtagCreateEvent.text.toString())
                                    .child(ideaId)
                                    .setValue(ServerValue.TIMESTAMP)
                                    .addOnSuccessListener(object : OnSuccessListener<Void> {
                                        override fun onSuccess(p0: Void?) {
                                            mDatabaseRef.child("User_Last_Events").child(mUser.uid).child(inputHashtagCreateEvent.text.toString()).setValue(ServerValue.TIMESTAMP)
                                            mDatabaseRef.child("Event_Users").child(inputHashtagCreateEvent.text.toString()).child(mUser.uid).setValue(ServerValue.TIMESTAMP)
                                            mDatabaseRef.child("Events").child(inputHashtagCreateEvent.text.toString()).child("last_interaction").setValue(ServerValue.TIMESTAMP)
                                            mDatabaseRef.child("Events").child(inputHashtagCreateEvent.text.toString()).child("idea_count").setValue(1)
                                            mDatabaseRef.child("Events").child(inputHashtagCreateEvent.text.toString()).child("last_written").setValue(AppState.currentAccount.nickname)
                                            val thisIntent = this@CreateEventActivity.intent
                                            if (thisIntent.getStringExtra("addIdea") != "yes") {
                                                val intent = Intent(this@CreateEventActivity, EventActivity::class.java)
                                                intent.putExtra("hashtag", inputHashtagCreateEvent.text.toString())
                                                startActivity(intent)
                                            }
                                            finish()
                                        }
                                    })
                                    .addOnFailureListener { failed() }
                        }
                    })
                    .addOnFailureListener { failed() }
                }
            }
            // A refused read of the count also clears the dialog and shows the error.
            override fun onCancelled(p0: DatabaseError) { failed() }
        })
    }
}
