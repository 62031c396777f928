/*
 * Hosts three fragments behind a RadioGroup tab bar and shows the one for the checked button in
 * main_fragment. listFragment holds one instance of each, made with the activity, so the same
 * objects are reused on every switch. initView sets the listener before checking the first child,
 * which is what opens the first tab.
 */
package com.talnodex.yuelai.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.talnodex.yuelai.R
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.ui.fragment.FragmentFind
import com.talnodex.yuelai.ui.fragment.FragmentMine
import com.talnodex.yuelai.ui.fragment.FragmentShelf

class CartoonMainActivity : BaseActivity() {
    var manager: FragmentManager? = null
    /**
     * Order matters: index 0 is the default tab, 1 serves rb_bookRack and 2 serves rb_home.
     */
    private val listFragment= arrayListOf<Fragment>(FragmentFind(),
        FragmentShelf(),
        FragmentMine()
    )
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cartoon_main)
        initView()
    }
    private fun initView(){
        findViewById<RadioGroup>(R.id.layout_rg).setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                R.id.rb_bookRack -> addFragment(listFragment[1])
                R.id.rb_home -> addFragment(listFragment[2])
                else -> addFragment(listFragment[0])
            }
        }
        // Checking the first child fires the listener set just above, so a fragment is shown at
        // start; in the other order the container would stay empty.
        findViewById<RadioGroup>(R.id.layout_rg).check(findViewById<RadioGroup>(R.id.layout_rg).getChildAt(0).id)
    }

    fun addFragment(fragment:Fragment?){
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // replace drops whatever fragment main_fragment holds before adding this one; a null
        // argument throws at the !!.
        transaction.replace(R.id.main_fragment,fragment!!)
        transaction.commit()
    }

    override fun getStateView(): View? {
         return null
    }

    override fun click(v: View?, arg: Int) {

    }
}
