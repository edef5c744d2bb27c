/*
 * Finds flows for display, either from a tapped category in a horizontal strip or from typed text
 * when the keyboard's search action fires. Both paths read Firebase Realtime Database once per
 * node: first an index node (Categories/<name> or Flow_Titles) whose child keys are flow ids, then
 * Flows/<id> for each id, then Users/<user_id> for each flow's owner. Each owner answer is merged
 * with its flow into a UserFlows row, and the rows are handed to a FlowAdapter on a vertical
 * RecyclerView. A progress bar, the list, an empty-state container and a count text are switched
 * around each load. onCreateView must run first, since it sets both lateinit fields that every
 * other method reads.
 */
package com.jallemex.darkmessage.search

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.nostra13.universalimageloader.core.ImageLoader
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.jallemex.darkmessage.R
import com.jallemex.darkmessage.model.AccountInfo
import com.jallemex.darkmessage.model.UserAccountPair
import com.jallemex.darkmessage.model.Flow
import com.jallemex.darkmessage.model.UserFlows
import com.jallemex.darkmessage.utils.Category
import com.jallemex.darkmessage.utils.CategoryAdapter
import com.jallemex.darkmessage.utils.FlowAdapter
import com.jallemex.darkmessage.utils.ImageLoaderConfig

/**
 * All loading runs in callbacks of single-value reads, so results arrive after the triggering
 * method has already returned, and the nested callbacks share the lists and counters captured from
 * it.
 */
class SearchFlowFragment : Fragment() {

    /**
     * Root reference of the database, set in onCreateView; every read below is a child path of it,
     * and touching it before onCreateView throws.
     */
    lateinit var mDatabaseRef: DatabaseReference
    /**
     * Inflated root through which every view lookup goes; unlike getView(), which the callbacks
     * test against null, this field keeps the old view after it is destroyed.
     */
    lateinit var currentView: View

