/*
 * A dialog that finds an account by exact, case-insensitive key and opens a chat with it.
 * onCreateView inflates the layout and fetches the Firebase instances before setupListeners,
 * because both listeners use currentView and mDatabaseRef. A text watcher switches the search
 * button between active and inactive styles as the field empties or fills. A click reads the whole
 * User_Ids node once and compares each key with the typed text.
 */
package com.jallemex.darkmessage.SystemDialogs

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.jallemex.darkmessage.Messages.ChatActivity
import com.jallemex.darkmessage.R
import com.jallemex.darkmessage.ResourceIds
import com.jallemex.darkmessage.utils.AppUtils
import java.util.Locale

class SearchUserDialog : DialogFragment() {

    lateinit var mDatabaseRef: DatabaseReference
    lateinit var auth: FirebaseAuth
    lateinit var currentView: View

    private fun setupListeners(){
        currentView.findViewById<Button>(ResourceIds.ViewIds.searchButton).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // This is a single-value read: the listener fires once with the current contents
                // and does not stay attached for later changes.
                mDatabaseRef.child("User_Ids").addListenerForSingleValueEvent(object: ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // When User_Ids is absent or empty, nothing is shown and the dialog stays
                        // open.
                        if(snapshot.exists()){
                            var found:Boolean = false
                            var accountId = ""

                            for(user in snapshot.children){
                                // Both sides are lowercased with the default locale and compared
                                // whole, so "Ali" matches "ali" but "Al" does not. The first
                                // matching key wins.
                                if(user.key!!.lowercase(Locale.getDefault()) == currentView.findViewById<EditText>(ResourceIds.ViewIds.userSearchView).text.toString().lowercase(Locale.getDefault())){
                                    found = true
                                    // The value stored under the matched key is what ChatActivity
                                    // receives as its "uid" extra.
                                    accountId = user.value.toString()
                                    break
                                }
                            }

                            if(found){

                                startActivity(Intent(activity!!,ChatActivity::class.java).apply {
                                    putExtra("uid",accountId)
                                    // This passes true, while chat notifications open the same
                                    // screen with false.
                                    putExtra("statusIsNew",true)
                                })

                            }else{
                                Toast.makeText(activity!!,"Kullanıcı Bulunamadı!",Toast.LENGTH_SHORT).show()
                            }

                            // Runs after both the found and not-found branches, so the dialog
                            // closes either way; a cancelled read leaves it open.
                            dismiss()

                        }
                    }
                    override fun onCancelled(error: DatabaseError) {
                        Toast.makeText(activity!!,"Bir hata oluştu!",Toast.LENGTH_SHORT).show()
                    }

                })
            }
        })

        currentView.findViewById<EditText>(ResourceIds.ViewIds.userSearchView).addTextChangedListener(object: TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Empty text switches the button to the inactive style, and any other text
                // switches it to the active style.
                if(s!!.isEmpty()){
                    AppUtils.Helpers.setSendButtonInactive(currentView.findViewById<Button>(ResourceIds.ViewIds.searchButton),activity!!)
                }else{
                    AppUtils.Helpers.setSendButtonActive(currentView.findViewById<Button>(ResourceIds.ViewIds.searchButton),activity!!)

                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        currentView = inflater.inflate(R.layout.fragment_search_user_for_message, container, false)

        auth = FirebaseAuth.getInstance()
        mDatabaseRef = FirebaseDatabase.getInstance().reference

        setupListeners()

        return currentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
