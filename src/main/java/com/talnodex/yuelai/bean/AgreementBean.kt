/*
 * Serializable holder of a single txt string, empty by default.
 */
package com.talnodex.yuelai.bean

import java.io.Serializable

class AgreementBean : Serializable {
    var txt: String = ""
}
