/*
 * Lets the user pick a custom group from a searchable list and returns it to the caller as an
 * activity result. Each emission of CustomGroupsViewModel.customGroups builds a new
 * CustomGroupAdapter for the ListView and hides the progress bar. The search view filters that
 * adapter, and the Done menu item reads its selection. The adapter exists only after the first
 * emission, so both search and Done check that it is initialized first.
 */
package com.bridalio.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.example.livestream.R
import com.bridalio.utilities.AlertDialogAndToastUtility
import com.bridalio.view.adapter.CustomGroupAdapter
import com.bridalio.viewmodel.CustomGroupsViewModel
import java.io.Serializable

class CustomGroupsActivity : AppCompatActivity() {
    private val viewModel by lazy {
        // The view model is created on first access, in observeCustomGroups.
        // AndroidViewModelFactory lets it receive the Application.
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(CustomGroupsViewModel::class.java)
    }
    private lateinit var adapter: CustomGroupAdapter
    /**
     * These view lookups are lazy, so each must first be read after setContentView in onCreate.
     */
    private val search by lazy { findViewById<SearchView>(R.id.search) }
    private val groups_list by lazy { findViewById<android.widget.ListView>(R.id.groups_list) }
    private val progress_bar by lazy { findViewById<View>(R.id.progress_bar) }
    private val no_groups by lazy { findViewById<View>(R.id.no_groups) }

    companion object {
        const val REQUEST_CODE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_groups)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // set search view click and query text listener
        search.setOnClickListener {
            // Clearing isIconified expands the search field when the collapsed icon is tapped.
            search.isIconified = false
        }
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
               applySearchQuery(query)
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                applySearchQuery(newText)
                return true
            }
        })

        observeCustomGroups()
    }

    private fun applySearchQuery(query: String?) {
        // Text typed before the groups have loaded is ignored, because there is no adapter to
        // filter yet.
        if (this::adapter.isInitialized) {
            adapter.filter(query)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when(id){
            // Done returns the selection. Home only finishes, so the caller receives
            // RESULT_CANCELED, the default when no result is set.
            R.id.custom_groups_done -> {
                finishWithSelection()
            }
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.custom_groups_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    private fun observeCustomGroups(){
        viewModel.customGroups.observe(this, Observer {
            // it!! asserts that the emitted list is non-null. An empty list still gets an adapter
            // and shows the no_groups placeholder.
            adapter = CustomGroupAdapter(it!!)
            groups_list.adapter = adapter
            progress_bar.visibility = View.GONE
            no_groups.visibility = if(it.isEmpty()) View.VISIBLE else View.GONE
        })
    }

    private fun finishWithSelection(){
        // Without a loaded adapter or a selection, a toast is shown and the activity stays open.
        if(!this::adapter.isInitialized || !adapter.hasSelected()){
            AlertDialogAndToastUtility.showShortToast(this, getString(R.string.custom_group_selection_error))
            return
        }

        val intent = Intent().apply {
            // The caller reads the selection under this extra key. The cast requires the selected
            // value to be Serializable at run time.
            putExtra("GROUP_SELECTED_FOR_LIVESTREAM", adapter.selected as Serializable)
        }

        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