    /**
     * Loads the flows listed under Categories/<category>, keeping the list and empty state hidden
     * behind the progress bar until every listed id has been answered.
     */
    private fun loadCategoryFlows(category: String) {
        currentView.findViewById<ProgressBar>(R.id.flowLoadingProgressBarExploreActivity).visibility = View.VISIBLE
        currentView.findViewById<RecyclerView>(R.id.flowsRecyclerViewExploreActivity).visibility = View.GONE
        currentView.findViewById<ConstraintLayout>(R.id.emptyFlowContainerExploreActivity).visibility = View.GONE
        // New lists on each call, captured by all nested callbacks of this load, so answers from
        // an earlier tap add to their own lists rather than these.
        val userFlowsList = ArrayList<UserFlows>()
        val userAccountList = ArrayList<AccountInfo>()
        mDatabaseRef.child("Categories").child(category).addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onDataChange(mainQuery: DataSnapshot) {
                if (view == null) return // the screen was left before the answer came
                if (mainQuery.exists()) {
                    // Counts finished ids: a missing flow counts once in its flow read, any other
                    // id counts once in its owner read, and the list is shown when the count
                    // reaches the number of ids.
                    var answered = 0
                    userFlowsList.clear()
                    userAccountList.clear()
                    for (child: DataSnapshot in mainQuery.children) {
                        // Each child key is used as a flow id; all reads start at once, so rows
                        // are added in the order their owners answer, not in the category's order.
                        mDatabaseRef.child("Flows").child(child.key!!).addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(snapshot: DataSnapshot) {
                                if (view == null) return
                                val flow = snapshot.getValue(Flow::class.java)
                                if (flow == null) {
                                    // the category still names a deleted flow: count it as answered
                                    answered += 1
                                    // Example: with three ids, one naming a deleted flow, that one
                                    // counts here and the other two count in their owner reads;
                                    // whichever answer is third shows a list of two rows.
                                    if (answered == mainQuery.childrenCount.toInt()) {
                                        showFlows(userFlowsList)
                                        currentView.findViewById<ProgressBar>(R.id.flowLoadingProgressBarExploreActivity).visibility = View.GONE
                                        currentView.findViewById<RecyclerView>(R.id.flowsRecyclerViewExploreActivity).visibility = View.VISIBLE
                                        currentView.findViewById<TextView>(R.id.totalFilteredFlowCount).text = userFlowsList.size.toString()
                                    }
                                    return
                                }
                                // The owner is looked up by the flow's user_id under Users.
                                mDatabaseRef.child("Users").child(flow.user_id!!).addListenerForSingleValueEvent(object : ValueEventListener {
                                    override fun onDataChange(userSnapshot: DataSnapshot) {
                                        if (view == null) return
                                        answered += 1 // every answer counts, found or not, so the last one shows the list
                                        if (userSnapshot.exists()) {
                                            val user = userSnapshot.getValue(UserAccountPair::class.java)!!
                                            val account = user.account_info!!
                                            val info = user.user_info!!
                                            // Joins fields from account_info, user_info and the
                                            // flow into one row for the adapter.
                                            val userFlows = UserFlows().apply {
                                                user_id = account.user_id
                                                avatar = info.avatar
                                                banned = account.banned
                                                cover_photo = info.cover_photo
                                                nickname = account.nickname
                                                user_degree = info.user_degree
                                                flow_id = flow.flow_id
                                                last_interaction = flow.last_interaction
                                                this.category = flow.category
                                                title = flow.title
                                                privacy = flow.privacy
                                                password = flow.password
                                                comment_total = flow.comment_count
                                                shared_date = flow.shared_date
                                            }
                                            userFlowsList.add(userFlows)
                                            userAccountList.add(account)
                                        } else {
                                            // An owner with no Users record is left out of the
                                            // list and a short toast is shown instead.
                                            Toast.makeText(activity, "Bir hata oluştu!", Toast.LENGTH_SHORT).show()
                                        }
                                        // Only the answer that brings answered up to the id count
                                        // rebuilds the adapter, so the list is shown once,
                                        // complete.
                                        if (answered == mainQuery.childrenCount.toInt()) {
                                            //init adapter
                                            showFlows(userFlowsList)
                                            currentView.findViewById<ProgressBar>(R.id.flowLoadingProgressBarExploreActivity).visibility = View.GONE
                                            currentView.findViewById<RecyclerView>(R.id.flowsRecyclerViewExploreActivity).visibility = View.VISIBLE
                                            currentView.findViewById<TextView>(R.id.totalFilteredFlowCount).text = userFlowsList.size.toString()
                                        }
                                        // Logs both counters after every owner answer, so the log
                                        // shows progress toward the total.
                                        Log.e("SAYI", "Child Count = $answered")
                                        Log.e("SAYI", "mainQuery Count = ${mainQuery.childrenCount.toInt()}")
                                    }

                                    override fun onCancelled(error: DatabaseError) {

                                    }
                                })
                            }

                            override fun onCancelled(error: DatabaseError) {

                            }
                        })
                    }
                } else {
                    // No node for this category: an empty adapter clears earlier results, and
                    // childrenCount is 0 here, so the count text reads 0.
                    showFlows(ArrayList())
                    currentView.findViewById<ProgressBar>(R.id.flowLoadingProgressBarExploreActivity).visibility = View.GONE
                    //Empty Flow screen
                    currentView.findViewById<ConstraintLayout>(R.id.emptyFlowContainerExploreActivity).visibility = View.VISIBLE
                    currentView.findViewById<TextView>(R.id.totalFilteredFlowCount).text = mainQuery.childrenCount.toInt().toString()
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }
        })
    }

    /**
     * Builds a fresh adapter over the given list and a fresh vertical layout manager on each call;
     * it needs the fragment attached, since activity!! throws otherwise.
     */
    private fun showFlows(usersFlows: ArrayList<UserFlows>) {
        val adapter = FlowAdapter(activity!!, usersFlows, activity!!.supportFragmentManager)
        currentView.findViewById<RecyclerView>(R.id.flowsRecyclerViewExploreActivity).adapter = adapter
        currentView.findViewById<RecyclerView>(R.id.flowsRecyclerViewExploreActivity).layoutManager = LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)
    }

    /**
     * Fills the horizontal category strip from the gifCategories list that Category's companion
     * get() returns.
     */
    private fun setupCategories() {
        val categoryAdapter = CategoryAdapter(activity!!, Category::Companion.get().gifCategories, object: CategoryAdapter.OnCategoryClickListener {
            override fun onCategoryClick(item: Category) {
                // The tapped item's title is used directly as the child key under Categories.
                loadCategoryFlows(item.title)
            }

        })
        currentView.findViewById<RecyclerView>(R.id.categoriesRecyclerView).adapter = categoryAdapter
        currentView.findViewById<RecyclerView>(R.id.categoriesRecyclerView).layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
    }

    /**
     * Sets up the shared ImageLoader instance with the configuration ImageLoaderConfig builds for
     * this activity.
     */
    private fun initImageLoader() {
        val config = ImageLoaderConfig(activity!!).build()
        ImageLoader.getInstance().init(config)
    }

    /**
     * currentView is assigned before setupCategories and setupSearchListener, which look views up
     * through it, and mDatabaseRef is set before any tap or search can start a read.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        currentView = inflater.inflate(R.layout.fragment_search_flow, container, false)
        //Referencing
        mDatabaseRef = FirebaseDatabase.getInstance().reference
        //Image Loading
        initImageLoader()
        //Categories
        setupCategories()
        setupSearchListener(currentView)
        return currentView
    }

    private fun setupSearchListener(root: View?) {
        root!!.findViewById<EditText>(R.id.searchFlowInput).setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action starts a search and consumes the event; any other action
                // returns false so default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchFlows()
                    return true
                }
                return false
            }
        })
    }

    /**
     * Searches flow titles for the typed text and loads the matching flows with their owners,
     * switching the same progress, list and empty views as the category load.
     */
    private fun searchFlows() {
        currentView.findViewById<ProgressBar>(R.id.flowLoadingProgressBarExploreActivity).visibility = View.VISIBLE
        currentView.findViewById<RecyclerView>(R.id.flowsRecyclerViewExploreActivity).visibility = View.GONE
        currentView.findViewById<ConstraintLayout>(R.id.emptyFlowContainerExploreActivity).visibility = View.GONE

        val userFlowsList = ArrayList<UserFlows>()
        val userAccountList = ArrayList<AccountInfo>()
        // The whole Flow_Titles node is read once and filtered on the device.
        mDatabaseRef.child("Flow_Titles").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(mainQuery: DataSnapshot) {
                if (view == null) return // the screen was left before the answer came
                if (mainQuery.exists()) {
                    // checked counts titles looked at by the loop and matches counts those that
                    // fit the input; both are raised only inside the loop.
                    var checked = 0
                    var matches = 0
                    userFlowsList.clear()
                    userAccountList.clear()
                    for (child: DataSnapshot in mainQuery.children) {
                        checked += 1
                        // A title matches when it contains the current input, ignoring case; the
                        // input is read from the field for each title, and an empty input matches
                        // every title.
                        val title = child.child("title").value as String?
                        if (title!!.lowercase().contains(view!!.findViewById<EditText>(R.id.searchFlowInput).text.toString().lowercase())) {
                            matches += 1
                            // The matching key is used as the flow id under Flows.
                            mDatabaseRef.child("Flows").child(child.key!!).addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onDataChange(snapshot: DataSnapshot) {
                                    val flow = snapshot.getValue(Flow::class.java) ?: return // a title of a deleted flow
                                    mDatabaseRef.child("Users").child(flow.user_id!!).addListenerForSingleValueEvent(object : ValueEventListener {
                                        override fun onDataChange(userSnapshot: DataSnapshot) {
                                            if (view == null) return
                                            if (userSnapshot.exists()) {
                                                val user = userSnapshot.getValue(UserAccountPair::class.java)!!
                                                val account = user.account_info!!
                                                val info = user.user_info!!
                                                val userFlows = UserFlows().apply {
                                                    user_id = account.user_id
                                                    avatar = info.avatar
                                                    banned = account.banned
                                                    cover_photo = info.cover_photo
                                                    nickname = account.nickname
                                                    user_degree = info.user_degree
                                                    flow_id = flow.flow_id
                                                    last_interaction = flow.last_interaction
                                                    this.category = flow.category
                                                    this.title = flow.title
                                                    privacy = flow.privacy
                                                    password = flow.password
                                                    comment_total = flow.comment_count
                                                    shared_date = flow.shared_date
                                                }
                                                userFlowsList.add(userFlows)
                                                userAccountList.add(account)
                                                // checked only grows inside the loop, so once it
                                                // equals the title count, each later owner answer
                                                // rebuilds the adapter with the list grown by one
                                                // row and updates the count.
                                                if (checked == mainQuery.childrenCount.toInt()) {
                                                    //init adapter
                                                    showFlows(userFlowsList)
                                                    currentView.findViewById<ProgressBar>(R.id.flowLoadingProgressBarExploreActivity).visibility = View.GONE
                                                    currentView.findViewById<RecyclerView>(R.id.flowsRecyclerViewExploreActivity).visibility = View.VISIBLE
                                                    currentView.findViewById<TextView>(R.id.totalFilteredFlowCount).text = userFlowsList.size.toString()
                                                    if (userFlowsList.isEmpty() && userFlowsList.isEmpty()) {
                                                        showFlows(ArrayList())
                                                        //Empty Flow screen
                                                        currentView.findViewById<RecyclerView>(R.id.flowsRecyclerViewExploreActivity).visibility = View.GONE
                                                        currentView.findViewById<ConstraintLayout>(R.id.emptyFlowContainerExploreActivity).visibility = View.VISIBLE
                                                        currentView.findViewById<TextView>(R.id.totalFilteredFlowCount).text = "0"
                                                    }
                                                }
                                            } else {
                                                Toast.makeText(activity, "Bir hata oluştu!", Toast.LENGTH_SHORT).show()
                                            }
                                        }

                                        override fun onCancelled(error: DatabaseError) {

                                        }
                                    })
                                }

                                override fun onCancelled(error: DatabaseError) {

                                }
                            })
                        }
                        // True only on the last title. Example: titles Cats, Dog, cafe, Bird with
                        // input ca give checked 4 and matches 2; the list is shown with the rows
                        // gathered so far, and the two owner answers then rebuild it with one and
                        // two rows.
                        if (checked == mainQuery.childrenCount.toInt()) {
                            //init adapter
                            showFlows(userFlowsList)
                            currentView.findViewById<ProgressBar>(R.id.flowLoadingProgressBarExploreActivity).visibility = View.GONE
                            currentView.findViewById<RecyclerView>(R.id.flowsRecyclerViewExploreActivity).visibility = View.VISIBLE
                            currentView.findViewById<TextView>(R.id.totalFilteredFlowCount).text = userFlowsList.size.toString()
                            // No title matched, so no nested read will follow and the empty-state
                            // container stays visible.
                            if (matches == 0) currentView.findViewById<ConstraintLayout>(R.id.emptyFlowContainerExploreActivity).visibility = View.VISIBLE
                        }
                    }
                } else {
                    // No Flow_Titles node: an empty adapter clears earlier results, and
                    // childrenCount is 0, so the count text reads 0.
                    showFlows(ArrayList())
                    currentView.findViewById<ProgressBar>(R.id.flowLoadingProgressBarExploreActivity).visibility = View.GONE
                    //Empty Flow screen
                    currentView.findViewById<ConstraintLayout>(R.id.emptyFlowContainerExploreActivity).visibility = View.VISIBLE
                    currentView.findViewById<TextView>(R.id.totalFilteredFlowCount).text = mainQuery.childrenCount.toInt().toString()
                }
            }

            override fun onCancelled(error: DatabaseError) {

            }

        })
    }

    /**
     * Only defers to the base class; pending reads stay registered, so their callbacks rely on the
     * view == null checks before touching views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
