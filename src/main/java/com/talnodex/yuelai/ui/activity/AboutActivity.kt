/*
 * Shows an about screen with this app's version name and a contact email, and copies that email to
 * the clipboard when its row is tapped. onCreate reads the email from QUtils.initBean, when it is
 * set, into the email field, and click later reads that same field, so the copy depends on
 * onCreate having run. click tells the back view and the email row apart by view id.
 */
package com.talnodex.yuelai.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.talnodex.yuelai.R
import com.talnodex.yuelai.ui.base.BaseActivity
import com.talnodex.yuelai.utils.QUtils

class AboutActivity : BaseActivity() {
    /**
     * Stays empty unless onCreate finds an initBean, and then a tap on the email row does nothing.
     */
    private var email:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<TextView>(R.id.top_back).setOnClickListener(MyClick())
        val title=findViewById<TextView>(R.id.top_title)
        title.text="关于我们"

        val initBean = QUtils.initBean
        if (initBean != null) {
            email=initBean.contactEmail
        }
        // Stays empty if the package lookup throws, so the version label is still filled, just
        // with no version.
        var version=""
        try {
            version=getVersionName()
        }catch (e:Exception){

        }
        // The version name is the argument of the about_version format string.
        findViewById<TextView>(R.id.about_tv_version).text=resources.getString(R.string.about_version,version)
        findViewById<TextView>(R.id.about_tv_email).text=email

        findViewById<ConstraintLayout>(R.id.about_layout_email).setOnClickListener(MyClick())
    }

    /**
     * Looks up this app's own package through PackageManager; getPackageInfo can throw for a
     * missing package, which onCreate catches.
     */
    private fun getVersionName(): String {
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        return packageInfo.versionName
    }

    override fun getStateView(): View? {
        return findViewById(R.id.top_view_state)
    }

    override fun click(v: View?, arg: Int) {
        when(v!!.id){
            com.sjm.baozi.R.id.top_back -> finish()
            com.sjm.baozi.R.id.about_layout_email -> {
                // With no email loaded the clipboard is left as it was instead of receiving an
                // empty clip.
                if (email.isEmpty()){
                    return
                }
                val cm =  getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // "Label" is only the clip's description; the copied text is the email.
                val mClipData = ClipData.newPlainText("Label", email)
                cm.setPrimaryClip(mClipData)
                Toast.makeText(mActivity, "复制成功", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
