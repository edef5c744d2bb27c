/*
 * A fragment that searches users by a nickname substring and lists the matches. Pressing the
 * keyboard's search action shows a progress dialog, reads the whole Users node once, and turns
 * each child into a UserAccountPair. It keeps those whose lowercased nickname contains the
 * lowercased query. Matches go to a UserSearchAdapter in a vertical RecyclerView, and their count
 * replaces the number that setupResultCounter showed on creation from AppState. Each branch that
 * runs while the view still exists hides the progress dialog.
 */
package com.jallemex.darkmessage.search

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.jallemex.darkmessage.R
import com.jallemex.darkmessage.ResourceIds
import com.jallemex.darkmessage.model.UserAccountPair
import com.jallemex.darkmessage.utils.AppState
import com.jallemex.darkmessage.utils.AppUtils
import com.jallemex.darkmessage.utils.UserSearchAdapter
import java.util.Locale

class SearchUserFragment : Fragment() {

    lateinit var mDatabaseRef: DatabaseReference
    lateinit var currentView: View

    private fun setupSearchListener(){

        currentView.findViewById<EditText>(ResourceIds.ViewIds.searchUserInput).setOnEditorActionListener(object: TextView.OnEditorActionListener{
            override fun onEditorAction(p0: TextView?, actionId: Int, p2: KeyEvent?): Boolean {
                // Only the search IME action is handled and consumed; returning false leaves other
                // actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtils.Helpers.ProgressBarDialogHolder.showProgressBar(activity!!.supportFragmentManager)

                    mDatabaseRef.child("Users").addListenerForSingleValueEvent(object : ValueEventListener{
                        override fun onDataChange(p0: DataSnapshot) {
                            if (view == null) return // the screen was left before the answer came
                            if(p0.exists()){
                                val userList = ArrayList<UserAccountPair>()
                                var found = false

                                for(ds in p0.children){
                                    // Each child must deserialize with a non-null account_info and
                                    // nickname; an entry lacking either throws here.
                                    val user = ds.getValue(UserAccountPair::class.java)!!
                                    val userName = user.account_info!!.nickname!!.lowercase(Locale.getDefault())
                                    // The query is read from the input on each pass of the loop.
                                    // For example, "an" matches "Hannah" because "hannah" contains
                                    // it. An empty query matches every user, since every string
                                    // contains the empty string.
                                    val querySearched = view!!.findViewById<EditText>(ResourceIds.ViewIds.searchUserInput).text.toString().lowercase(Locale.getDefault())

                                    if(userName.contains(querySearched)){
                                        found = true
                                        userList.add(user)
                                    }
                                }

                                // found is true exactly when userList has at least one entry.
                                if(!found){
                                    AppUtils.Helpers.ProgressBarDialogHolder.hideProgressBar(activity!!.supportFragmentManager)
                                    Toast.makeText(
                                        activity!!,
                                        "Kullanıcı Bulunamadı!",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }else{
                                    // Each successful search installs a fresh adapter and layout
                                    // manager, replacing those from any earlier search.
                                    val userSearchAdapter = UserSearchAdapter(activity!!,userList)
                                    currentView.findViewById<RecyclerView>(ResourceIds.ViewIds.searchedUserRecyclerView).adapter = userSearchAdapter
                                    currentView.findViewById<RecyclerView>(ResourceIds.ViewIds.searchedUserRecyclerView).layoutManager = LinearLayoutManager(activity!!,LinearLayoutManager.VERTICAL,false)
                                    AppUtils.Helpers.ProgressBarDialogHolder.hideProgressBar(activity!!.supportFragmentManager)
                                    // Overwrites the figure from setupResultCounter with the match
                                    // count, so three matching nicknames show 3.
                                    currentView.findViewById<TextView>(ResourceIds.ViewIds.resultSizeSearchActivity).setText(userList.size.toString())
                                }
                            } else {
                                AppUtils.Helpers.ProgressBarDialogHolder.hideProgressBar(activity!!.supportFragmentManager)
                                Toast.makeText(activity!!, "Kullanıcı Bulunamadı!", Toast.LENGTH_SHORT).show()
                            }
                        }
                        override fun onCancelled(p0: DatabaseError) {
                            // Uses the same guard as onDataChange: once the view is gone, neither
                            // the dialog is hidden nor a toast shown.
                            if (view == null) return
                            AppUtils.Helpers.ProgressBarDialogHolder.hideProgressBar(activity!!.supportFragmentManager)
                            Toast.makeText(activity!!, "Bir hata oluştu!", Toast.LENGTH_SHORT).show()
                        }
                    })
                            // Returned as soon as the read starts, before any result arrives.
                            return true
                }
                return false
            }
        })

    }

    private fun setupResultCounter(){
        // The callback writes into currentView, so onCreateView must assign currentView before
        // calling this.
        AppState.countUsers(object: AppState.UserCountCallback{
            override fun onUserCount(count: Int) {
                currentView.findViewById<TextView>(ResourceIds.ViewIds.resultSizeSearchActivity).setText(count.toString())
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        currentView = inflater.inflate(R.layout.fragment_search_user, container, false)

        mDatabaseRef = FirebaseDatabase.getInstance().reference

        // Both setups depend on currentView and mDatabaseRef being assigned above.
        setupSearchListener()
        setupResultCounter()

        return currentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
