package com.talnodex.yuelai;

import androidx.databinding.BindingBuildInfo;

/**
 * DataBinding生成类声明
 */
@BindingBuildInfo
public class DataBindingInfo {
}
